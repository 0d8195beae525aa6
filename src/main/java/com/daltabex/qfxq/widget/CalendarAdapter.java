/*
 * Feeds a calendar grid in which each MyPlanItem in the list becomes one cell showing its day
 * number and status icons. A cell is highlighted when its date is today. Its text turns white when
 * its month differs from the month of currentDate. Late, signed and pending or paused icons appear
 * according to the sign states of that day's PlanItems.
 */
package com.daltabex.qfxq.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.model.MyPlanItem;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 日历的适配器
 * 
 *
 */
public class CalendarAdapter extends BaseAdapter {
	
	/**  每日计划集合 */
	List<MyPlanItem> myPlanItemList;
	/** 当前月份 */
	int currentMonth;
	/** 今天 */
	Date today = new Date();
	/** 当前日期 */
	Date currentDate;
	/** 上下文对象 */
	Context context;
	
	public CalendarAdapter(Context context, List<MyPlanItem> myPlanItemList,
			Date 	currentDate) {
		this.context = context;
		this.myPlanItemList = myPlanItemList;
		this.currentDate = currentDate;
	}

	@Override
	public int getCount() {
		currentMonth = DateUtil.getMonth(currentDate);
		return myPlanItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a fresh cell on every call, so no icon visibility carries over from another day;
	 * the loops below only ever turn icons on.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		
		convertView = layoutInflater.inflate(R.layout.calendar_item, null);
		
		MyPlanItem myPlanItem = myPlanItemList.get(position) ;
		
		TextView calendarTextView = (TextView)convertView.findViewById(R.id.calendarTextView);
		
		//迟到
		ImageView lateImage = (ImageView)convertView.findViewById(R.id.lateImage);
		
		//已签到
		ImageView signImage = (ImageView)convertView.findViewById(R.id.signImage);
		
		//未签到，已启用
		ImageView willImage = (ImageView)convertView.findViewById(R.id.willImage);
		
		//未签到，暂停
		ImageView pauseImage = (ImageView) convertView.findViewById(R.id.pauseImage);
		
		calendarTextView.setText(""+DateUtil.getDay(myPlanItem.getCurrentDate()));
		
		//非当月的日期
		if(DateUtil.getMonth(myPlanItem.getCurrentDate()) != DateUtil.getMonth(currentDate)) {
			// Only the month number is compared, not the year.
			calendarTextView.setTextColor(Color.WHITE);
		}
		
		//处理当前日期为日历中的日期
		if(DateUtil.getYear(today) == DateUtil.getYear(myPlanItem.getCurrentDate()) && 
				DateUtil.getMonth(today) == DateUtil.getMonth(myPlanItem.getCurrentDate()) && 
				DateUtil.getDay(today) == DateUtil.getDay(myPlanItem.getCurrentDate())) {
			
			// Today is matched by year, month and day separately, so the time of day in either
			// Date does not matter.
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.today_color));
		}else{
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nomal_color));
		}
		
		//处理某一天迟到的图标显示
		for(PlanItem planItem : myPlanItem.getPlanItemList()) {
			//迟到图标显示  条件   签到状态为迟到
			if(planItem.getSignState() == 2) {
				// Sign state 2 marks late, 1 signed and 0 not yet signed. The three loops are
				// independent, so one cell can show several icons at once.
				lateImage.setVisibility(View.VISIBLE);
				//因为只要有一个计划任务签到迟到的  就应该显示  所以不需要经行下去 此处主要是为了效率
				break ;
			}
		}
		
		//处理某一天已签到的图标显示
		for(PlanItem planItem : myPlanItem.getPlanItemList()) {
			//已签到图标显示  条件   签到状态为签到成功
			if(planItem.getSignState() == 1) {
				signImage.setVisibility(View.VISIBLE);
				//因为只要有一个计划任务签到成功的  就应该显示  所以不需要经行下去 此处主要是为了效率
				break ;
			}
		}
		
		//处理某一天  未签到 是已经启用 还是已经停用 的图标显示
		for(PlanItem planItem : myPlanItem.getPlanItemList()) {
			//按第一个未签到的任务是否启用来显示  已启用  或  暂停  图标
			if(planItem.getSignState() == 0) {
				// Only the first unsigned item decides. For states [1, 0 paused, 0 enabled], the
				// cell shows the signed icon and the pause icon, not the will icon.
				if(planItem.getAvailable()) {
					willImage.setVisibility(View.VISIBLE);
				}else {
					pauseImage.setVisibility(View.VISIBLE);
				}
				break ;
			}
		}
		 
		return convertView;
	}
	
}
