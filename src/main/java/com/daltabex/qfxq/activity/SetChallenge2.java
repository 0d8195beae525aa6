/*
 * Lets the user pick the start date, and for long plans the end date, with one shared set of year,
 * month and day wheels, then turns the range into plan item dates and opens SetChallenge3.
 * selectedDate decides which of startDate and endDate the wheels edit; tapping a date row switches
 * it and moves the wheels to that date. Each wheel change rebuilds the day range for the shown
 * month and writes the new date into the selected Date in place. On next, the range is checked,
 * expanded by DateUtil.getDateItems with the rule from the previous screen, limited to 60 items,
 * and forwarded with all earlier extras.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.util.StringUtil;
import com.daltabex.qfxq.widget.NumericWheelAdapter;
import com.daltabex.qfxq.widget.OnWheelChangedListener;
import com.daltabex.qfxq.widget.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * @功能 设置计划的开始和结束日期
 */
public class SetChallenge2 extends Activity {

	Button backButton;
	Date startDate;
	Date endDate;
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;
	Button nextButton;
	RelativeLayout startDateLayout;// 开始日期的委托
	RelativeLayout endDateLayout; // 结束日期的委托
	TextView startDateTextView;// 开始日期的文本显示
	TextView endDateTextView; // 结束日期的文本显示
	int selectedDate = 0; // the current selected date, 0:start date, 1: end date
	int planType = 0;
	int planRule = 0;
	/**
	 * Comma-separated list built by DateUtil.getDateItems on next; it is split on commas to count
	 * the items.
	 */
	String planItemDates;

	public static SetChallenge2 instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_challenge2);
		// 启用窗口动画
		this.getWindow().setWindowAnimations(R.anim.edit_appear);
		// 获取返回键
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		startDateLayout = (RelativeLayout) findViewById(R.id.startDateLayout);
		endDateLayout = (RelativeLayout) findViewById(R.id.endDateLayout);
		startDateTextView = (TextView) findViewById(R.id.startDate);
		endDateTextView = (TextView) findViewById(R.id.endDate);

		yearWheel = (WheelView) findViewById(R.id.year);
		// Year index is the year minus 2000, so index 0 is 2000 and index 111 is 2111. The
		// handlers below subtract and add 2000 to convert.
		yearWheel.setAdapter(new NumericWheelAdapter(2000, 2111));
		yearWheel.setLabel(getResources().getString(R.string.year));
		monthWheel = (WheelView) findViewById(R.id.month);
		// Month index is the month minus 1, which also matches the 0-based month of
		// java.util.Calendar used in the wheel listener.
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel(getResources().getString(R.string.month));
		monthWheel.setCyclic(true);

		dayWheel = (WheelView) findViewById(R.id.day);
		// Starts at 31 days; setDayWheel narrows it to the shown month once init runs.
		dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		dayWheel.setLabel(getResources().getString(R.string.day));
		dayWheel.setCyclic(true);

		// 设置开始时间委托
		startDateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlights the start row, points the wheels at startDate and dims the end row,
				// so later wheel changes write to startDate.
				startDateLayout.setBackgroundResource(R.drawable.current_bg);
				selectedDate = 0;
				yearWheel.setCurrentItem(DateUtil.getYear(startDate) - 2000);
				monthWheel.setCurrentItem(DateUtil.getMonth(startDate) - 1);
				dayWheel.setCurrentItem(DateUtil.getDay(startDate) - 1);
				endDateLayout.setBackgroundResource(R.drawable.event_bg);
			}
		});

		endDateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				endDateLayout.setBackgroundResource(R.drawable.current_bg);
				selectedDate = 1;
				yearWheel.setCurrentItem(DateUtil.getYear(endDate) - 2000);
				monthWheel.setCurrentItem(DateUtil.getMonth(endDate) - 1);
				dayWheel.setCurrentItem(DateUtil.getDay(endDate) - 1);
				startDateLayout.setBackgroundResource(R.drawable.event_bg);
			}
		});

		nextButton = (Button) findViewById(R.id.nextChallenge);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only long plans check the order: when DateUtil.checkOverLimited(endDate,
				// startDate) is false, the plan is rejected. Once plans skip this check, and their
				// hidden end row leaves endDate at the moment init created it.
				if (planType == 1 && !DateUtil.checkOverLimited(endDate, startDate)) {
					Toast.makeText(SetChallenge2.this,
							getResources().getText(R.string.start_after_end), Toast.LENGTH_SHORT).show();
				} else {
					planItemDates = DateUtil.getDateItems(startDate, endDate, planRule);
					if (StringUtil.isStringEmpty(planItemDates)) {
						Toast.makeText(SetChallenge2.this,
								getResources().getText(R.string.none_plan_item), Toast.LENGTH_SHORT).show();
					} else if (planItemDates.split(",").length > 60) {
						Toast.makeText(SetChallenge2.this,
								getResources().getText(R.string.date_too_many), Toast.LENGTH_SHORT).show();
					} else {
						Intent it = new Intent(SetChallenge2.this, SetChallenge3.class);
						// Forwards every earlier extra and adds both dates as yyyy-MM-dd strings,
						// the format SetChallenge3 parses startDate with.
						it.putExtras(getIntent());
						it.putExtra("planItemDates", planItemDates);
						it.putExtra("startDate", DateUtil.toString(startDate, "yyyy-MM-dd"));
						it.putExtra("endDate", DateUtil.toString(endDate, "yyyy-MM-dd"));
						startActivity(it);
					}
				}
			}
		});

		this.init();
	}

	/**
	 * Both dates start as the current moment, and planType hides the end row for once plans. The
	 * wheels are positioned before the listener is attached, so these first moves cannot trigger
	 * it.
	 */
	public void init() {
		startDate = new Date();
		endDate = new Date();
		startDateTextView.setText(DateUtil.toString(startDate, "yyyy-MM-dd"));
		endDateTextView.setText(DateUtil.toString(endDate, "yyyy-MM-dd"));
		planRule = getIntent().getIntExtra("planRule", 0);
		planType = getIntent().getIntExtra("planType", 0);
		if (planType == 0) {
			endDateLayout.setVisibility(View.GONE);
		} else {
			endDateLayout.setVisibility(View.VISIBLE);
		}
		yearWheel.setCurrentItem(DateUtil.getYear(startDate) - 2000);
		monthWheel.setCurrentItem(DateUtil.getMonth(startDate) - 1);
		dayWheel.setCurrentItem(DateUtil.getDay(startDate) - 1);

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the day range first, so it matches the year and month now shown.
				setDayWheel();
				TextView setDateTextView;
				if (selectedDate == 0) {
					setDateTextView = startDateTextView;
				} else {
					setDateTextView = endDateTextView;
				}
				Date date = (selectedDate == 0 ? startDate : endDate);

				Calendar cal = Calendar.getInstance();
				// Calendar months are 0-based, so the month index is passed as is, while the day
				// index needs +1. The hours and minutes stay those of the current moment. Calendar
				// is lenient by default, so a day past the month's end rolls into the next month,
				// e.g. day 31 with month index 3 (April).
				cal.set(yearWheel.getCurrentItem() + 2000, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
				// After any wheel change the row shows DateUtil.getChineseDateString, not the
				// yyyy-MM-dd text set by init.
				String newDateString = DateUtil.getChineseDateString(cal.getTime());
				setDateTextView.setText(newDateString);
				// Updates the selected Date object in place, so startDate or endDate changes
				// without the field being reassigned.
				date.setTime(cal.getTimeInMillis());
			}
		};

		yearWheel.addChangingListener(wheelListener);
		monthWheel.addChangingListener(wheelListener);
		dayWheel.addChangingListener(wheelListener);

		setDayWheel();
	}

	/**
	 * 根据所选年月设置日的范围
	 */
	private void setDayWheel() {
		// getLastDayOfMonth takes a 1-based month, hence the +1; e.g. month index 1 asks for month
		// 2 of the selected year.
		dayWheel.setAdapter(new NumericWheelAdapter(1,
				DateUtil.getLastDayOfMonth(yearWheel.getCurrentItem() + 2000, monthWheel.getCurrentItem() + 1)));
	}
}
