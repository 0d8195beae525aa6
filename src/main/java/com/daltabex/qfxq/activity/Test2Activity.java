/*
 * Builds a PlanItem that occurs now and has a named Plan, without saving it, and passes it to
 * PlanItemAlarm.setAlarmManager with 0 to try out the notification path.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.os.Bundle;

import com.daltabex.qfxq.alarm.PlanItemAlarm;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;

import java.util.Date;

/**
 * @Description: 消息通知测试
 */
public class Test2Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_web_test);
		PlanItem planItem = new PlanItem();
		planItem.setOccurTime(new Date());
		planItem.setPlan(new Plan());
		planItem.getPlan().setName("计划名称测试消息通知");

		PlanItemAlarm.setAlarmManager(this, planItem, 0);
	}
}
