/*
 * Edits a plan's name and its type, 0 for a one-time plan and 1 for a long-term one, then returns
 * both on the launching intent with RESULT_OK. Tapping either row calls setOnceOrLong, which sets
 * planType and shows only that row's check image; init shows the image that matches the incoming
 * type.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SetPlanNameActivity extends Activity {
    
	RelativeLayout oncePlanRelativeLayout;
    RelativeLayout longPlanRelativeLayout;
    ImageView longPlanImage;
    ImageView oncePlanImage;
    EditText planNameEditText;
    ImageButton commitPlanName;
    
    /**
     * 0 means one-time and 1 means long-term; only these two values change which image is shown.
     */
    int planType = 0; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_plan_name);
		this.getWindow().setWindowAnimations(R.anim.edit_appear);
		commitPlanName = (ImageButton)findViewById(R.id.commitPlanName);
		 ImageButton backButton = (ImageButton)findViewById(R.id.backChallenge);
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		
		oncePlanRelativeLayout = (RelativeLayout)findViewById(R.id.oncePlanRelativeLayout);
		longPlanRelativeLayout = (RelativeLayout)findViewById(R.id.longPlanRelativeLayout);
		
		oncePlanImage = (ImageView)findViewById(R.id.oncePlanImage);
		longPlanImage = (ImageView)findViewById(R.id.longPlanImage);
		planNameEditText = (EditText)findViewById(R.id.planNameEditText);
		
		String planName = getIntent().getStringExtra("planName");
		planNameEditText.setText(planName);
		// Defaults to 0 when the caller passes no type.
		planType = getIntent().getIntExtra("planType", 0);
		
		commitPlanName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// The type goes back as its decimal string, so 1 is returned as "1".
				intent.putExtra("planType", planType+"");
				intent.putExtra("planName", planNameEditText.getText().toString());
				SetPlanNameActivity.this.setResult(RESULT_OK, intent);
				SetPlanNameActivity.this.finish();
			}
		});
		oncePlanRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setOnceOrLong(oncePlanRelativeLayout);
			}
		});
		longPlanRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setOnceOrLong(longPlanRelativeLayout);
			}
		});
		
		// Must run after planType is read so the check image matches the incoming type.
		init();
	}
	
	/**
	 * Compares by reference, so any layout other than the two rows is ignored.
	 */
	private void setOnceOrLong(RelativeLayout selectRelativeLayout){
		if(selectRelativeLayout==oncePlanRelativeLayout){
			planType = 0;
			oncePlanImage.setVisibility(View.VISIBLE);
			longPlanImage.setVisibility(View.GONE);
		}else if(selectRelativeLayout==longPlanRelativeLayout){
		    	planType = 1;
				oncePlanImage.setVisibility(View.GONE);
				longPlanImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any type other than 0 or 1 leaves both images as the layout defines them.
	 */
	private void init(){
		if(planType == 0){
			oncePlanImage.setVisibility(View.VISIBLE);
			longPlanImage.setVisibility(View.GONE);
			
		}else if(planType==1){
			oncePlanImage.setVisibility(View.GONE);
			longPlanImage.setVisibility(View.VISIBLE);
		}
	}
}
