/*
 * Lists a user's plan records as rows. Each row shows a date header only for the first record of
 * its day, plus a success or fail icon, the plan name, and a button whose image depends on the
 * plan's rule. Pressing the button stores the record in HomeActivity and queues a server request
 * for that record's result through MainService. Tapping the row opens PlanInfoActivity with the
 * record and its matching Plan and PlanItem from MainService.nowUser.
 */
package com.daltabex.qfxq.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltabex.qfxq.activity.HomeActivity;
import com.daltabex.qfxq.activity.PlanInfoActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.util.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryRecordAdapter extends BaseAdapter {

	/** 定义历史计划的集合 */
	List<PlanRecord> planRecordList;
	/** 上下文对象 */
	Context context;

	public HistoryRecordAdapter(Context context, List<PlanRecord> planRecordList) {
		this.context = context;
		this.planRecordList = planRecordList;
	}

	@Override
	public int getCount() {
		return planRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		// Each call inflates a new row, so every visibility, image and listener below is set
		// afresh.
		convertView = layoutInflater.inflate(R.layout.record_item, null);

		final PlanRecord planRecord = planRecordList.get(position);

		ViewHolder viewHolder = new ViewHolder();

		viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);

		viewHolder.dateLineView = convertView.findViewById(R.id.dateLineView);

		viewHolder.stateRecord = (ImageView) convertView.findViewById(R.id.stateRecord);

		viewHolder.planNameTextView = (TextView) convertView.findViewById(R.id.recordNameTextView);

		viewHolder.operatePlanButton = (ImageButton) convertView.findViewById(R.id.operatePlanButton);

		// 如果是某一天的第一个 那么需要显示  日期  和  线条   否则不现实
		if (planRecord.isFirstInDay()) {
			viewHolder.dateTextView.setText(DateUtil.toString(planRecord.getHappenTime(), "yyyy-MM-dd"));
			viewHolder.dateTextView.setVisibility(View.VISIBLE);
			viewHolder.dateLineView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.dateTextView.setVisibility(View.GONE);
			viewHolder.dateLineView.setVisibility(View.GONE);
		}

		// 根据计划是否成功显示对应的图标
		if (planRecord.getIsSuccess()) {
			viewHolder.stateRecord.setBackgroundResource(R.drawable.success_ico);
		} else {
			viewHolder.stateRecord.setBackgroundResource(R.drawable.fail_ico);
		}

		// 设置计划的名称
		viewHolder.planNameTextView.setText(planRecord.getPlan().getName());

		// 如果是 0 循环计划 那么就是 再来一次
		if (planRecord.getPlan().getPlanRule() == 0) {
			viewHolder.operatePlanButton.setBackgroundResource(R.drawable.onemoretime_button);
		} else {
			viewHolder.operatePlanButton.setBackgroundResource(R.drawable.adjustplan_button);
		}

		// 循环再来一次和微调计划的按钮点击动作
		viewHolder.operatePlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// This is a static field, so the record is visible app-wide after the tap; it is
				// set before the task is queued.
				HomeActivity.planRecord = planRecord;

				// The endpoint is the server_url string resource plus a fixed path, rebuilt on
				// each tap.
				String commitServerUrl = view.getResources().getText(R.string.server_url).toString() + "/plan/getPlanResultByPlanRecordId.action";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("commitServerUrl", commitServerUrl);
				map.put("planRecordId", planRecord.getId());
				// The map carries the URL and the record id under the keys commitServerUrl and
				// planRecordId; the task is handed to MainService rather than run here.
				XiaoqiangTask getPlanTask = new XiaoqiangTask(15, map);
				MainService.newTask(getPlanTask);
			}
		});

		viewHolder.recordItemLine = (RelativeLayout) convertView.findViewById(R.id.recordItemLine);

		// Both lookups run when the row is bound, not when it is tapped. The extras therefore hold
		// whatever nowUser's lists contained at bind time, or null when no id matched.
		final Plan plan = getPlanByPlanRecordId(planRecord);
		final PlanItem planItem = getPlanItemByPlanRecordId(planRecord);

		viewHolder.recordItemLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, PlanInfoActivity.class);
				it.putExtra("plan", plan);
				it.putExtra("planItem", planItem);
				it.putExtra("planRecord", planRecord);
				context.startActivity(it);
			}
		});

		return convertView;
	}

	/**
	 * 在当前用户的计划中查找该记录对应的计划
	 * 
	 * @param planRecord
	 * @return 找不到时返回 null
	 */
	private Plan getPlanByPlanRecordId(PlanRecord planRecord) {
		// A linear search that compares ids with equals. The record's plan id must be non-null or
		// this throws NullPointerException, and the first match wins if ids repeat.
		for (Plan p : MainService.nowUser.getPlans()) {
			if (planRecord.getPlan().getId().equals(p.getId())) {
				return p;
			}
		}
		return null;
	}

	/**
	 * 在当前用户的计划任务中查找该记录对应的计划任务
	 * 
	 * @param planRecord
	 * @return 找不到时返回 null
	 */
	private PlanItem getPlanItemByPlanRecordId(PlanRecord planRecord) {
		// The same search over nowUser's plan items, keyed by the record's plan item id.
		for (PlanItem planItem : MainService.nowUser.getPlanItems()) {
			if (planRecord.getPlanItem().getId().equals(planItem.getId())) {
				return planItem;
			}
		}
		return null;
	}

	/**
	 * 内部类,ViewHolder
	 * 
	 *
	 */
	private class ViewHolder {

		/** 显示计划的日期 */
		TextView dateTextView;

		/** 计划日期后面跟的线条 */
		View dateLineView;

		/** 计划完成的图标 */
		ImageView stateRecord;

		/** 计划的名称 */
		TextView planNameTextView;

		/** 操作的按钮 */
		ImageButton operatePlanButton;

		/** 整条记录的布局 */
		RelativeLayout recordItemLine;

	}

}
