/*
 * Shows the user's plan items on a month calendar: a week-day header grid, a grid of day cells and
 * a list of the items on the picked day. init requests all of the user's plan items as task 11
 * through MainService, and refresh stores them. setGridViewAdapter then rebuilds the calendar,
 * with getCalendarData grouping the items by day. Month arrows and a year/month wheel dialog move
 * nowDate and rebuild the grid from the items already loaded, without a new request. A task 12
 * result opens ChallengeActivity for the static planItem.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.MyPlanItem;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.widget.CalendarAdapter;
import com.daltabex.qfxq.widget.NumericWheelAdapter;
import com.daltabex.qfxq.widget.PlanItemAdapter;
import com.daltabex.qfxq.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPlanActivity extends Activity implements IXiaoqiangActivity {
	GridView weekGridView;

	List<PlanItem> planItemList = new ArrayList<PlanItem>();
	CalendarAdapter calendarAdapter;
	GridView calendarGridView;
	ListView planItemListView;
	
	WheelView yearWheelView;
	WheelView monthWheelView;
	
	/**
	 * Read when a task 12 result arrives, to build the PlanResult; this class never assigns it.
	 */
	public static PlanItem planItem;

	
	/**
	 * Grid position of the highlighted day cell, or null when none is highlighted. selectDrawable
	 * holds that cell's background from before the highlight, so it can be put back when another
	 * cell is picked.
	 */
	Integer selectItem;
	Drawable selectDrawable;
	
	TextView yearMonthTextView;
	ImageView nextMonthButton;
	ImageView backMonthButton;
	/**
	 * Month shown by the calendar; only its year and month are used once onCreate moves it to the
	 * 1st.
	 */
	Date nowDate = new Date();
	
	/**
	 * One entry per grid cell, in grid order, rebuilt by getCalendarData; the position of a
	 * clicked cell indexes into it.
	 */
	List<MyPlanItem> planItemLists;
	
	/**
	 * While true, the next onResume reloads the plan items; init clears it.
	 */
	public static  boolean refresh = true;
	private ProgressDialog pd;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_plan);
		MainService.newActivity(this);
		// The month steps below keep the day of nowDate; from the 1st, none runs over into the
		// month after (31 March less one month would be early March).
		nowDate.setDate(1);
		
		weekGridView = (GridView) findViewById(R.id.weekGridview);
		weekGridView.setAdapter(new WeekGridAdapter(this));
		backMonthButton = (ImageView) findViewById(R.id.backMonth);
		nextMonthButton = (ImageView) findViewById(R.id.nextMonth);
		yearMonthTextView = (TextView) findViewById(R.id.yearMonthTextView);
		planItemListView = (ListView) findViewById(R.id.planItemListView);
		
		calendarGridView = (GridView) findViewById(R.id.calendarGridview);
		calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MyPlanItem myPlanItem = planItemLists.get(position);
				List<PlanItem> planItemList = myPlanItem.getPlanItemList();
				if(planItemList!=null){
					planItemListView
					.setAdapter(new PlanItemAdapter(MyPlanActivity.this,planItemList));
				}
				// The previous cell gets back its saved background before the new cell is painted.
				// The background is saved only for a different cell, so clicking the same cell
				// again keeps the drawable saved the first time, not the highlight colour.
				if(selectItem!=null){
					calendarGridView.getChildAt(selectItem).setBackgroundDrawable(selectDrawable);
				}			
				
				if(selectItem==null || position!=selectItem){
					selectItem = position;
					selectDrawable = view.getBackground();
				}				
				view.setBackgroundColor(Color.parseColor("#b1dce2ff"));
			}
		});
		
		backMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Date.setMonth takes a 0-based month and rolls over values outside 0 to 11, while
				// DateUtil.getMonth is used here as 1-based. In March getMonth gives 3 and
				// setMonth(1) moves to February; in January setMonth(-1) moves to December of the
				// year before.
				nowDate.setMonth(DateUtil.getMonth(nowDate)-2);
				setGridViewAdapter();
			}
		});
		nextMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the same offsets, getMonth unchanged is the next 0-based month: in December
				// getMonth gives 12, and setMonth(12) moves to January of the next year.
				nowDate.setMonth(DateUtil.getMonth(nowDate));
				setGridViewAdapter();
			}
		});
		
		yearMonthTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View setYearMonthView = LayoutInflater.from(MyPlanActivity.this).inflate(R.layout.set_year_end, null); 

				yearWheelView = (WheelView) setYearMonthView.findViewById(R.id.yearWheel); 					
				// The year wheel covers 2000 to 2111, so its item index is year minus 2000. The
				// month wheel is cyclic, with indexes 0 to 11.
				yearWheelView.setAdapter(new NumericWheelAdapter(2000, 2111)); 
				yearWheelView.setLabel(getResources().getString(R.string.year));
				yearWheelView.setCurrentItem(DateUtil.getYear(nowDate)-2000);
				
				monthWheelView = (WheelView) setYearMonthView.findViewById(R.id.monthWheel); 	
				monthWheelView.setAdapter(new NumericWheelAdapter(1, 12)); 
				monthWheelView.setLabel(getResources().getString(R.string.month));
				monthWheelView.setCyclic(true);
				monthWheelView.setCurrentItem(DateUtil.getMonth(nowDate)-1);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(MyPlanActivity.this);  
		        builder.setView(setYearMonthView)  
		        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  
		          public void onClick(DialogInterface dialog, int which) {  
		          }  
		        }) .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int whichButton) {  
		            	// Date.setYear takes years since 1900, so wheel index 10 gives 2010 and
		            	// setYear(110). The month wheel index already matches Date's 0-based
		            	// month.
		            	nowDate.setYear(yearWheelView.getCurrentItem()+2000-1900);
						nowDate.setMonth(monthWheelView.getCurrentItem());
						setGridViewAdapter();
		            }  
		          }).show();  
			}
		});
		init();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		if(refresh){
			init();
		}
	}
	
	/**
	 * planItemList stays empty until a task 11 result fills it. The item list below is emptied and
	 * the picked cell forgotten because no day is picked in the newly shown month.
	 */
	private void setGridViewAdapter() {
		selectItem = null;
		yearMonthTextView.setText(DateUtil.getChineseDateNoDayString(nowDate));
		// getCalendarData also replaces planItemLists, which the click handler reads, so the grid
		// and that list stay in step.
		calendarAdapter = new CalendarAdapter(this,getCalendarData(DateUtil.getYear(nowDate), DateUtil
				.getMonth(nowDate)),nowDate);
		
		calendarGridView.setAdapter(calendarAdapter);
		planItemListView
		.setAdapter(new PlanItemAdapter(this,new ArrayList<PlanItem>()));
	}
	/**
	 * 取得显示日期
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private List<MyPlanItem> getCalendarData(int year, int month) {
		
		// The grid runs from the first day of the week holding the 1st to the last day of the week
		// holding the month's last day, as DateUtil defines those week ends. It can therefore
		// begin and end with days of the neighbouring months.
		Calendar cal = Calendar.getInstance();

		// 	确定结束日期
		cal.set(Calendar.YEAR, year);
		// Calendar months are 0-based, so the 1-based month parameter is lowered by one.
		cal.set(Calendar.MONTH, month - 1);
		int dateOfMonth = DateUtil.getLastDayOfMonth(year, month);
		cal.set(Calendar.DATE, dateOfMonth);
		Date endDate = cal.getTime();
		endDate = DateUtil.getLastDayOfWeek(endDate);
		//	确定开始日期
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, 1);
		Date startDate =  cal.getTime();
		startDate = DateUtil.getFirstDayOfWeek(startDate);
		//	开始循环（选泽项目在这里进行设置）
		planItemLists = new ArrayList<MyPlanItem>();
		
		// endDate is included, giving one cell per day. Each cell gets the items whose occurTime
		// has the same yyyy-MM-dd as that day; comparing these strings ignores the time of day.
		// Every day scans the whole item list.
		while (startDate.before(endDate) || startDate.compareTo(endDate) == 0) {
			MyPlanItem myPlanItem = new MyPlanItem();			
			List<PlanItem> oneDayPlanItemList = new ArrayList<PlanItem>();
			
			for(PlanItem planItem : planItemList){
				String occurDate = DateUtil.toString(planItem.getOccurTime(), "yyyy-MM-dd");
				if(occurDate.equals(DateUtil.toString(startDate, "yyyy-MM-dd"))){
					oneDayPlanItemList.add(planItem);
				}
			}
			
			myPlanItem.setCurrentDate(startDate);
			myPlanItem.setPlanItemList(oneDayPlanItemList);
			planItemLists.add(myPlanItem);
			
			// 日期加一天
			cal = Calendar.getInstance();
			cal.setTime(startDate);
			cal.add(Calendar.DATE, 1);
			startDate = cal.getTime();
		}
		return planItemLists;
	}
	/**
	 * Requests all plan items of the logged-in user as task 11. serverOk is cleared before the
	 * task is queued, so the polling thread waits for this reply; refresh sets it, and the thread,
	 * checking once a second, then dismisses the dialog.
	 */
	public void init() {
		pd = new ProgressDialog(this);//开启等待框
		pd.setMessage(getResources().getText(R.string.submit_loading));
		pd.show();
		MainService.serverOk = false;
		//开启线程
		new Thread(){
			@Override
			public void run() {
				while (!MainService.serverOk) {

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
				pd.dismiss();// 关闭ProgressDialog
			}
		}.start();
		
		String userId= MainService.nowUser.getId();
		String commitServerUrl = getResources().getText(R.string.server_url).toString()+"/plan/getPlanItemListByUser.action";
		Map map = new HashMap();
		map.put("commitServerUrl", commitServerUrl);
		map.put("userId", userId);
		XiaoqiangTask getPlanItemListTask  = new XiaoqiangTask(11,map);
		MainService.newTask(getPlanItemListTask);
		// Cleared so that onResume does not send the request again, as would happen on the resume
		// that follows onCreate.
		refresh = false;
	}
	public void refresh(Object... params) {
		// Set before the task code is checked, so any result, failed or not, ends the wait started
		// in init.
		MainService.serverOk = true;
		
		if(Integer.parseInt(params[0].toString())==11){
			if(params[1]==null){
				Toast.makeText(this, getResources().getText(R.string.failed),Toast.LENGTH_SHORT).show();
			}else{
				// Replaces the loaded items and rebuilds the shown month from them.
				this.planItemList = (List<PlanItem>)params[1];
				setGridViewAdapter();
			}
		}
		if(Integer.parseInt(params[0].toString())==12){
			if(params[1]==null){
				Toast.makeText(this, getResources().getText(R.string.failed),Toast.LENGTH_SHORT).show();
			}else{
				// Pairs the returned Plan with the static planItem and passes both to
				// ChallengeActivity as the planResult extra.
				Plan plan = (Plan)params[1];
				//开启闯关界面
				PlanResult planResult = new PlanResult();
				planResult.setPlan(plan);
				planResult.setPlanItem(planItem);
				Intent it = new Intent(this,ChallengeActivity.class);
				it.putExtra("planResult", planResult);
				startActivity(it);
			}
		}
		
	}
	/**
	 * Header row of the calendar: the seven day names from Sunday to Saturday, each item being a
	 * string resource id.
	 */
	public class WeekGridAdapter extends BaseAdapter {
		int titles[] = { R.string.Sun, R.string.Mon, R.string.Tue,
				R.string.Wed, R.string.Thu, R.string.Fri, R.string.Sat };

		private Activity activity;

		public WeekGridAdapter(Activity activity) {
			this.activity = activity;
		}

		public int getCount() {
			return titles.length;
		}

		public Object getItem(int position) {
			return titles[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * fill the grid view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is built on every call; convertView is not reused.
			LinearLayout iv = new LinearLayout(activity);
			TextView txtDay = new TextView(activity);
			txtDay.setFocusable(false);
			txtDay.setBackgroundColor(Color.TRANSPARENT);
			iv.setOrientation(LinearLayout.VERTICAL);

			txtDay.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

			int id = (Integer) getItem(position);

			txtDay.setTextSize(16);
			txtDay.setTextColor(Color.WHITE);
			Resources res = MyPlanActivity.this.getResources();
			// Saturday and Sunday get coloured backgrounds with white text; the other days keep a
			// transparent background and black text.
			if (id == R.string.Sat) {
				txtDay.setBackgroundColor(res
						.getColor(R.color.title_text_6));
			} else if (id == R.string.Sun) {
				txtDay.setBackgroundColor(res
						.getColor(R.color.title_text_7));
			} else {
				txtDay.setTextColor(Color.BLACK);
			}
			txtDay.setText(((Integer) getItem(position)).intValue());
			iv.addView(txtDay, lp);
			return iv;
		}

	}

}
