/*
 * Shows the repeat-option layout with the shared entry window animation; onCreate sets only the
 * layout and the animation, so the declared fields stay unassigned.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class SetRepeatActivity extends Activity {

	RelativeLayout noRepeatLayout;
	RelativeLayout everyDayRepeatLayout;
	RelativeLayout everyWeekRepeatLayout;
	RelativeLayout everyMonthRepeatLayout;
	RelativeLayout workDayRepeatLayout;
	RelativeLayout weeknessRepeatLayout;
	
	ImageButton noRepeatImage;
	ImageButton everyDayRepeatImage;
	ImageButton everyWeekRepeatImage;
	ImageButton everyMonthRepeatImage;
	ImageButton workDayRepeatImage;
	ImageButton weeknessRepeatImage;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		  super.onCreate(savedInstanceState); 
		  setContentView(R.layout.set_repeat); 
		  this.getWindow().setWindowAnimations(R.anim.edit_appear);  
	} 
}
