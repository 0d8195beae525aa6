/*
 * Adapts a list of PlanResult objects into rows showing each plan's name, scheduled time, repeat
 * rule and place. Tapping a row opens PlanInfoActivity. When a location was supplied, each row's
 * sign icon does one of two things. If the plan's place is within Constants.SIGN_DISTANCE, the
 * icon pulses and a tap queues a sign-in request through MainService. Otherwise a tap shows a
 * toast with the distance. The sign-in path clears the static MainService.serverOk flag, then
 * polls it to decide when to close its progress dialog.
 */
package com.daltabex.qfxq.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltabex.qfxq.activity.PlanInfoActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.util.LocationUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JustDoItemAdapter extends BaseAdapter {
	Context context;
	List<PlanResult> planResultList;
	/**
	 * Position used for the distance check, fixed at construction. When it is null, sign icons get
	 * no animation and no click handler.
	 */
	Location location;
	/**
	 * Holds the progress dialog of the latest sign-in tap; each tap replaces it.
	 */
	private ProgressDialog pd;
	
	public JustDoItemAdapter(Context context, List<PlanResult> planResultList, Location location) {
		this.context = context;
		this.planResultList = planResultList;
		this.location = location;
	}

	@Override
	public int getCount() {
		return planResultList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, and getItemId returns 0. Rows are built from the list
		// directly in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.just_do_item, null);
		
		final PlanResult planResult = planResultList.get(position);
		
		TextView planItemNameTextView = (TextView) view.findViewById(R.id.planNameTextView);
		planItemNameTextView.getPaint().setFakeBoldText(true);
		TextView doTimeTextView = (TextView) view.findViewById(R.id.doTimeTextView);
		doTimeTextView.getPaint().setFakeBoldText(true);
		TextView planTypeTextView = (TextView) view.findViewById(R.id.planTypeTextView);
		TextView planPlaceTextView = (TextView) view.findViewById(R.id.planPlaceTextView);
		ImageView signImageView = (ImageView) view.findViewById(R.id.planDoView);
		
		//plan名字
		planItemNameTextView.setText(planResult.getPlan().getName());
		//计划时间
		doTimeTextView.setText(DateUtil.toString(planResult.getPlanItem().getOccurTime(), "yyyy-MM-dd HH:mm"));
		//计划重复规则
		planTypeTextView.setText(context.getResources().getStringArray(R.array.plan_repeat)[planResult.getPlan().getPlanRule()]);
		//计划地点
		planPlaceTextView.setText(planResult.getPlanItem().getPlaceDes());
		
		
		if (location != null) {
			//判断当事件与当前用户位置小于SIGN_DISTANCE时，可以签到
			final Double distance = LocationUtil.getDistance(location.getLatitude(), location.getLongitude(), planResult.getPlanItem().getLatitude(), planResult.getPlanItem().getLongitude());
			// Distance comes from LocationUtil, using the stored location and the plan item's
			// coordinates. Only a value strictly below SIGN_DISTANCE enables sign-in; an equal or
			// larger value goes to the toast branch.
			if (distance < Constants.SIGN_DISTANCE) {
				// Fades the icon between 10% and full opacity over one second, reversing forever,
				// to mark it as tappable for sign-in.
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
				alphaAnimation.setDuration(1000);
				alphaAnimation.setRepeatCount(Animation.INFINITE);
				alphaAnimation.setRepeatMode(Animation.REVERSE);
				signImageView.setAnimation(alphaAnimation);
				alphaAnimation.start();
				
				signImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pd = new ProgressDialog(context);
						pd.setMessage(context.getResources().getText(R.string.submit_loading));
						pd.show();
						// Cleared before the request is queued, so a true value left over from an
						// earlier request cannot close this dialog at once.
						MainService.serverOk = false;
						// Background thread checks the flag once per second and dismisses the
						// dialog only when the flag turns true; until then it keeps looping.
						new Thread() {
							public void run() {
								while (!MainService.serverOk) {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								}
								pd.dismiss();
							};
						}.start();
						String commitServerUrl = context.getResources().getText(R.string.server_url).toString() + "/plan/signPlan.action";
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("commitServerUrl", commitServerUrl);
						params.put("planItemId", planResult.getPlanItem().getId());
						// Coordinates are sent as strings built by concatenation, so 31.2 becomes
						// "31.2".
						params.put("longitude", location.getLongitude()+"");
						params.put("latitude", location.getLatitude()+"");
						// Code 16 is passed with the URL, item id and coordinates to
						// MainService.newTask. TimeViewAdapter uses code 8 for the same signPlan
						// URL.
						XiaoqiangTask signPlanTask = new XiaoqiangTask(16, params);
						MainService.newTask(signPlanTask);
					}
				});
			} else {
				signImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// distance.intValue() truncates, so 152.9 appears as 152 in the
						// out_distance format.
						Toast.makeText(context, String.format(context.getResources().getText(R.string.out_distance).toString(), distance.intValue()), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
			
		
		
		// A whole-row tap opens the detail screen with the plan, item and record as extras,
		// whether or not a location exists.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(JustDoItemAdapter.this.context,PlanInfoActivity.class);
				it.putExtra("plan", planResult.getPlan());
				it.putExtra("planItem", planResult.getPlanItem());
				it.putExtra("planRecord", planResult.getPlanRecord());
				JustDoItemAdapter.this.context.startActivity(it);
			}
		});
		
		return view;
	}
}
