/*
 * Collects the first part of a new plan (its name, whether it is a once or long plan, and a repeat
 * rule), then opens SetChallenge2. Values in the launching Intent prefill the name and the plan
 * type. Every incoming extra is forwarded, with planName, planType and planRule added on top.
 * planType is 0 for a once plan and 1 for a long plan. Choosing once hides the repeat row and
 * resets the rule to position 0.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.util.StringUtil;

public class SetChallenge1 extends Activity {

	Button toulanButton;
	Button nextButton;
	Spinner repeatRule;
	RelativeLayout setRepeatLayout;
	RelativeLayout oncePlanRelativeLayout;
	RelativeLayout longPlanRelativeLayout;
	ImageView oncePlanImage;
	ImageView longPlanImage;
	EditText planNameEditText;
	/**
	 * 0 for a once plan and 1 for a long plan, as setOnceOrLong assigns it; it is sent to the next
	 * screen as planType.
	 */
	int planType = 0;
	int planClass = 1;

	/**
	 * Overwritten on each onCreate, so it refers to the most recently created screen of this type.
	 */
	public static SetChallenge1 instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_challenge1);
		// 启用窗口动画
		this.getWindow().setWindowAnimations(R.anim.edit_appear);

		planClass = getIntent().getIntExtra("planClass", 1);
		toulanButton = (Button) findViewById(R.id.back);
		toulanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextButton = (Button) findViewById(R.id.nextChallenge);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name stops here with a toast; StringUtil.isStringEmpty decides what
				// counts as empty.
				String planName = planNameEditText.getText().toString();
				if (StringUtil.isStringEmpty(planName)) {
					Toast.makeText(SetChallenge1.this,
							getResources().getText(R.string.plan_name_none), Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(SetChallenge1.this, SetChallenge2.class);
					// Copies every extra of the Intent that opened this screen, such as planClass.
					// The putExtra calls after it overwrite any same-named keys, so the values
					// edited here win.
					it.putExtras(getIntent());
					it.putExtra("planType", planType);
					it.putExtra("planName", planName);
					// The rule is passed as the spinner position within R.array.plan_repeat, not
					// as the item text.
					int planRule = repeatRule.getSelectedItemPosition();
					it.putExtra("planRule", planRule);
					startActivity(it);
				}
			}
		});

		repeatRule = (Spinner) findViewById(R.id.repeatRule);
		ArrayAdapter<CharSequence> adapterRule = ArrayAdapter.createFromResource(this, R.array.plan_repeat,
				android.R.layout.simple_spinner_item);
		adapterRule.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeatRule.setAdapter(adapterRule);

		setRepeatLayout = (RelativeLayout) findViewById(R.id.setRepeatLayout);
		setRepeatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lets a tap anywhere on the row open the spinner's dropdown.
				repeatRule.performClick();
			}
		});

		oncePlanRelativeLayout = (RelativeLayout) findViewById(R.id.oncePlanRelativeLayout);
		longPlanRelativeLayout = (RelativeLayout) findViewById(R.id.longPlanRelativeLayout);
		oncePlanImage = (ImageView) findViewById(R.id.oncePlanImage);
		longPlanImage = (ImageView) findViewById(R.id.longPlanImage);
		planNameEditText = (EditText) findViewById(R.id.planNameEditText);

		// Prefills from the launching Intent: a missing planName gives null text, and a missing
		// planType falls back to 0.
		String planNameValue = getIntent().getStringExtra("planName");
		planNameEditText.setText(planNameValue);
		planType = getIntent().getIntExtra("planType", 0);

		oncePlanRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnceOrLong(oncePlanRelativeLayout);
			}
		});

		longPlanRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnceOrLong(longPlanRelativeLayout);
			}
		});
		// Runs after planType has been read from the Intent, because init draws the check images
		// from it.
		this.init();
	}

	/**
	 * Matches by reference against the two row layouts, so any other view changes nothing. For a
	 * long plan the current spinner selection is kept.
	 */
	private void setOnceOrLong(RelativeLayout selectRelativeLayout) {
		if (selectRelativeLayout == oncePlanRelativeLayout) {
			planType = 0;
			oncePlanImage.setVisibility(View.VISIBLE);
			longPlanImage.setVisibility(View.GONE);
			setRepeatLayout.setVisibility(View.GONE);
			// Resets the rule so a once plan carries planRule 0, even if a rule was picked while
			// long was chosen.
			repeatRule.setSelection(0);
		} else if (selectRelativeLayout == longPlanRelativeLayout) {
			planType = 1;
			oncePlanImage.setVisibility(View.GONE);
			longPlanImage.setVisibility(View.VISIBLE);
			setRepeatLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the check images follow planType here. Values other than 0 or 1 leave both images as
	 * the layout defines them.
	 */
	private void init() {
		if (planType == 0) {
			oncePlanImage.setVisibility(View.VISIBLE);
			longPlanImage.setVisibility(View.GONE);
		} else if (planType == 1) {
			oncePlanImage.setVisibility(View.GONE);
			longPlanImage.setVisibility(View.VISIBLE);
		}
	}
}
