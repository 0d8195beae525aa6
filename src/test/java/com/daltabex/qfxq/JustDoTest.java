/*
 * Robolectric tests for the JustDo tab (index 3), which lists today's items that can still be
 * signed and lets the user sign one from its icon. row and rows read the doPlanList adapter
 * directly. Plans are created through inherited helpers before login. The tests then check which
 * items are listed, when the sign icon accepts clicks, and what an in-range sign-in or an
 * out-of-range tap does.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltabex.qfxq.activity.HomeActivity;
import com.daltabex.qfxq.activity.JustDoActivity;
import com.daltabex.qfxq.activity.MainTabActivity;
import com.daltabex.qfxq.activity.PlanInfoActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.activity.SignPlanActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.PlanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class JustDoTest extends TodayPlanSupport {
	private static View row(JustDoActivity justDo, int position) {
		ListView list = (ListView) justDo.findViewById(R.id.doPlanList);
		return list.getAdapter().getView(position, null, list);
	}

	private static int rows(JustDoActivity justDo) {
		return ((ListView) justDo.findViewById(R.id.doPlanList)).getAdapter().getCount();
	}

	@Test
	public void signIconSignsOnceLocatedInRange() throws Exception {
		// A second item at 08:00, already signed, is made for the same account before login. It
		// must stay off this list but remain on the home timeline.
		signElsewhere(newPlan(account(), 0, "08:00", "已签").getPlanItem());
		MainTabActivity tabs = logInWithPlan(1, "23:59");
		openTab(tabs, 0, HomeActivity.class);
		runTasks();	// alarm rows (task 22)
		JustDoActivity justDo = openTab(tabs, 3, JustDoActivity.class);
		assertEquals(1, rows(justDo));
		assertFalse(row(justDo, 0).findViewById(R.id.planDoView).hasOnClickListeners());	// no location yet
		locate(100);
		// Idling the main looper lets the location update reach the screen before the row is
		// rebuilt with a click listener.
		shadowOf(Looper.getMainLooper()).idle();
		row(justDo, 0).findViewById(R.id.planDoView).performClick();
		runTasks();	// task 16
		assertNotNull(MainService.nowUser.getPlanResults().get(1).getPlanRecord());	// kept
		assertFalse(hasAlarmRow(made.getPlanItem()));
		// The signed item drops off the list, leaving it empty.
		assertEquals(0, rows(justDo));
		Intent share = shadowOf(justDo).getNextStartedActivity();
		assertEquals(SignPlanActivity.class.getName(), share.getComponent().getClassName());
		// The share intent carries the plan name under the "planName" extra.
		assertEquals(NAME, share.getStringExtra("planName"));
		HomeActivity home = openTab(tabs, 0, HomeActivity.class);	// the home tab still has the other item
		ListView timeline = (ListView) home.findViewById(R.id.timeListView);
		View hour8 = timeline.getAdapter().getView(8, null, timeline);
		// Hour row 8 of the home timeline still holds exactly one item.
		assertEquals(1, ((android.view.ViewGroup) hour8.findViewById(R.id.elementPlanLayout)).getChildCount());
	}

	@Test
	public void listsOnlyAvailableItemsAndTellsTheDistance() throws Exception {
		// The 09:00 plan is paused through changePlanState with state false before login, so only
		// the 23:59 item may be listed.
		String user = account();
		PlanManager.runPause(params("/plan/changePlanState.action", "id", newPlan(user, 0, "09:00", "暂停").getPlan().getId(),
				"batch", true, "state", false));
		newPlan(user, 1, "23:59");
		locate(2000);
		JustDoActivity justDo = openTab(logIn(R.id.qqLoginButton), 3, JustDoActivity.class);
		assertEquals(1, rows(justDo));
		View row = row(justDo, 0);
		assertEquals(NAME, ((TextView) row.findViewById(R.id.planNameTextView)).getText().toString());
		assertEquals("天安门", ((TextView) row.findViewById(R.id.planPlaceTextView)).getText().toString());

		row.findViewById(R.id.planDoView).performClick();
		// Out of range, the icon only shows out_distance filled with the computed distance (2002
		// for this locate(2000) setup) and queues no task.
		assertEquals(String.format(justDo.getString(R.string.out_distance), 2002), ShadowToast.getTextOfLatestToast());
		assertTrue(MainService.allTask.isEmpty());
		// Tapping the row itself, rather than its icon, opens PlanInfoActivity.
		row.performClick();
		assertEquals(PlanInfoActivity.class.getName(), shadowOf(justDo).getNextStartedActivity().getComponent().getClassName());
	}
}
