/*
 * Builds a 24-row day timeline with one row per hour, labelled 00:00 to 23:00. The current hour's
 * row shows a line placed by the current minute. Each available plan item whose time falls in a
 * row's hour is drawn there as a strip with a status mark, its name and time, and a face icon.
 * Tapping a strip opens PlanInfoActivity. For an item with no record that lies within
 * Constants.SIGN_DISTANCE of the stored location, a tap instead queues a sign-in request and shows
 * a progress dialog until MainService.serverOk turns true.
 */
package com.daltabex.qfxq.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltabex.qfxq.activity.PlanInfoActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.util.LocationUtil;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeViewAdapter extends BaseAdapter {
	Context context;
	List<PlanResult> planResultList;
	Location location;
	/**
	 * Progress dialog of the latest sign-in tap, shared by all rows and replaced on each tap.
	 */
	ProgressDialog pd;
	
	public TimeViewAdapter(Context context, List<PlanResult> planResultList, Location location) {
		this.context = context;
		this.planResultList = planResultList;
		this.location = location;
	}
	
	@Override
	public int getCount() {
		// Fixed at 24 regardless of the list size; position is the hour of the day.
		return 24;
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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		
		View view = LayoutInflater.from(context).inflate(R.layout.time_item, null);
		// Created on every call and never attached to the row; it only groups views locally.
		ViewHolder holder = new ViewHolder();
		
		holder.timeTextView = (TextView)view.findViewById(R.id.timeTextView);
		DecimalFormat df = new DecimalFormat("00");
		
		// Two-digit hour label, so position 7 gives "07:00".
		holder.timeTextView.setText(df.format(position) + ":00");
		
		// The current hour and minute are read from two separate Date objects when the row is
		// built.
		int hour = DateUtil.getHour(new Date());
		if (hour == position) {
			int minute = DateUtil.getMinute(new Date());
			holder.timeLine = view.findViewById(R.id.timeLine);
			holder.timeLine.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			// Minutes map linearly onto an 80-pixel span. Minute 45 gives 80*0.75 = 60 as the top
			// margin of the 2-pixel line.
			int topMargin = (int) (80 * (minute/60.0));
			lp.topMargin = topMargin;
			holder.timeLine.setLayoutParams(lp);
		}
		
		RelativeLayout elementPlanLayout = (RelativeLayout) view.findViewById(R.id.elementPlanLayout);
		
		//这个布局参数应用到每一个LinearLayout上
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// With a null list the row holds only the hour label and, for the current hour, the time
		// line.
		if (planResultList == null) {
			return view;
		}
		for (final PlanResult planResult : planResultList) {
			final Plan plan = planResult.getPlan();
			final PlanItem planItem = planResult.getPlanItem();
			
			// Missing items and items marked unavailable are skipped entirely.
			if (planItem == null || !planItem.getAvailable()) {
				continue;
			}
			
			final PlanRecord planRecord = planResult.getPlanRecord();
			
			// Local hour and minute of the occurrence, from the Date getters; the hour is compared
			// with the row position.
			int occurHour = planItem.getOccurTime().getHours();
			int occurMinute = planItem.getOccurTime().getMinutes();
			
			if (occurHour == position) {
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Uses the same minute-to-80 mapping as the time line. The row's single plan
				// layout receives these params, so the last matching item in the list decides the
				// offset for all of them.
				rl.topMargin = (int) (80 * (occurMinute/60.0));
				rl.addRule(RelativeLayout.RIGHT_OF, R.id.timeTextView);
				// Places the plan layout to the right of the hour label, with an 80-pixel left
				// margin.
				rl.leftMargin = 80;
				elementPlanLayout.setLayoutParams(rl);
				
				// Default tap opens the detail screen; the sign-in branch below may replace this
				// listener.
				elementPlanLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(TimeViewAdapter.this.context,PlanInfoActivity.class);
						it.putExtra("plan", plan);
						it.putExtra("planItem", planItem);
						it.putExtra("planRecord", planRecord);
						TimeViewAdapter.this.context.startActivity(it);
					}
				});
				
				//最外层layout
				LinearLayout elementLayout = new LinearLayout(context);
				elementLayout.setOrientation(LinearLayout.HORIZONTAL);
				elementLayout.setBackgroundResource(R.drawable.event_hover_bg);
				//获取背景后设置透明度
				elementLayout.getBackground().setAlpha(200);
				elementLayout.setLayoutParams(ll);
				
				//标识图片
				ImageView markImage = null;
				
				//表情图片
				ImageView faceImage = new ImageView(context);
				
				int markImageDrawableResource;
				int faceResource;
				
				// No record means the item is not yet done: a pending mark and the now_ico face.
				// The face becomes will_ico when a location exists and the item is at or beyond
				// SIGN_DISTANCE; without a location it stays now_ico.
				if (planRecord == null) {
					markImageDrawableResource = R.drawable.event_willbe_bg;
					faceResource = R.drawable.now_ico;
					
					//判断当事件与当前用户位置小于SIGN_DISTANCE时，可以签到
					if (location != null) {
						final double distance = LocationUtil.getDistance(location.getLatitude(), location.getLongitude(), planResult.getPlanItem().getLatitude(), planResult.getPlanItem().getLongitude());
						if (distance < Constants.SIGN_DISTANCE) {
							AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
							alphaAnimation.setDuration(1000);
							alphaAnimation.setRepeatCount(Animation.INFINITE);
							alphaAnimation.setRepeatMode(Animation.REVERSE);
							faceImage.setAnimation(alphaAnimation);
							alphaAnimation.start();
							// Replaces the detail listener, so when in range a tap on the strip
							// signs in instead of opening details.
							elementPlanLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pd = new ProgressDialog(context);
									pd.setMessage(context.getResources().getText(R.string.submit_loading));
									pd.show();
									// Cleared before queuing, so an earlier true value cannot end
									// this wait at once.
									MainService.serverOk = false;
									// Polls the flag every second and dismisses the dialog once it
									// turns true.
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
									params.put("planItemId", planItem.getId());
									params.put("longitude", location.getLongitude()+"");
									params.put("latitude", location.getLatitude()+"");
									// Task code 8 goes to MainService with the item id and the
									// current coordinates as strings.
									XiaoqiangTask signPlanTask = new XiaoqiangTask(8, params);
									MainService.newTask(signPlanTask);
								}
							});
						} else {
							faceResource = R.drawable.will_ico;
						}
					}
				} else {
					// The record's success flag picks both the mark and the face: the success pair
					// or the fail pair.
					if (planRecord.getIsSuccess()) {
						markImageDrawableResource = R.drawable.event_success_bg;
					} else {
						markImageDrawableResource = R.drawable.event_fail_bg;
					}
					faceResource = planRecord.getIsSuccess().booleanValue() ? R.drawable.success_ico:R.drawable.fail_ico;
				}
				
				markImage = new ImageView(context);
				markImage.setBackgroundResource(markImageDrawableResource);
				
				TextView planTextView = new TextView(context);
				String textValue = plan.getName() + " : " + DateUtil.getTime(planItem.getOccurTime());
				planTextView.setText(textValue);
				planTextView.setTextColor(Color.WHITE);
				
				faceImage.setBackgroundResource(faceResource);
				
				LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The mark and the text share this params object, centred vertically with a
				// 10-pixel gap. The face uses its own params with an 80-pixel gap.
				innerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				innerLayoutParams.leftMargin = 10;
				
				LinearLayout.LayoutParams innerLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				innerLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
				innerLayoutParams1.leftMargin = 80;
				
				markImage.setLayoutParams(innerLayoutParams);
				planTextView.setLayoutParams(innerLayoutParams);
				faceImage.setLayoutParams(innerLayoutParams1);
				
				elementLayout.addView(markImage);
				elementLayout.addView(planTextView);
				elementLayout.addView(faceImage);
				// Each matching item adds its own strip to the row's shared plan layout.
				elementPlanLayout.addView(elementLayout);
			}
		}
		return view;
	}
	
	private class ViewHolder {
		TextView timeTextView;
		View timeLine;
	}

}
