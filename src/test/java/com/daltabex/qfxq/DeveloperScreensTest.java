/*
 * Robolectric tests that open the developer and settings screens one at a time and check what each
 * one shows or schedules on open. A second test drives the no-microblog login path from
 * TestActivity to MainTabActivity. open builds an activity through its whole setup lifecycle.
 * shows searches the window's decor view for a string resource's text. Both tests also use
 * inherited helpers such as startLogin and runTasks.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.daltabex.qfxq.activity.MainTabActivity;
import com.daltabex.qfxq.activity.OnOffActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.activity.SetAwakeActivity;
import com.daltabex.qfxq.activity.SetRepeatActivity;
import com.daltabex.qfxq.activity.Test2Activity;
import com.daltabex.qfxq.activity.TestActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.widget.DragTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest extends AppTestSupport {

	/**
	 * setup() runs create, start, post-create and resume before the activity is returned, so
	 * layouts and any side effects of opening the screen, such as a scheduled alarm, already
	 * exist.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * findViewsWithText matches any view whose text contains the resource string, ignoring case,
	 * so a longer label that includes it also counts as shown.
	 */
	private static boolean shows(Activity screen, int text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void developerScreensShowWhatTheirCodeSays() {
		assertTrue(shows(open(TestActivity.class), R.string.weibo_login));
		// now is taken before Test2Activity opens so the alarm's trigger time can be bounded. It
		// must fall between one minute before that instant and the moment of the check. For
		// example, an alarm set for the current time passes, while one set an hour ahead fails.
		long now = System.currentTimeMillis();
		Test2Activity test2 = open(Test2Activity.class);
		// getNextScheduledAlarm gives the earliest pending alarm held by the shadow AlarmManager;
		// if opening the screen scheduled none, this line throws.
		long at = shadowOf((AlarmManager) test2.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
		assertTrue(at >= now - 60000 && at <= System.currentTimeMillis());
		// OnOffActivity must select the second tab (index 1) of its DragTab as soon as it opens.
		assertEquals(1, ((DragTab) open(OnOffActivity.class).findViewById(R.id.self_tab)).getCurrentTab());
		SetAwakeActivity awake = open(SetAwakeActivity.class);
		assertTrue(shows(awake, R.string.minute_5) && shows(awake, R.string.hour_2));
		SetRepeatActivity repeat = open(SetRepeatActivity.class);
		assertTrue(shows(repeat, R.string.once) && shows(repeat, R.string.every_month));
	}

	@Test
	public void testActivityLogsInWithoutMicroblog() throws Exception {
		// Login is started before TestActivity opens. The noWebTest click only queues work, which
		// runTasks carries out, after which a user id must exist.
		startLogin();
		TestActivity test = open(TestActivity.class);
		((Button) test.findViewById(R.id.noWebTest)).performClick();
		runTasks();
		assertFalse(MainService.nowUser.getId().isEmpty());
		// Afterwards the screen finishes itself and hands over to MainTabActivity as its next
		// started activity.
		assertTrue(test.isFinishing());
		Intent next = shadowOf(test).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}
}
