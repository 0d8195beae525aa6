/*
 * Robolectric tests for the home tab: its hour-by-hour timeline, signing an item in or out of
 * location range, the share screen after a sign-in, the history page and when a resume refetches
 * today's items. Each test logs in with one plan through inherited helpers such as logInWithPlan,
 * locate, signElsewhere and newPlan. It then opens the home tab and drains queued service tasks
 * with runTasks before reading views. The static MainService.nowUser and MainService.allTask are
 * shared state the tests inspect, so queued and finished work can be checked directly.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltabex.qfxq.activity.ChallengeActivity;
import com.daltabex.qfxq.activity.HomeActivity;
import com.daltabex.qfxq.activity.MainTabActivity;
import com.daltabex.qfxq.activity.PlanInfoActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.activity.SignPlanActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.PlanManager;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.model.SignSynRemark;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TodayPlanSupport {
	/** The hour row of the timeline as the list builds it. */
	private static View hourRow(HomeActivity home, int hour) {
		ListView list = (ListView) home.findViewById(R.id.timeListView);
		// The adapter is asked for a fresh row with no recycled view, so the position doubles as
		// the hour: position 23 is the 23:00 row.
		return list.getAdapter().getView(hour, null, list);
	}

	private static String itemText(View row) {
		ViewGroup element = (ViewGroup) row.findViewById(R.id.elementPlanLayout);
		// An hour with no item has an empty elementPlanLayout and yields null; only the first item
		// in an hour is ever read.
		if (element.getChildCount() == 0) {
			return null;
		}
		// The cast chain assumes each item is a LinearLayout whose child at index 1 is the label,
		// e.g. "NAME : 23:59"; a change to the item layout breaks this.
		return ((TextView) ((LinearLayout) element.getChildAt(0)).getChildAt(1)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void todaysItemOnItsHourSignedInRangeAndShared() throws Exception {
		MainTabActivity tabs = logInWithPlan(1, "23:59");
		// The distance passed to locate decides what a click does: here 100 lets the click sign
		// in, while 5000 in the next test opens details instead.
		locate(100);
		HomeActivity home = openTab(tabs, 0, HomeActivity.class);
		runTasks();	// task 22 right after login
		PlanItem item = made.getPlanItem();
		assertTrue(hasAlarmRow(item));
		// The 23:59 item appears only on row 23, and the neighbouring hour 22 stays empty.
		assertEquals(NAME + " : 23:59", itemText(hourRow(home, 23)));
		assertNull(itemText(hourRow(home, 22)));
		int hour = DateUtil.getHour(new Date());
		// The timeLine marker is visible on the row of the current hour, whatever time the test
		// runs.
		assertEquals(View.VISIBLE, hourRow(home, hour).findViewById(R.id.timeLine).getVisibility());

		// Clicking the in-range item signs it, so the first plan result gets a successful record
		// and its alarm row is removed.
		hourRow(home, 23).findViewById(R.id.elementPlanLayout).performClick();
		runTasks();
		PlanResult result = MainService.nowUser.getPlanResults().get(0);
		assertTrue(result.getPlanRecord().getIsSuccess());
		assertFalse(hasAlarmRow(item));
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(SignPlanActivity.class.getName(), share.getComponent().getClassName());

		// The share intent that home started is passed on, so SignPlanActivity opens with the
		// plan's data and its text box is prefilled with the plan name.
		SignPlanActivity sign = Robolectric.buildActivity(SignPlanActivity.class, share).setup().get();
		EditText words = (EditText) sign.findViewById(R.id.shareWeiboEditText);
		assertTrue(words.getText().toString().contains(NAME));
		// An empty share text only shows the weibo_empty toast and queues no task.
		words.setText("");
		sign.findViewById(R.id.commitSyn).performClick();
		assertEquals(sign.getString(R.string.weibo_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(MainService.allTask.isEmpty());
		words.setText("签到了");
		sign.findViewById(R.id.commitSyn).performClick();
		runTasks();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sign.isFinishing());
		// The shared remark is read back from the first page (start 0) of the user's history
		// records, which proves the sync reached the server side.
		Map<String, Object> page = params("/plan/getPlanRecordPaging.action", "userId", MainService.nowUser.getId(), "start", 0);
		SignSynRemark shared = PlanManager.refreshHistoryRecord(page).get(0).getSignSynRemarks().get(0);
		assertEquals("签到了", shared.getRemark());	// on the bound QQ account
		assertEquals(Integer.valueOf(Constants.QQ_SYN), shared.getSynClass());
	}

	@Test
	public void itemOutOfRangeOpensDetailsWithCounts() throws Exception {
		MainTabActivity tabs = logInWithPlan(1, "23:59");
		locate(5000);
		HomeActivity home = openTab(tabs, 0, HomeActivity.class);
		runTasks();
		hourRow(home, 23).findViewById(R.id.elementPlanLayout).performClick();
		assertTrue(MainService.allTask.isEmpty());	// no sign-in
		// Out of range, the click starts PlanInfoActivity instead of signing.
		Intent details = shadowOf(home).getNextStartedActivity();
		PlanInfoActivity info = Robolectric.buildActivity(PlanInfoActivity.class, details).setup().get();
		runTasks();	// task 6
		String today = DateUtil.toString(new Date(), "yyyy-MM-dd");
		assertEquals(NAME, text(info, R.id.planNameTextView));
		// The time line holds today's date, then "---", then the item's time.
		assertTrue(text(info, R.id.doPlanTimeTextView).startsWith(today + "---"));
		assertTrue(text(info, R.id.doPlanTimeTextView).endsWith("23:59"));
		assertEquals("每天", text(info, R.id.planRuleTextView));
		assertEquals("签到地点：天安门", text(info, R.id.planPlaceDesTextView));
		assertEquals("腾讯@好友：qq_ajie", text(info, R.id.qqAtTextView));
		assertEquals("挑战宣言：不迟到", text(info, R.id.lateDesTextView));
		// With no record yet, planRecordTextView is hidden and the count line reports no sign-ins,
		// no late ones and 3 pending.
		assertEquals(View.GONE, info.findViewById(R.id.planRecordTextView).getVisibility());
		assertEquals("签到：0次  迟到  0次  待执行  3次", text(info, R.id.recordCountTextView));
	}

	@Test
	public void historyPageOpensDetailsAndLoadsPlanIntoChallenge() throws Exception {
		// The 00:00 time has always passed by the time the test runs, and the details below expect
		// a record ending in 迟到.
		MainTabActivity tabs = logInWithPlan(0, "00:00");
		HomeActivity home = openTab(tabs, 0, HomeActivity.class);
		runTasks();
		signElsewhere(made.getPlanItem());
		home.findViewById(R.id.historyPlanButton).performClick();
		runTasks();	// task 10
		ListView history = (ListView) home.findViewById(R.id.historyRecordListView);
		// The history list holds the single record made today, with its date row shown.
		assertEquals(1, history.getAdapter().getCount());
		View row = history.getAdapter().getView(0, null, history);
		assertEquals(DateUtil.toString(new Date(), "yyyy-MM-dd"), ((TextView) row.findViewById(R.id.dateTextView)).getText());
		assertEquals(View.VISIBLE, row.findViewById(R.id.dateTextView).getVisibility());

		row.findViewById(R.id.recordItemLine).performClick();
		PlanInfoActivity info = Robolectric.buildActivity(PlanInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The details opened from history show the exact execution time, today's date plus 00:00.
		assertEquals("执行时间：" + DateUtil.toString(new Date(), "yyyy-MM-dd") + " 00:00", text(info, R.id.doPlanTimeTextView));
		assertTrue(text(info, R.id.planRecordTextView).endsWith("迟到"));

		// operatePlanButton queues a task, then starts ChallengeActivity with setPlan set, which
		// fills planNameInEdit with the plan's name.
		row.findViewById(R.id.operatePlanButton).performClick();
		runTasks();	// task 15
		Intent edit = shadowOf(home).getNextStartedActivity();
		assertTrue(edit.getBooleanExtra("setPlan", false));
		ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class, edit).setup().get();
		assertEquals(NAME, text(challenge, R.id.planNameInEdit));
	}

	/** Later resumes fetch today's items (task 7) only when reload is set or an item is overdue without a record. */
	@Test
	public void resumeRefetchesOnReload() throws Exception {
		MainTabActivity tabs = logInWithPlan(0, "23:59");
		ActivityController<HomeActivity> home = tab(tabs, 0, HomeActivity.class);
		runTasks();
		// A 22:00 item is added after the tab has loaded. A plain pause and resume keeps the old
		// list, so hour 22 stays empty.
		newPlan(MainService.nowUser.getId(), 0, "22:00");
		home.pause().resume();
		runTasks();
		assertNull(itemText(hourRow(home.get(), 22)));
		// Setting the static reload flag forces the refetch, and the activity clears the flag once
		// it has reloaded, as the last assertion checks.
		HomeActivity.reload = true;
		home.pause().resume();
		runTasks();
		assertEquals(NAME + " : 22:00", itemText(hourRow(home.get(), 22)));
		assertFalse(HomeActivity.reload);
	}

	@Test
	public void resumeRefetchesWhileAnItemIsOverdue() throws Exception {
		MainTabActivity tabs = logInWithPlan(0, "00:00");
		ActivityController<HomeActivity> home = tab(tabs, 0, HomeActivity.class);
		runTasks();
		// The 00:00 item is overdue, so this resume refetches. The item click then carries the
		// record made elsewhere, which is unsuccessful.
		signElsewhere(made.getPlanItem());
		home.pause().resume();
		runTasks();
		hourRow(home.get(), 0).findViewById(R.id.elementPlanLayout).performClick();
		Intent details = shadowOf(home.get()).getNextStartedActivity();
		assertFalse(((PlanRecord) details.getSerializableExtra("planRecord")).getIsSuccess());
	}
}
