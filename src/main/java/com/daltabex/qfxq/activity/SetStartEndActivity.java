/*
 * Lets the user pick a start date on three wheels, plus an end date when the intent's planType is
 * not 0, and returns both dates to the caller. onCreate wires the views and click handlers, then
 * calls init, which parses the "yyyy-MM-dd" extras into startDate and endDate and positions the
 * wheels. selectedDate (0 for start, 1 for end) decides which Date and label the shared wheel
 * listener updates. Tapping a row switches selectedDate and reloads the wheels from that row's
 * date. The commit button puts both Date objects back into the launching intent and returns
 * RESULT_OK.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.widget.NumericWheelAdapter;
import com.daltabex.qfxq.widget.OnWheelChangedListener;
import com.daltabex.qfxq.widget.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * @Description: 设置 开始结束日期Activity
 */
public class SetStartEndActivity extends Activity {
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;

	RelativeLayout startDateLayout;
	RelativeLayout endDateLayout;
	TextView startDateTextView;
	TextView endDateTextView;

	ImageButton commitButton;
	Date startDate;
	Date endDate;
	/**
	 * 0 sends wheel changes to startDate and its label, 1 sends them to endDate; it starts at 0
	 * because init loads the wheels from startDate.
	 */
	int selectedDate = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_start_end);
		getWindow().setWindowAnimations(R.anim.edit_appear);
		ImageButton backButton = (ImageButton) findViewById(R.id.backChallenge);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		startDateLayout = (RelativeLayout) findViewById(R.id.startDateLayout);
		endDateLayout = (RelativeLayout) findViewById(R.id.endDateLayout);
		startDateTextView = (TextView) findViewById(R.id.startDate);
		endDateTextView = (TextView) findViewById(R.id.endDate);

		yearWheel = (WheelView) findViewById(R.id.year);
		// Items are indexed from 0, so item index = year - 2000: 2012 sits at index 12, and every
		// caller adds or subtracts 2000 to convert.
		yearWheel.setAdapter(new NumericWheelAdapter(2000, 2111));
		yearWheel.setLabel(getResources().getString(R.string.year));
		monthWheel = (WheelView) findViewById(R.id.month);
		// Item index is month - 1, which matches java.util.Calendar's zero-based months, so the
		// listener can pass it to Calendar.set unchanged.
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel(getResources().getString(R.string.month));
		monthWheel.setCyclic(true);
		dayWheel = (WheelView) findViewById(R.id.day);
		// Starts with 31 entries; setDayWheel replaces this adapter so the count follows the
		// chosen year and month.
		dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		dayWheel.setLabel(getResources().getString(R.string.day));
		dayWheel.setCyclic(true);
		startDateLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startDateLayout
						.setBackgroundResource(R.drawable.current_bg);
				// Switches edits to the start row: highlights it, dims the end row and moves the
				// wheels to startDate.
				selectedDate = 0;
				yearWheel
						.setCurrentItem(DateUtil.getYear(startDate) - 2000);
				monthWheel
						.setCurrentItem(DateUtil.getMonth(startDate) - 1);
				dayWheel.setCurrentItem(DateUtil.getDay(startDate) - 1);
				endDateLayout
						.setBackgroundResource(R.drawable.event_bg);
			}
		});

		endDateLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				endDateLayout.setBackgroundResource(R.drawable.current_bg);
				// Same as the start row, but for endDate.
				selectedDate = 1;
				yearWheel
						.setCurrentItem(DateUtil.getYear(endDate) - 2000);
				monthWheel
						.setCurrentItem(DateUtil.getMonth(endDate) - 1);
				dayWheel.setCurrentItem(DateUtil.getDay(endDate) - 1);
				startDateLayout
						.setBackgroundResource(R.drawable.event_bg);
			}
		});

		commitButton = (ImageButton) findViewById(R.id.commitPlanDate);

		commitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = getIntent();
				// The extras go back as the Date objects the wheels changed in place, not as the
				// strings init read.
				it.putExtra("startDate", startDate);
				it.putExtra("endDate", endDate);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		// init needs the wheels and text views assigned above, so it runs last.
		init();
	}

	public void init() {
		final String startString = getIntent().getStringExtra("startDate");
		final String endString = getIntent().getStringExtra("endDate");
		startDate = DateUtil.StringToDate(startString, "yyyy-MM-dd");
		endDate = DateUtil.StringToDate(endString, "yyyy-MM-dd");
		
		startDateTextView.setText(startString);
		endDateTextView.setText(endString);

		// A missing planType counts as 0, which hides the end row so only the start date can be
		// picked.
		int planType = getIntent().getIntExtra("planType", 0);
		if (planType == 0) {
			endDateLayout.setVisibility(View.GONE);
		} else {
			endDateLayout.setVisibility(View.VISIBLE);
		}
		yearWheel.setCurrentItem(DateUtil.getYear(startDate) - 2000);
		monthWheel.setCurrentItem(DateUtil.getMonth(startDate) - 1);
		dayWheel.setCurrentItem(DateUtil.getDay(startDate) - 1);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			// The day wheel is resized first. Example: indices year 12, month 1, day 14 give
			// cal.set(2012, 1, 15), which is February 15 2012 because Calendar months start at 0.
			// The selected Date is changed in place, so the object the commit button returns
			// already holds the new value.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDayWheel();
				TextView setDateTextView = null;
				Date date = null;
				if (selectedDate == 0) {
					setDateTextView = startDateTextView;
				} else {
					setDateTextView = endDateTextView;
				}
				if (selectedDate == 0) {
					date = startDate;
				} else {
					date = endDate;
				}
				Calendar cal = Calendar.getInstance();
				cal.set(yearWheel.getCurrentItem() + 2000, monthWheel
						.getCurrentItem(), dayWheel.getCurrentItem() + 1);
				String newDateString = DateUtil.getChineseDateString(cal
						.getTime());
				setDateTextView.setText(newDateString);
				date.setTime(cal.getTimeInMillis());
			}
		};

		yearWheel.addChangingListener(listener);
		monthWheel.addChangingListener(listener);
		dayWheel.addChangingListener(listener);
		// Sizes the day wheel for the initial start date before the user moves anything.
		setDayWheel();
	}

	/**
	 * Rebuilds the day adapter as 1..getLastDayOfMonth(year, month), with the month passed 1-based
	 * (item index + 1), unlike the zero-based value given to Calendar.
	 */
	private void setDayWheel() {
		dayWheel.setAdapter(new NumericWheelAdapter(1, DateUtil
				.getLastDayOfMonth(yearWheel.getCurrentItem() + 2000,
						monthWheel.getCurrentItem() + 1)));
	}
}
