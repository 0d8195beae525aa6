/*
 * Robolectric tests of the my-plan calendar tab and of ChallengeActivity, the form that edits,
 * pauses and deletes a plan. openToday builds the shared fixture: a daily plan with items
 * yesterday, today and tomorrow, with the outer two signed. It then taps today's calendar cell and
 * item and returns the form, filling myPlan, challengeTab and plan on the way; rows, cached and
 * the reload steps read these, so openToday must run first in tests that use them. Sub-editors are
 * driven by edit and commit, which capture the intent the form started for a result, build the
 * editor from it and deliver its result back, while handBack skips the editor and delivers chosen
 * extras directly. Saved state is read back through PlanManager, MySqlHelper and
 * MainService.nowUser.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltabex.qfxq.activity.ChallengeActivity;
import com.daltabex.qfxq.activity.ChallengeActivityGrid;
import com.daltabex.qfxq.activity.MainTabActivity;
import com.daltabex.qfxq.activity.MyPlanActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.activity.SetChallengeWordActivity;
import com.daltabex.qfxq.activity.SetDoTimeActivity;
import com.daltabex.qfxq.activity.SetPlaceActivity;
import com.daltabex.qfxq.activity.SetPlanNameActivity;
import com.daltabex.qfxq.activity.SetStartEndActivity;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.PlanManager;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.server.XiaoqiangServer;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/** My plan tab: the calendar of a plan made for the logged-in user, and editing, pausing and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class MyPlanTest extends AppTestSupport {
	/**
	 * Every date in these tests is relative to this day, read once when the class loads.
	 */
	private static final LocalDate TODAY = LocalDate.now();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The controllers are kept so tests can pause and resume a tab to make it reload.
	 */
	private ActivityController<MyPlanActivity> myPlan;
	private ActivityController<ChallengeActivityGrid> challengeTab;
	/**
	 * The plan openToday created, as read back from the user's plans; rows and cached look it up
	 * by its id.
	 */
	private Plan plan;

	/**
	 * Logs in, makes an every-day plan from yesterday to tomorrow at 12:00 with the fields SetChallenge5
	 * sends (task 23, answered on the challenge tab), signs yesterday's item (late) and tomorrow's (on
	 * time), opens the my-plan tab (task 11), taps today and its item (task 12) and opens the editor.
	 */
	private ChallengeActivity openToday() throws Exception {
		MainTabActivity tabs = logIn(R.id.sinaLoginButton);
		// Kept in challengeTab so dragTabLabelsPauseAndResumeThePlan can resume this tab later.
		challengeTab = Robolectric.buildActivity(ChallengeActivityGrid.class).setup();
		MainService.newTask(new XiaoqiangTask(23, params("/plan/newPlan.action", "userId", MainService.nowUser.getId(),
				"planName", "晨读", "planClass", 1, "planRule", 1, "planCity", "北京-北京", "lateDescription", "迟到罚跑",
				"atSinas", "", "atQqs", "", "startDate", TODAY.minusDays(1).toString(), "endDate", TODAY.plusDays(1).toString(),
				"signTime", TODAY + " 12:00", "awake", 1, "allowEdit", true, "longitude", "116.3975", "latitude", "39.9087",
				"placeDes", "北京市东城区东长安街", "planItemDates", TODAY.minusDays(1) + "," + TODAY + "," + TODAY.plusDays(1))));
		runTasks();
		plan = MainService.nowUser.getPlans().get(0);
		// Indexes 0 and 2 are yesterday's and tomorrow's items, leaving today's unsigned; the edit
		// test relies on that item being the one replaced.
		for (int i : new int[] {0, 2}) {
			PlanManager.signPlan(params("/plan/signPlan.action", "planItemId", plan.getPlanItems().get(i).getId()));
		}

		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tabs.getString(R.string.my_plan))).getContentAsIntent();
		myPlan = Robolectric.buildActivity(MyPlanActivity.class, tab).setup();
		// Runs task 11, which fills the calendar with the user's items.
		runTasks();
		GridView grid = (GridView) myPlan.get().findViewById(R.id.calendarGridview);
		// performItemClick needs a view, so the adapter builds today's cell at its grid position.
		grid.performItemClick(grid.getAdapter().getView(cell(TODAY), null, grid), cell(TODAY), 0);
		ListView list = (ListView) myPlan.get().findViewById(R.id.planItemListView);
		// After the tap the list holds today's item; clicking its row queues task 12, and runTasks
		// lets that task start the editor.
		list.getAdapter().getView(0, null, list).performClick();
		runTasks();
		Intent open = shadowOf(myPlan.get()).getNextStartedActivity();
		return Robolectric.buildActivity(ChallengeActivity.class, open).setup().get();
	}

	/** The grid position of a day of this month's calendar, which starts on the Sunday on or before the 1st. */
	private static int cell(LocalDate day) {
		// Worked example: taking the day-of-week value modulo 7 maps Sunday to 0 and Monday to
		// Saturday to 1 through 6. If the 1st is a Wednesday, the grid starts three days earlier,
		// so the 1st is cell 3 and the 10th is cell 12. Days before the grid's start come out
		// negative.
		LocalDate first = TODAY.withDayOfMonth(1);
		return (int) ChronoUnit.DAYS.between(first.minusDays(first.getDayOfWeek().getValue() % 7), day);
	}

	private static boolean shown(View cell, int icon) {
		return cell.findViewById(icon).getVisibility() == View.VISIBLE;
	}

	@Test
	public void calendarShowsItemsAndOpensTheTappedItemsPlan() throws Exception {
		ChallengeActivity challenge = openToday();
		MyPlanActivity screen = myPlan.get();
		TextView title = (TextView) screen.findViewById(R.id.yearMonthTextView);
		// The title shows the year and a two-digit month, so a ninth month shows as 09月.
		assertEquals(String.format("%d年%02d月", TODAY.getYear(), TODAY.getMonthValue()), title.getText().toString());
		GridView grid = (GridView) screen.findViewById(R.id.calendarGridview);
		View today = grid.getAdapter().getView(cell(TODAY), null, grid);
		assertEquals(0xFFFFE082, ((ColorDrawable) today.getBackground()).getColor());
		// Today's item is unsigned and still ahead, so its cell carries willImage.
		assertTrue(shown(today, R.id.willImage));
		// yesterday and tomorrow lie outside this month's grid only on a month's first Sunday or last Saturday
		if (cell(TODAY.minusDays(1)) >= 0) {
			assertTrue(shown(grid.getAdapter().getView(cell(TODAY.minusDays(1)), null, grid), R.id.lateImage));
		}
		// Positions at or past the adapter's count are outside this month's grid.
		if (cell(TODAY.plusDays(1)) < grid.getAdapter().getCount()) {
			View tomorrow = grid.getAdapter().getView(cell(TODAY.plusDays(1)), null, grid);
			assertTrue(shown(tomorrow, R.id.signImage));
			assertFalse(shown(tomorrow, R.id.willImage));
		}
		ListView list = (ListView) screen.findViewById(R.id.planItemListView);
		// Only today's item falls on the tapped day.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("12:00", ((TextView) row.findViewById(R.id.planItemTimeTextView)).getText().toString());
		assertEquals("晨读", ((TextView) row.findViewById(R.id.planItemNameTextView)).getText().toString());

		assertEquals("晨读", ((TextView) challenge.findViewById(R.id.planNameInEdit)).getText().toString());
		assertEquals("迟到罚跑", ((TextView) challenge.findViewById(R.id.changeWordTextView)).getText().toString());
		// deletePlan is visible here because the form edits an existing plan.
		assertEquals(View.VISIBLE, challenge.findViewById(R.id.deletePlan).getVisibility());

		screen.findViewById(R.id.backMonth).performClick();
		LocalDate before = TODAY.minusMonths(1);
		assertEquals(String.format("%d年%02d月", before.getYear(), before.getMonthValue()), title.getText().toString());
		screen.findViewById(R.id.nextMonth).performClick();
		// One step back and then two forward lands one month after the current one, and the title
		// updates on each step.
		screen.findViewById(R.id.nextMonth).performClick();
		LocalDate after = TODAY.plusMonths(1);
		assertEquals(String.format("%d年%02d月", after.getYear(), after.getMonthValue()), title.getText().toString());

		// Tapping the title opens a wheel dialog; the year wheel counts from 2000 and the month
		// wheel from 0, so month index 2 is March.
		title.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) dialog.findViewById(R.id.yearWheel)).setCurrentItem(2012 - 2000);
		((WheelView) dialog.findViewById(R.id.monthWheel)).setCurrentItem(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's click handler finish redrawing before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2012年03月", title.getText().toString());
		assertEquals(35, grid.getAdapter().getCount());	// 2012-02-26 to 2012-03-31
	}

	@Test
	public void aLateCellThenAShorterMonthLeavesTapsWorking() throws Exception {
		logIn(R.id.sinaLoginButton);
		MyPlanActivity screen = Robolectric.buildActivity(MyPlanActivity.class).setup().get();
		// Runs task 11 for this screen.
		runTasks();
		screen.findViewById(R.id.yearMonthTextView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) dialog.findViewById(R.id.yearWheel)).setCurrentItem(2012 - 2000);
		((WheelView) dialog.findViewById(R.id.monthWheel)).setCurrentItem(11);
		// Year index 12 with month index 11 picks December, whose grid fills 42 cells.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) screen.findViewById(R.id.calendarGridview);
		grid.performItemClick(grid.getChildAt(41), 41, 0);	// 2013-01-05, the last of 2012-12's 42 cells
		screen.findViewById(R.id.nextMonth).performClick();	// 2013-01 has 35
		shadowOf(Looper.getMainLooper()).idle();
		// The earlier tap was at position 41, past the end of the new 35-cell grid; this tap and
		// the child count show the grid still works after shrinking.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(35, grid.getChildCount());
	}

	@Test
	public void monthStepsAfterAFailedLoadShowTheMonth() throws Exception {
		logIn(R.id.sinaLoginButton);
		XiaoqiangServer.start().reset();	// the user is gone, so task 11 fails
		MyPlanActivity screen = Robolectric.buildActivity(MyPlanActivity.class).setup().get();
		runTasks();
		// The failed load shows the generic failure toast.
		assertEquals(app.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
		// Month steps still update the title even though the load failed.
		screen.findViewById(R.id.nextMonth).performClick();
		LocalDate after = TODAY.plusMonths(1);
		assertEquals(String.format("%d年%02d月", after.getYear(), after.getMonthValue()),
				((TextView) screen.findViewById(R.id.yearMonthTextView)).getText().toString());
	}

	/** Taps a row of the edit form and opens the editor it started for a result. */
	private <T extends Activity> T edit(ChallengeActivity challenge, int row, Class<T> editor) {
		challenge.findViewById(row).performClick();
		// This throws if the tap started nothing for a result, and the class check catches a row
		// that opens the wrong editor.
		Intent started = shadowOf(challenge).getNextStartedActivityForResult().intent;
		assertEquals(editor.getName(), started.getComponent().getClassName());
		// The editor is built with that very intent, so its extras match and commit can hand the
		// intent back.
		return Robolectric.buildActivity(editor, started).setup().get();
	}

	/** Taps the editor's commit button and hands its result back to the form. */
	private static void commit(ChallengeActivity challenge, Activity editor, int button) {
		editor.findViewById(button).performClick();
		// The editor finishes only when it accepts its input.
		assertTrue(editor.isFinishing());
		// receiveResult finds the request by the intent the form started, which is why edit builds
		// the editor from that intent; the form's onActivityResult then gets the editor's code and
		// data.
		shadowOf(challenge).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/**
	 * Wheel indexes: the year counts from 2000, and the month and day count from 0, so the 15th is
	 * day index 14.
	 */
	private static void wheels(Activity dates, LocalDate day) {
		((WheelView) dates.findViewById(R.id.year)).setCurrentItem(day.getYear() - 2000);
		((WheelView) dates.findViewById(R.id.month)).setCurrentItem(day.getMonthValue() - 1);
		((WheelView) dates.findViewById(R.id.day)).setCurrentItem(day.getDayOfMonth() - 1);
	}

	private static void touch(Activity screen, View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// One event at (x, y) with no modifiers; with no view it goes through the activity, which
		// routes it by window coordinates.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		if (view != null) {
			view.dispatchTouchEvent(event);
		} else {
			screen.dispatchTouchEvent(event);
		}
		// Advances the main looper clock by a second, so work the touch posted with a delay of up
		// to that runs before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private Cursor rows() {
		// Returns null when no local rows remain for the plan; in these tests column 3 holds the
		// reminder code, 4 the occurrence time and 5 the available flag.
		return new MySqlHelper(app, "xiaoqiang", null, 1).selectFromPlanId(plan.getId());
	}

	/**
	 * A linear search of the user's cached results by plan id, giving null once the plan is gone.
	 */
	private PlanResult cached() {
		for (PlanResult result : MainService.nowUser.getPlanResults()) {
			if (result.getPlan().getId().equals(plan.getId())) {
				return result;
			}
		}
		return null;
	}

	private static long at(LocalDate day, int hour, int minute) {
		// Epoch milliseconds in the system default zone, the clock the scheduled alarms are
		// compared in.
		return day.atTime(hour, minute).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void editingThroughEachEditorSavesTheUpdate() throws Exception {
		ChallengeActivity challenge = openToday();
		// the name row is hidden while editing (the update keeps the stored name); its editor still answers
		SetPlanNameActivity name = edit(challenge, R.id.setPlanName, SetPlanNameActivity.class);
		((EditText) name.findViewById(R.id.planNameEditText)).setText("晨跑");
		name.findViewById(R.id.longPlanRelativeLayout).performClick();
		commit(challenge, name, R.id.commitPlanName);
		// The form shows the new name even though the saved plan keeps the old one.
		assertEquals("晨跑", ((TextView) challenge.findViewById(R.id.planName)).getText().toString());

		SetStartEndActivity dates = edit(challenge, R.id.setPlanDate, SetStartEndActivity.class);
		dates.findViewById(R.id.startDateLayout).performClick();
		wheels(dates, TODAY);
		dates.findViewById(R.id.endDateLayout).performClick();
		// The range runs from today to a week later, so a weekly rule yields exactly two dates.
		wheels(dates, TODAY.plusDays(7));
		commit(challenge, dates, R.id.commitPlanDate);

		SetDoTimeActivity time = edit(challenge, R.id.setDoTimeLayout, SetDoTimeActivity.class);
		((WheelView) time.findViewById(R.id.hour)).setCurrentItem(8);
		((WheelView) time.findViewById(R.id.minute)).setCurrentItem(30);
		// The hour and minute wheels index directly, so items 8 and 30 give 08:30.
		commit(challenge, time, R.id.commitDoTime);
		assertEquals("08:30", ((TextView) challenge.findViewById(R.id.doTime)).getText().toString());

		((Spinner) challenge.findViewById(R.id.repeatRule)).setSelection(4);	// every week
		((Spinner) challenge.findViewById(R.id.awake)).setSelection(3);	// 30 minutes before

		SetChallengeWordActivity word = edit(challenge, R.id.setChallengeWordLayout, SetChallengeWordActivity.class);
		((EditText) word.findViewById(R.id.chalengeWordEditText)).setText("每周一读");
		((EditText) word.findViewById(R.id.challengeSinaAt)).setText("sina_wang");
		commit(challenge, word, R.id.commitChallengeWordButton);

		SetPlaceActivity place = edit(challenge, R.id.setSignPlaceLayout, SetPlaceActivity.class);
		EditText city = (EditText) place.findViewById(R.id.selectCity);
		// A DOWN on the city field opens the province and city picker.
		touch(place, city, MotionEvent.ACTION_DOWN, 1, 1);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) picker.findViewById(R.id.province)).setSelection(11);	// 浙江, whose first city is 杭州
		// Lets the province selection refill the city list before the picker is confirmed.
		shadowOf(Looper.getMainLooper()).idle();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("浙江-杭州", city.getText().toString());
		EditText search = (EditText) place.findViewById(R.id.searchPlace);
		search.setText("西湖");
		// The DOWN lands one pixel in from the field's right end; after it, the map is expected to
		// show the searched place.
		touch(place, search, MotionEvent.ACTION_DOWN, search.getWidth() - 1, 1);
		View map = place.findViewById(R.id.mapview);
		int[] corner = new int[2];
		map.getLocationInWindow(corner);
		// This is the map's centre in window coordinates; a DOWN then an UP there through the
		// activity makes the tap that picks the place committed below.
		touch(place, null, MotionEvent.ACTION_DOWN, corner[0] + map.getWidth() / 2, corner[1] + map.getHeight() / 2);
		touch(place, null, MotionEvent.ACTION_UP, corner[0] + map.getWidth() / 2, corner[1] + map.getHeight() / 2);
		commit(challenge, place, R.id.commitSetPlace);
		assertEquals("浙江省杭州市西湖区龙井路1号", ((TextView) challenge.findViewById(R.id.signPlace)).getText().toString());

		challenge.findViewById(R.id.challengeCommit).performClick();
		runTasks();
		assertTrue(challenge.isFinishing());
		// Read from the server rather than the form, to check what the update actually saved.
		Plan saved = PlanManager.getPlanByPlanId(params("/plan/getPlanByPlanId.action", "planId", plan.getId()));
		assertEquals("晨读", saved.getName());
		assertEquals(4, saved.getPlanRule().intValue());
		assertEquals("每周一读", saved.getLateDescription());
		assertEquals("sina_wang", saved.getAtSinas());
		List<String> times = new ArrayList<String>();
		for (PlanItem item : saved.getPlanItems()) {
			times.add(DateUtil.toString(item.getOccurTime(), "yyyy-MM-dd HH:mm"));
		}
		// the signed items stay; the unsigned one from today on gives way to the weekly dates
		assertEquals(List.of(TODAY.minusDays(1) + " 12:00", TODAY + " 08:30", TODAY.plusDays(1) + " 12:00",
				TODAY.plusDays(7) + " 08:30"), times);
		// Item 1 is today's new 08:30 item, so the place picked on the map applies to the
		// regenerated items.
		assertEquals(120.149, saved.getPlanItems().get(1).getLongitude(), 0.01);
		assertEquals(30.242, saved.getPlanItems().get(1).getLatitude(), 0.01);

		// The cached result now points at today's new item.
		assertEquals(TODAY + " 08:30", DateUtil.toString(cached().getPlanItem().getOccurTime(), "yyyy-MM-dd HH:mm"));
		Cursor rows = rows();
		assertEquals(4, rows.getCount());
		// Read at the cursor's current position, which is expected to hold the item a week out
		// with reminder code 3.
		assertEquals(TODAY.plusDays(7) + " 08:30", rows.getString(4));
		assertEquals("3", rows.getString(3));
		boolean alarm = false;
		for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Reminder code 3 means a 30-minute lead, so the item at 08:30 a week out must have an
			// alarm at 08:00.
			alarm |= scheduled.triggerAtTime == at(TODAY.plusDays(7), 8, 0);
		}
		assertTrue(alarm);
	}

	private void assertAvailable(String available) {
		Cursor rows = rows();
		// Pausing keeps all three items and changes only their available flag.
		assertEquals(3, rows.getCount());
		for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
			assertEquals(available, rows.getString(5));
		}
		// The stored available string parses to the same Boolean the cached item holds.
		assertEquals(Boolean.valueOf(available), cached().getPlanItem().getAvailable());
	}

	@Test
	public void dragTabLabelsPauseAndResumeThePlan() throws Exception {
		ChallengeActivity first = openToday();
		// Finishing this form and resuming the challenge tab lets the next form start fresh from
		// the same intent.
		first.finish();
		challengeTab.pause().resume();	// the challenge tab again, then the same item
		ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class, first.getIntent()).setup().get();
		challenge.findViewById(R.id.off).performClick();
		runTasks();
		// The off label pauses the plan, and the toast confirms it after the queued task runs.
		assertEquals("计划已暂停", ShadowToast.getTextOfLatestToast());
		assertAvailable("false");
		myPlan.pause().resume();	// the my-plan tab reloads (task 11) once a change is saved
		runTasks();
		GridView grid = (GridView) myPlan.get().findViewById(R.id.calendarGridview);
		// The reloaded calendar marks today's paused item with pauseImage.
		assertTrue(shown(grid.getAdapter().getView(cell(TODAY), null, grid), R.id.pauseImage));

		challenge.findViewById(R.id.on).performClick();
		runTasks();
		assertEquals("计划已启用", ShadowToast.getTextOfLatestToast());
		assertAvailable("true");
	}

	@Test
	public void deleteAsksThenRemovesThePlanEverywhere() throws Exception {
		ChallengeActivity challenge = openToday();
		challenge.findViewById(R.id.deletePlan).performClick();
		// Cancelling the confirmation must queue no task.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MainService.allTask.isEmpty());
		challenge.findViewById(R.id.deletePlan).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runTasks();
		assertTrue(challenge.isFinishing());
		// After deletion every store is empty: the local rows, the cached result, the user's plans
		// and the server's items.
		assertNull(rows());
		assertNull(cached());
		assertTrue(MainService.nowUser.getPlans().isEmpty());
		assertTrue(PlanManager.getPlanItemListByUser(params("/plan/getPlanItemListByUser.action", "userId",
				MainService.nowUser.getId())).isEmpty());
	}

	/** Hands an editor's result to the form as the editor returns it. */
	private static void handBack(ChallengeActivity challenge, int row, String key, Object value, String key2, Object value2) {
		challenge.findViewById(row).performClick();
		// Dates go as two Serializable extras under key and key2; a string goes alone under key,
		// and key2 is ignored.
		Intent data = new Intent();
		if (value instanceof java.util.Date) {
			data.putExtra(key, (java.util.Date) value).putExtra(key2, (java.util.Date) value2);
		} else {
			data.putExtra(key, (String) value);
		}
		// No editor is built: the form receives this data as if the editor it started had returned
		// RESULT_OK.
		shadowOf(challenge).receiveResult(shadowOf(challenge).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	private static java.util.Date noon(LocalDate day) {
		return new java.util.Date(at(day, 12, 0));
	}

	/** Saving refuses what the wizard refuses, and sends nothing. */
	private void assertRefused(ChallengeActivity challenge, int reason) {
		// The form checks its fields before sending, so a refusal shows its toast and leaves the
		// task queue empty.
		challenge.findViewById(R.id.challengeCommit).performClick();
		assertEquals(app.getString(reason), ShadowToast.getTextOfLatestToast());
		assertTrue(MainService.allTask.isEmpty());
	}

	@Test
	public void savingRefusesWhatTheWizardRefuses() throws Exception {
		ChallengeActivity challenge = openToday();
		Spinner repeat = (Spinner) challenge.findViewById(R.id.repeatRule);
		// A start five days after the end is refused first.
		handBack(challenge, R.id.setPlanDate, "startDate", noon(TODAY.plusDays(5)), "endDate", noon(TODAY));
		assertRefused(challenge, R.string.start_after_end);

		LocalDate saturday = TODAY.with(java.time.temporal.TemporalAdjusters.next(java.time.DayOfWeek.SATURDAY));
		handBack(challenge, R.id.setPlanDate, "startDate", noon(saturday), "endDate", noon(saturday.plusDays(1)));
		// Saturday to Sunday holds no work day, so the rule yields no item.
		repeat.setSelection(2);	// work days
		assertRefused(challenge, R.string.none_plan_item);

		repeat.setSelection(1);
		// Returns to the first rule, over 62 days from today through today plus 61.
		handBack(challenge, R.id.setPlanDate, "startDate", noon(TODAY), "endDate", noon(TODAY.plusDays(61)));
		// A blank word is refused before the date count is checked, so whitespace alone counts as
		// no word.
		handBack(challenge, R.id.setChallengeWordLayout, "challengeWordTextView", " ", null, null);
		assertRefused(challenge, R.string.none_challenge_word);
		handBack(challenge, R.id.setChallengeWordLayout, "challengeWordTextView", "加油", null, null);
		// With a word set, the 62 daily dates are too many.
		assertRefused(challenge, R.string.date_too_many);

		handBack(challenge, R.id.setPlanName, "planType", "0", null, null);	// once, and yesterday
		// A once plan dated yesterday lies in the past.
		handBack(challenge, R.id.setPlanDate, "startDate", noon(TODAY.minusDays(1)), "endDate", noon(TODAY.minusDays(1)));
		assertRefused(challenge, R.string.plan_lated_time);
	}

	@Test
	public void aNewPlanScreenDoesNotCarryTheEditedPlansMentions() throws Exception {
		// Mentions handed to the edited form must not reach another form.
		handBack(openToday(), R.id.setChallengeWordLayout, "sinaAtList", "sina_wang", null, null);
		ChallengeActivity fresh = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
		fresh.findViewById(R.id.setChallengeWordLayout).performClick();
		// The fresh form's word editor gets no sinaAts extra.
		assertNull(shadowOf(fresh).getNextStartedActivityForResult().intent.getStringArrayExtra("sinaAts"));
	}

	@Test
	public void placeEditorStopsLocationWhilePaused() {
		assertLocationStopsWhilePaused(Robolectric.buildActivity(SetPlaceActivity.class).setup());
	}

	/** Before any location fix the city field is empty; the picker confirms its first province and city. */
	@Test
	public void cityPickerBeforeAFixConfirmsTheFirstCity() {
		Plan edited = new Plan();
		edited.setPlanCity("北京-北京");
		PlanItem item = new PlanItem();
		item.setLatitude(39.9087);
		item.setLongitude(116.3975);
		SetPlaceActivity place = Robolectric.buildActivity(SetPlaceActivity.class,
				new Intent().putExtra("plan", edited).putExtra("planItem", item)).setup().get();
		EditText city = (EditText) place.findViewById(R.id.selectCity);
		touch(place, city, MotionEvent.ACTION_DOWN, 1, 1);
		// Confirming without changing either spinner gives the first province and city, which is
		// also the city the plan holds.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京-北京", city.getText().toString());
	}
}
