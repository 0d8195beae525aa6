/*
 * Shows the details of one plan, taken from the launching Intent's serialized extras "plan",
 * "planItem" and the optional "planRecord". onCreate binds the views and registers the activity
 * with MainService. onResume then calls init, which re-reads the extras and fills every text view.
 * For repeating plans init also queues task type 6 with MainService, and its result comes back
 * later through refresh, where the first value is the task type and the second is the result or
 * null.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.RecordCount;
import com.daltabex.qfxq.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看计划详细
 *
 */
public class PlanInfoActivity extends Activity implements IXiaoqiangActivity {


	ImageView backButton;
	
	TextView planNameTextView;
	TextView planCreatTimeTextView;
	TextView doPlanTimeTextView;
	TextView planRuleTextView;
	TextView planPlaceDesTextView;
	TextView sinaAtTextView;
	TextView qqAtTextView;
	TextView lateDesTextView;
	TextView planRecordTextView;
	TextView recordCountTextView;
	
	PlanItem planItem;
	Plan plan;
	PlanRecord planRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.plan_info);
		planNameTextView = (TextView)this.findViewById(R.id.planNameTextView);
		planCreatTimeTextView = (TextView)this.findViewById(R.id.planCreatTimeTextView);
		doPlanTimeTextView = (TextView)this.findViewById(R.id.doPlanTimeTextView);
		planRuleTextView = (TextView)this.findViewById(R.id.planRuleTextView);
		planPlaceDesTextView = (TextView)this.findViewById(R.id.planPlaceDesTextView);
		sinaAtTextView = (TextView)this.findViewById(R.id.sinaAtTextView);
		qqAtTextView = (TextView)this.findViewById(R.id.qqAtTextView);
		lateDesTextView = (TextView)this.findViewById(R.id.lateDesTextView);
		planRecordTextView = (TextView)this.findViewById(R.id.planRecordTextView);
		recordCountTextView = (TextView)this.findViewById(R.id.recordCountTextView);
		
		
		backButton = (ImageView)this.findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Registering here is what lets MainService hand queued task results back to this
		// activity's refresh.
		MainService.newActivity(this);
	}

	@Override
	protected void onResume() {	
		// Because init runs on every resume rather than once in onCreate, the views are refilled
		// each time the screen returns, and a repeating plan re-queues its count request each
		// time.
		init();
		super.onResume();
	}
	
	@Override 
	public void init(){
		plan = (Plan)this.getIntent().getSerializableExtra("plan");
		planItem = (PlanItem)this.getIntent().getSerializableExtra("planItem");
		planRecord = (PlanRecord)this.getIntent().getSerializableExtra("planRecord");
		
		planNameTextView.setText(plan.getName());
		planCreatTimeTextView.setText(getResources().getString(R.string.plan_creat_time)+DateUtil.toString(plan.getCreateAt(),"yyyy-MM-dd HH:mm"));
		// Rule 0 shows a single date-time from the plan item. Any other rule shows the plan's
		// start and end dates joined by "---", followed by the item's time of day.
		if (plan.getPlanRule() == 0){
			doPlanTimeTextView.setText(getResources().getString(R.string.do_time_text)+DateUtil.toString(planItem.getOccurTime(),"yyyy-MM-dd HH:mm"));
		} else {
			doPlanTimeTextView.setText(DateUtil.toString(plan.getStartDate(),"yyyy-MM-dd")+"---"+DateUtil.toString(plan.getEndDate(),"yyyy-MM-dd")+"   "+DateUtil.getTime(planItem.getOccurTime()));
			// The count request is only made for repeating plans. The reply arrives asynchronously
			// in refresh with task type 6.
			String commitServerUrl = getResources().getText(R.string.server_url).toString()+"/plan/getPlanRecordCount.action";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("commitServerUrl",commitServerUrl);
			params.put("planId",plan.getId());
			XiaoqiangTask challengeTask = new XiaoqiangTask(6,params);
			MainService.newTask(challengeTask);
		}
		String[] rules = getResources().getStringArray(R.array.plan_repeat);
		// planRule indexes the plan_repeat array directly, so every rule value must be a valid
		// index into it, and rule 0 maps to the first entry.
		planRuleTextView.setText(rules[plan.getPlanRule()]);	
		planPlaceDesTextView.setText(getResources().getString(R.string.plan_place_des)+planItem.getPlaceDes());
		sinaAtTextView.setText(getResources().getString(R.string.sina_ats)+plan.getAtSinas());
		qqAtTextView.setText(getResources().getString(R.string.qq_ats)+plan.getAtQqs());
		lateDesTextView.setText(getResources().getString(R.string.late_des_text)+plan.getLateDescription());
		
		// The record line is only made visible when a planRecord extra was passed. getIsSuccess
		// picks the on-time sign-in label or the late label.
		if (planRecord != null){
			planRecordTextView.setVisibility(View.VISIBLE);
			planRecordTextView.setText(DateUtil.getTime(planRecord.getHappenTime())+"   "+ (planRecord.getIsSuccess() ? "成功签到" : "迟到"));
		}
	}
	
	@Override
	public void refresh(Object... values) {
		
		// values[0] is parsed from its string form, so it may arrive as either an Integer or a
		// String. A null values[1] means the request failed and only a toast is shown.
		if (Integer.parseInt(values[0].toString()) == 6){
			if (values[1] == null)
				Toast.makeText(PlanInfoActivity.this, getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			else {
				// The type 6 result is cast to RecordCount, and the line reads as counts of
				// sign-ins, late arrivals and still-to-do occurrences.
				RecordCount recordCount =  (RecordCount) values[1];
				recordCountTextView.setVisibility(View.VISIBLE);
				recordCountTextView.setText("签到："+recordCount.getSuccess()+"次  迟到  "+recordCount.getLate()+"次  待执行  "+recordCount.getTodo()+"次");
				
			}
		}
	}

}
