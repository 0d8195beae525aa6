/*
 * Turns a list of PlanItem objects into rows, each with a status image, the item's time and its
 * plan's name. Tapping a row stores the item in the static MyPlanActivity.planItem, then queues a
 * MainService task that requests the plan by its id from the server.
 */
package com.daltabex.qfxq.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltabex.qfxq.activity.MyPlanActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.util.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanItemAdapter extends BaseAdapter {

	Context context;
	List<PlanItem> planItemList;
	
	public PlanItemAdapter(Context context, List<PlanItem> planItemList) {
		super();
		this.context = context;
		this.planItemList = planItemList;
	}

	@Override
	public int getCount() {
		return planItemList.size();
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
		// Inflates a new row per call without using convertView.
		View view = LayoutInflater.from(context).inflate(R.layout.plan_item_adapter, null);
		
		final PlanItem planItem = planItemList.get(position);
		
		ImageView planItemImage = (ImageView) view.findViewById(R.id.planItemImage);
		// Sign state 0 is pending: a paused icon if the item is unavailable, the pending icon
		// otherwise. State 1 shows success and 2 failure. Any other value leaves the layout's own
		// image.
		switch (planItem.getSignState()) {
			//还没执行
			case 0:
				if (!planItem.getAvailable()) {
					planItemImage.setImageResource(R.drawable.pause_plan);
				} else {
					planItemImage.setImageResource(R.drawable.event_willbe_bg);
				}
				break;
			//执行成功
			case 1:
				planItemImage.setImageResource(R.drawable.event_success_bg);
				break;
			//执行失败
			case 2:
				planItemImage.setImageResource(R.drawable.event_fail_bg);
				break;
		}
		
		TextView planItemTimeTextView = (TextView) view.findViewById(R.id.planItemTimeTextView);
		planItemTimeTextView.setText(DateUtil.getTime(planItem.getOccurTime()));
		
		TextView planNameTextView = (TextView) view.findViewById(R.id.planItemNameTextView);
		planNameTextView.setText(planItem.getPlan().getName());
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the task is queued, so the static field already holds this item when
				// the request is issued.
				MyPlanActivity.planItem = planItem;
				// The base URL comes from the clicked view's resources, and the appended path
				// names the server action.
				String commitServerUrl = v.getResources().getText(R.string.server_url).toString()
						+ "/plan/getPlanByPlanId.action";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("commitServerUrl", commitServerUrl);
				params.put("planId", planItem.getPlan().getId());
				// Task code 12 is handed to MainService.newTask together with the URL and planId.
				XiaoqiangTask getPlanTask = new XiaoqiangTask(12, params);
				MainService.newTask(getPlanTask);
			}
		});
		
		return view;
	}
}
