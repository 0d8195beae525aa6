/*
 * Lets the user pick a time of day on hour and minute wheels and returns it as a Date. init parses
 * the incoming "HH:mm:ss" string, positions both wheels and the label, and then registers one
 * listener on both wheels. That listener rebuilds doTime from the wheel positions on every change.
 * Commit sends doTime back with RESULT_OK.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.widget.NumericWheelAdapter;
import com.daltabex.qfxq.widget.OnWheelChangedListener;
import com.daltabex.qfxq.widget.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 设置做任务时间界面
 */
public class SetDoTimeActivity extends Activity{
	WheelView hourWheel;
	WheelView minuteWheel;
	TextView doTimeView;
	Date doTime;
	ImageButton commitDoTimeButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_do_time);
		getWindow().setWindowAnimations(R.anim.edit_appear);
		
		ImageButton backButton = (ImageButton) findViewById(R.id.backChallenge);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SetDoTimeActivity.this.finish();
			}
    	});
		
		hourWheel=(WheelView) findViewById(R.id.hour);
		// Because the range starts at 0, each item index equals its hour. init relies on this when
		// it passes the hour straight to setCurrentItem.
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel(getResources().getString(R.string.hour));
		hourWheel.setCyclic(true);
		
		minuteWheel=(WheelView) findViewById(R.id.minute);
		// "%02d" pads the labels, so minute 5 shows as "05". The index still equals the minute.
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
		minuteWheel.setLabel(getResources().getString(R.string.minute));
		minuteWheel.setCyclic(true);
		
		doTimeView=(TextView) findViewById(R.id.doTimeTextView);
		
		commitDoTimeButton=(ImageButton) findViewById(R.id.commitDoTime);
		commitDoTimeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = getIntent();  
				
				// Sends a Date object, not the string this screen received. The caller must read
				// it back as a Serializable.
				it.putExtra("doTime", doTime);
				setResult(RESULT_OK, it);
				SetDoTimeActivity.this.finish();
			}
			
		});
		init();
	}
	
	public void init(){
		String oldTime=getIntent().getStringExtra("doTime");
		// For example, "07:30:00" gives hour 7 and minute 30 for the wheels.
		doTime=DateUtil.StringToDate(oldTime, "HH:mm:ss");
		doTimeView.setText(DateUtil.getTime(doTime));
		hourWheel.setCurrentItem(DateUtil.getHour(doTime));
		minuteWheel.setCurrentItem(DateUtil.getMinute(doTime));
		// The listener is registered only after the wheels are positioned, so the initial
		// setCurrentItem calls run before any listener exists.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Takes today's date and the current seconds, replacing only the hour and minute.
				// With the wheels at 7 and 5, doTime becomes today at 07:05.
				Calendar cal=Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
				cal.set(Calendar.MINUTE, minuteWheel.getCurrentItem());
				doTime=cal.getTime();
				doTimeView.setText(DateUtil.getTime(doTime));
			}
		};
		hourWheel.addChangingListener(wheelListener);
		minuteWheel.addChangingListener(wheelListener);
	}

}
