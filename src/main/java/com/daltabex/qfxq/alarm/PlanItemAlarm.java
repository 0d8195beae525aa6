/*
 * Schedules a wake-up alarm that broadcasts a plan item's id to XiaoqiangReceive, set
 * DisplayUtil.getAwake(awakeMinute) minutes before the item's occur time.
 */
package com.daltabex.qfxq.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.util.DisplayUtil;

import java.util.Calendar;

public class PlanItemAlarm {
    public static void setAlarmManager(Context context, PlanItem planItem, int awakeMinute) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, XiaoqiangReceive.class);
        intent.putExtra("planItemId", planItem.getId());
        // Each call takes the current value of the shared static counter as the request code and
        // then bumps it, so successive alarms get distinct PendingIntents instead of replacing one
        // another.
        PendingIntent pi = PendingIntent.getBroadcast(context, MainService.alarmRequestCode, intent, 0);
        MainService.alarmRequestCode++;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(planItem.getOccurTime());
        calendar.add(Calendar.MINUTE, -DisplayUtil.getAwake(awakeMinute));
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }
}
