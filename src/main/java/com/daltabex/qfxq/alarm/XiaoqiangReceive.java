/*
 * Handles alarm broadcasts in two modes. Without a planItemId extra, it reads every plan_alarm row
 * and schedules an alarm for each through PlanItemAlarm. With an id, it loads that row and posts a
 * notification showing the plan name and time, unless a check stops it first. Row columns are read
 * by index: 0 is the item id, 2 the name, 3 the awake value, 4 the occur time and 5 a boolean
 * flag.
 */
package com.daltabex.qfxq.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.util.DateUtil;

import java.util.Date;

public class XiaoqiangReceive extends BroadcastReceiver {
    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bl = intent.getExtras();
        System.out.println("xiaoqiang-bl" + bl);
        System.out.println("xiaoqiang-context" + context);
        if (bl == null || bl.getString("planItemId") == null) {
            // No specific item: reschedule alarms for every stored plan item
            Cursor cursor = new MySqlHelper(context, "xiaoqiang", null, 1).select();
            System.out.println("xiaoqiang-planitemCount" + cursor.getCount());
            // select() leaves the cursor on the last row, so it must be rewound here or the loop
            // would only see that row.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PlanItem planItem = new PlanItem();
                planItem.setId(cursor.getString(0));
                // Occur times are stored as text in "yyyy-MM-dd HH:mm" form, and the awake value
                // as decimal text.
                planItem.setOccurTime(DateUtil.parse(cursor.getString(4), "yyyy-MM-dd HH:mm"));
                PlanItemAlarm.setAlarmManager(context, planItem, Integer.parseInt(cursor.getString(3)));
                cursor.moveToNext();
            }
            cursor.close();
            return;
        }
        String planItemId = bl.getString("planItemId");
        MySqlHelper sql = new MySqlHelper(context, "xiaoqiang", null, 1);
        Cursor planItemCursor = sql.selectFromPlanItemId(planItemId);
        // selectFromPlanItemId returns null when nothing matches; otherwise its cursor is already
        // on the last matching row, so the getString calls below can read it directly.
        if (planItemCursor == null || planItemCursor.getCount() == 0) {
            if (planItemCursor != null) {
                planItemCursor.close();
            }
            return;
        }
        // new Boolean(String) is true only for "true" in any letter case; any other text, or null,
        // gives false and ends here without a notification.
        Boolean isMatch = new Boolean(planItemCursor.getString(5));
        if (!isMatch) {
            planItemCursor.close();
            return;
        }
        int awake = Integer.parseInt(planItemCursor.getString(3));
        // An awake value of 0 turns the reminder off for this item.
        if (awake == 0) {
            planItemCursor.close();
            return;
        }
        Date occurTime = DateUtil.parse(planItemCursor.getString(4), "yyyy-MM-dd HH:mm");
        Date now = new Date();
        // Items whose time has already passed are skipped, so a late alarm does not notify.
        if (occurTime.before(now)) {
            planItemCursor.close();
            return;
        }
        String planName = planItemCursor.getString(2);
        planItemCursor.close();
        this.nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification(R.drawable.icon, context.getResources().getString(R.string.app_name), System.currentTimeMillis());
        n.defaults = Notification.DEFAULT_ALL;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent();
        // Tapping the notification opens LogoActivity as a launcher main entry.
        ComponentName comp = new ComponentName("com.daltabex.qfxq.activity", "com.daltabex.qfxq.activity.LogoActivity");
        notificationIntent.setComponent(comp);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        n.setLatestEventInfo(context, planName, DateUtil.toString(occurTime, "yyyy-MM-dd HH:mm"), contentIntent);
        // The notification id is the current alarm counter value, so a later notification posted
        // under the same value replaces this one.
        this.nm.notify(MainService.alarmRequestCode, n);
    }
}
