/*
 * Robolectric tests of plan reminders: the alarms set after login or boot, and the notification
 * XiaoqiangReceive posts when one fires. Plans come from PlanManager through newPlan, or rows go
 * straight into plan_alarm through row, which needs no login. Alarms and notifications are read
 * from the shadowed system services, and receive calls the receiver directly with a planItemId
 * extra. The reminder codes seen here map to lead times: 0 fires at the item's time, 1 five
 * minutes early and 2 fifteen minutes early.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.daltabex.qfxq.activity.HomeActivity;
import com.daltabex.qfxq.activity.LoginActivity;
import com.daltabex.qfxq.activity.LogoActivity;
import com.daltabex.qfxq.activity.MainTabActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.alarm.XiaoqiangReceive;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.PlanManager;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTestSupport {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Setup: a plan of the logged-in user at 07:30 on the given dates, through PlanManager. */
	private Plan newPlan(String name, int awake, String dates) {
		// Every item occurs at 07:30 on its date, and the awake code picks the reminder lead.
		return ((PlanResult) PlanManager.newPlan(params("/plan/newPlan.action", "userId", MainService.nowUser.getId(),
				"planName", name, "planRule", 1, "signTime", day(1) + " 07:30", "awake", awake, "planItemDates", dates))).getPlan();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void receive(String planItemId) {
		new XiaoqiangReceive().onReceive(app, new Intent(app, XiaoqiangReceive.class).putExtra("planItemId", planItemId));
	}

	@Test
	public void loginSetsAlarmsAndDueItemNotifies() throws Exception {
		logIn(R.id.qqLoginButton);
		// Code 2 gives a 15-minute lead.
		Plan running = newPlan("晨跑", 2, day(-1) + "," + day(1) + "," + day(2));	// yesterday's item is past
		PlanManager.signPlan(params("/plan/signPlan.action", "planItemId", running.getPlanItems().get(1).getId()));
		String paused = newPlan("夜读", 1, day(1) + "," + day(2)).getId();
		// Pauses the whole second plan, with batch true and state false.
		PlanManager.runPause(params("/plan/changePlanState.action", "id", paused, "batch", true, "state", false));

		// logs in again with the saved token (task 20); the home tab queues task 22
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		runTasks();
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		Intent home = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tabs.getString(R.string.home))).getContentAsIntent();
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		runTasks();

		// Of the five items, only three get a local row and an alarm.
		assertEquals(3, new MySqlHelper(app, "xiaoqiang", null, 1).select().getCount());
		assertEquals(3, alarms().size());
		Map<String, PlanItem> items = new HashMap<String, PlanItem>();
		for (PlanItem item : MainService.nowUser.getPlanItems()) {
			items.put(item.getId(), item);
		}
		ScheduledAlarm due = null;
		String pausedItem = null;
		for (ScheduledAlarm alarm : alarms()) {
			// Each alarm's PendingIntent carries the planItemId, which maps it back to its item.
			PlanItem item = items.get(shadowOf(alarm.operation).getSavedIntent().getStringExtra("planItemId"));
			boolean morning = item.getPlan().getName().equals("晨跑");
			// Worked example: an item at 07:30 with code 2 fires at 07:15, and one with code 1
			// fires at 07:25.
			assertEquals(item.getOccurTime().getTime() - (morning ? 15 : 5) * 60000L, alarm.triggerAtTime);
			if (morning) {
				due = alarm;
			} else {
				pausedItem = item.getId();
			}
		}
		// Fires the morning plan's alarm; idling the looper lets the receiver run.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(due);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("晨跑", shadowOf(n).getContentTitle());
		// The text is the item's occurrence time in yyyy-MM-dd HH:mm form.
		assertEquals(day(2) + " 07:30", shadowOf(n).getContentText());
		assertEquals(LogoActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The paused plan's item still has an alarm, but receiving it posts nothing.
		receive(pausedItem);
		assertTrue(notifications().isEmpty());
	}

	/** Setup: a plan_alarm row as the app writes it. */
	private void row(String planItemId, String awake, String occurTime) {
		Hashtable<String, String> row = new Hashtable<String, String>();
		// The values follow XIAOQIANG_COLUMN order: index 3 is the reminder code, 4 the occurrence
		// time and 5 the available flag.
		String[] values = { planItemId, "1", "晨跑", awake, occurTime, "true" };
		for (int i = 0; i < values.length; i++) {
			row.put(Constants.XIAOQIANG_COLUMN[i], values[i]);
		}
		new MySqlHelper(app, "xiaoqiang", null, 1).insert(row, "plan_alarm");
	}

	@Test
	public void noNotificationWithoutRowReminderOrTimeLeft() {
		// Row 1 has code 0, row 2 lies in the past, and id 3 has no row, giving one case per
		// reason.
		row("1", "0", day(1) + " 07:30");
		row("2", "2", "2000-01-01 07:30");
		receive("1");
		receive("2");
		receive("3");
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void bootSetsTheAlarmsOfEveryRowAgain() {
		row("1", "2", day(1) + " 07:30");
		row("2", "0", day(2) + " 08:00");
		// The boot broadcast resets an alarm for every row, including the one with code 0.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, alarms().size());
		// 07:30 less code 2's 15 minutes gives 07:15, while code 0 keeps 08:00.
		assertEquals(DateUtil.parse(day(1) + " 07:15", "yyyy-MM-dd HH:mm").getTime(), alarms().get(0).triggerAtTime);
		assertEquals(DateUtil.parse(day(2) + " 08:00", "yyyy-MM-dd HH:mm").getTime(), alarms().get(1).triggerAtTime);
	}
}
