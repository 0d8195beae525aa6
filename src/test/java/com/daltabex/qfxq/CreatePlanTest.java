/*
 * Drives the five-step plan wizard under Robolectric. The full test logs in over QQ, walks from
 * the challenge grid through SetChallenge1 to SetChallenge5, and checks the saved plan, the local
 * rows and the alarms. The other tests open one step alone with hand-made extras and check that
 * its next button is refused with the right toast. Each step hands its choices to the next as
 * intent extras, so every screen is opened with the intent the one before it started.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltabex.qfxq.activity.ChallengeActivity;
import com.daltabex.qfxq.activity.ChallengeActivityGrid;
import com.daltabex.qfxq.activity.MainTabActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.activity.SetChallenge1;
import com.daltabex.qfxq.activity.SetChallenge2;
import com.daltabex.qfxq.activity.SetChallenge3;
import com.daltabex.qfxq.activity.SetChallenge4;
import com.daltabex.qfxq.activity.SetChallenge5;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CreatePlanTest extends AppTestSupport {

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume, so its views and listeners
		// exist before the test touches them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent next(Activity screen) {
		screen.findViewById(R.id.nextChallenge).performClick();
		// The result is null when the screen refused to go on, which assertRefused relies on.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Turns the year/month/day (or hour/minute) wheels of the screen to the calendar's value. */
	private static void turn(Activity screen, Calendar c) {
		// The year index is the year minus 2000, the month uses Calendar's 0-based month, and day
		// index 0 is the 1st; hour and minute indexes equal their values.
		if (screen.findViewById(R.id.year) != null) {
			((WheelView) screen.findViewById(R.id.year)).setCurrentItem(c.get(Calendar.YEAR) - 2000);
			((WheelView) screen.findViewById(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
			((WheelView) screen.findViewById(R.id.day)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		} else {
			((WheelView) screen.findViewById(R.id.hour)).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
			((WheelView) screen.findViewById(R.id.minute)).setCurrentItem(c.get(Calendar.MINUTE));
		}
	}

	private static Calendar calendarDay(int days) {
		Calendar c = Calendar.getInstance();
		// Only the date moves; the current time of day is kept.
		c.add(Calendar.DATE, days);
		return c;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, in the view's own coordinates; the fields under test react to
		// the down event alone.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static void setLocation(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// This must run before SetChallenge4 opens, so the fix is there when it starts.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void wizardFromGridCreatesPlanWithAlarms() throws Exception {
		// A logged-in user is needed, because the created plan lands in MainService.nowUser.
		MainTabActivity tabs = logIn(R.id.qqLoginButton);
		// The challenge tab's content intent opens the grid the way the tab host would.
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tabs.getString(R.string.challenge)))
				.getContentAsIntent();
		ChallengeActivityGrid grid = open(ChallengeActivityGrid.class, tab);
		((GridView) grid.findViewById(R.id.challengeGrid)).getChildAt(0).performClick();
		Intent it = shadowOf(grid).getNextStartedActivity();
		// Cell 0 carries class 1, so it opens the wizard.
		assertEquals(1, it.getIntExtra("planClass", 0));

		SetChallenge1 s1 = open(SetChallenge1.class, it);
		((EditText) s1.findViewById(R.id.planNameEditText)).setText("晨跑");
		s1.findViewById(R.id.longPlanRelativeLayout).performClick();
		((Spinner) s1.findViewById(R.id.repeatRule)).setSelection(1);	// every day
		it = next(s1);

		SetChallenge2 s2 = open(SetChallenge2.class, it);
		s2.findViewById(R.id.startDateLayout).performClick();
		turn(s2, calendarDay(1));
		s2.findViewById(R.id.endDateLayout).performClick();
		turn(s2, calendarDay(3));
		it = next(s2);
		// The every-day rule from tomorrow to three days ahead gives three dates: +1, +2 and +3.
		assertEquals(3, it.getStringExtra("planItemDates").split(",").length);

		SetChallenge3 s3 = open(SetChallenge3.class, it);
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 7);
		time.set(Calendar.MINUTE, 30);
		turn(s3, time);
		((Spinner) s3.findViewById(R.id.awake)).setSelection(2);	// 15 minutes before
		it = next(s3);
		assertTrue(it.getStringExtra("doTime").endsWith("07:30"));

		setLocation(39.9087, 116.3975);
		SetChallenge4 s4 = open(SetChallenge4.class, it);
		idle();
		EditText city = (EditText) s4.findViewById(R.id.selectCity);
		// The fix at these coordinates must fill the city field as province-city.
		assertEquals("北京-北京", city.getText().toString());
		touch(city, 5, 5);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		idle();
		Spinner province = (Spinner) dialog.findViewById(R.id.province);
		province.setSelection(19);	// 广东
		idle();
		Spinner cities = (Spinner) dialog.findViewById(R.id.provinceCity);
		// Changing the province reloads the city list; position 1 of the new list is checked.
		assertEquals("深圳", cities.getItemAtPosition(1));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The field takes the province and the city spinner's selected entry, which was not moved
		// to position 1.
		assertEquals("广东-广州", city.getText().toString());
		EditText search = (EditText) s4.findViewById(R.id.searchPlace);
		search.setText("广州塔");
		// A tap near the right edge of the search field searches for the typed place.
		touch(search, search.getWidth() - 2, 5);
		View map = s4.findViewById(R.id.mapview);
		int[] at = new int[2];
		// The map's window position turns its centre into the coordinates that the activity's
		// dispatchTouchEvent expects.
		map.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		s4.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + map.getWidth() / 2,
				at[1] + map.getHeight() / 2, 0));
		// No ACTION_UP is sent, so advancing the clock two seconds lets the delayed handling of
		// the held press run and set the point the next screen receives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		it = next(s4);
		assertEquals("广东省广州市海珠区阅江西路222号", it.getStringExtra("placeDes"));
		// Latitude 23.1 within 0.01 is the searched place, not the Beijing fix.
		assertEquals(23.1, it.getDoubleExtra("latitude", 0), 0.01);

		SetChallenge5 s5 = open(SetChallenge5.class, it);
		((TextView) s5.findViewById(R.id.chalengeWordEditText)).setText("早起跑步");
		AutoCompleteTextView qqAt = (AutoCompleteTextView) s5.findViewById(R.id.challengeQQAt);
		// enoughToFilter holds while the field is empty, so the friend list is offered at once.
		assertTrue(qqAt.enoughToFilter() && qqAt.getAdapter().getCount() > 0);
		// The first friend followed by a comma is entered as a finished token.
		qqAt.setText(qqAt.getAdapter().getItem(0) + ",");
		s5.findViewById(R.id.nextChallenge).performClick();
		// The plan is created through MainService's task queue, so its results exist only after
		// runTasks.
		runTasks();

		Plan plan = MainService.nowUser.getPlans().get(0);
		assertEquals("晨跑", plan.getName());
		// One local row per planned date: three dates give three rows.
		assertEquals(3, new MySqlHelper(grid, "xiaoqiang", null, 1).select().getCount());
		AlarmManager am = (AlarmManager) grid.getSystemService(Context.ALARM_SERVICE);
		// One alarm per date, three in all.
		assertEquals(3, shadowOf(am).getScheduledAlarms().size());
		Calendar first = calendarDay(1);
		first.set(Calendar.HOUR_OF_DAY, 7);
		first.set(Calendar.MINUTE, 15);
		first.set(Calendar.SECOND, 0);
		// The first alarm is tomorrow at 07:15:00.000, the 07:30 time less the 15 minutes chosen
		// in step three.
		first.set(Calendar.MILLISECOND, 0);
		assertEquals(first.getTimeInMillis(), shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
		for (int i = 0; i < 100 && !s5.isFinishing(); i++) {	// its thread polls once a second
			Thread.sleep(100);
		}
		// Finishing the last step closes every wizard screen.
		assertTrue(s1.isFinishing() && s2.isFinishing() && s3.isFinishing() && s4.isFinishing() && s5.isFinishing());
	}

	/**
	 * A refused step starts nothing, and its latest toast is the given message.
	 */
	private static void assertRefused(Activity screen, int message) {
		assertNull(next(screen));
		assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sleepCellIsNotReady() {
		// No login is needed here: cell 1 has a class other than 1, so it must only show a toast.
		ChallengeActivityGrid grid = open(ChallengeActivityGrid.class, new Intent());
		((GridView) grid.findViewById(R.id.challengeGrid)).getChildAt(1).performClick();
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertEquals(grid.getString(R.string.sleep_developping), ShadowToast.getTextOfLatestToast());
	}

	/** The edit screen, opened after the challenge tab, leaves the tab registered for task 23's result. */
	@Test
	public void editScreenLeavesGridRegistered() {
		ChallengeActivityGrid grid = open(ChallengeActivityGrid.class, new Intent());
		open(ChallengeActivity.class, new Intent());
		// MainService finds screens by class name, and the grid must still be the one found after
		// ChallengeActivity opens.
		assertSame(grid, MainService.getActivityByName(ChallengeActivityGrid.class.getName()));
	}

	@Test
	public void stepOneRefusesEmptyName() {
		SetChallenge1 s1 = open(SetChallenge1.class, new Intent());
		((EditText) s1.findViewById(R.id.planNameEditText)).setText("  ");
		assertRefused(s1, R.string.plan_name_none);
	}

	@Test
	public void stepTwoRefusesBadDates() {
		SetChallenge2 s2 = open(SetChallenge2.class, new Intent().putExtra("planType", 1).putExtra("planRule", 1));
		s2.findViewById(R.id.startDateLayout).performClick();
		// The start is five days ahead and the end two days ahead, so the start comes after the
		// end.
		turn(s2, calendarDay(5));
		s2.findViewById(R.id.endDateLayout).performClick();
		turn(s2, calendarDay(2));
		assertRefused(s2, R.string.start_after_end);
		// Every day from +5 to +70 makes 66 dates, which the screen refuses as too many.
		turn(s2, calendarDay(70));
		assertRefused(s2, R.string.date_too_many);

		Calendar monday = calendarDay(1);
		// Takes the first Monday after today, so both days lie in the future.
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			monday.add(Calendar.DATE, 1);
		}
		s2 = open(SetChallenge2.class, new Intent().putExtra("planType", 1).putExtra("planRule", 3));	// weekends
		s2.findViewById(R.id.startDateLayout).performClick();
		turn(s2, monday);
		s2.findViewById(R.id.endDateLayout).performClick();
		monday.add(Calendar.DATE, 4);	// Friday: a later day, as each wheel move stamps the current moment
		turn(s2, monday);
		// Monday to Friday holds no Saturday or Sunday, so the weekend rule gives no dates.
		assertRefused(s2, R.string.none_plan_item);
	}

	@Test
	public void stepThreeRefusesPassedOncePlan() {
		SetChallenge3 s3 = open(SetChallenge3.class, new Intent().putExtra("planRule", 0)
				.putExtra("startDate", DateUtil.toString(new Date(), "yyyy-MM-dd")));
		Calendar midnight = calendarDay(0);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		// With rule 0 and today's date, today at 00:00 already lies in the past.
		turn(s3, midnight);
		assertRefused(s3, R.string.plan_lated_time);
	}

	@Test
	public void stepFourStopsLocationWhilePaused() {
		assertLocationStopsWhilePaused(Robolectric.buildActivity(SetChallenge4.class, new Intent()).setup());
	}

	@Test
	public void stepFourRefusesNextWithoutPoint() {
		SetChallenge4 s4 = open(SetChallenge4.class, new Intent());
		EditText search = (EditText) s4.findViewById(R.id.searchPlace);
		// Tapping search while the field is empty only asks for a place.
		touch(search, search.getWidth() - 2, 5);
		assertEquals(s4.getString(R.string.input_place), ShadowToast.getTextOfLatestToast());
		long down = SystemClock.uptimeMillis();
		s4.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 5, 0));	// on the header
		// A press held two seconds off the map sets no point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertRefused(s4, R.string.long_click_set_place);
	}

	@Test
	public void stepFiveRefusesEmptyChallengeWord() {
		SetChallenge5 s5 = open(SetChallenge5.class, new Intent());
		assertRefused(s5, R.string.none_challenge_word);
		// The refused step must not queue a task either.
		assertTrue(MainService.allTask.isEmpty());
	}
}
