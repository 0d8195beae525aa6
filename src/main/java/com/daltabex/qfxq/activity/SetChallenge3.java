/*
 * Picks the time of day for the plan with hour and minute wheels, plus a reminder choice from the
 * awake spinner, then opens SetChallenge4. doTime starts as the current moment, and each wheel
 * change rebuilds it as today at the chosen hour and minute. On next, rule 0 plans move doTime
 * onto the start date passed from SetChallenge2 and are refused if DateUtil.checkOverLimited(now,
 * doTime) holds. The result goes on as a yyyy-MM-dd HH:mm string together with all earlier extras.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.widget.NumericWheelAdapter;
import com.daltabex.qfxq.widget.OnWheelChangedListener;
import com.daltabex.qfxq.widget.WheelView;

import java.util.Calendar;
import java.util.Date;

public class SetChallenge3 extends Activity{
	
	Button backButton;
	Date doTime;
	WheelView hourWheel;
	WheelView minuteWheel;
	Button nextButton;
	RelativeLayout setAwakeRelativeLayout;
	TextView doTimeView;
	Spinner awake;
	
	public static SetChallenge3 instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_challenge3);
		// 启用窗口动画
		this.getWindow().setWindowAnimations(R.anim.edit_appear);
		
		
		setAwakeRelativeLayout = (RelativeLayout) findViewById(R.id.setAwakeLayout);
		// The listener reads awake only when the row is clicked, by which point the assignment
		// below has run.
		setAwakeRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				awake.performClick();
			}
		});
		awake = (Spinner) findViewById(R.id.awake);
		ArrayAdapter<CharSequence> awakeAdapterRule = ArrayAdapter.createFromResource(this, R.array.plan_awake,
				android.R.layout.simple_spinner_item);
		awakeAdapterRule.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		awake.setAdapter(awakeAdapterRule);
		// Preselects the second entry of R.array.plan_awake; the chosen position is forwarded as
		// awake.
		awake.setSelection(1);
		
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		hourWheel = (WheelView) findViewById(R.id.hour);
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel(getResources().getString(R.string.hour));
		hourWheel.setCyclic(true);
		minuteWheel = (WheelView) findViewById(R.id.minute);
		// Formats minutes to two digits, so 5 shows as 05.
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minuteWheel.setLabel(getResources().getString(R.string.minute));
		minuteWheel.setCyclic(true);
		
		doTimeView = (TextView) findViewById(R.id.doTimeTextView);

		nextButton = (Button)findViewById(R.id.nextChallenge);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int planRule = getIntent().getIntExtra("planRule", 0);
				if(planRule == 0){//只有第一条规则需要检测时间是否已过
					Date startDate = DateUtil.StringToDate(getIntent().getStringExtra("startDate"), "yyyy-MM-dd");
					doTime.setDate(1);// from the 1st, setMonth cannot run over into the month after
					// getYear and setYear both use the year minus 1900, so the value copies
					// straight across. As a worked case, a doTime on the 31st moved to a 30-day
					// month without the earlier setDate(1) would become the 1st of the following
					// month.
					doTime.setYear(startDate.getYear());
					doTime.setMonth(startDate.getMonth());
					doTime.setDate(startDate.getDate());
					// On failure the toast is shown and return keeps this screen open. Either way,
					// doTime keeps the date it was moved to.
					if(DateUtil.checkOverLimited(new Date(), doTime)){
						Toast.makeText(SetChallenge3.this,
								getResources().getText(R.string.plan_lated_time), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Intent it = new Intent(SetChallenge3.this, SetChallenge4.class);
				it.putExtras(getIntent());
				// For rules other than 0, the date part is the day doTime was last built, not
				// startDate.
				it.putExtra("doTime", DateUtil.toString(doTime, "yyyy-MM-dd HH:mm"));
				it.putExtra("awake", awake.getSelectedItemPosition());
				startActivity(it);			}
		});
		
		this.init();
	}
	
	public void init(){
		doTime  = new Date();
		// The wheels are positioned before the listeners are attached, so setup does not rebuild
		// doTime.
		doTimeView.setText(DateUtil.getTime(doTime));
		hourWheel.setCurrentItem(DateUtil.getHour(doTime));
		minuteWheel.setCurrentItem(DateUtil.getMinute(doTime));
		
		// 两个滑动选择器事件
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
		        // getInstance starts from now, so the date, seconds and milliseconds are today's.
		        // doTime is replaced with a new object, dropping any date the next button moved
		        // onto it.
		        Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
				cal.set(Calendar.MINUTE, minuteWheel.getCurrentItem());
				doTime = cal.getTime();
				//显示横向时间
				doTimeView.setText(DateUtil.getTime(doTime));
			}
		};
		hourWheel.addChangingListener(wheelListener);
		minuteWheel.addChangingListener(wheelListener);
	}

	
}
