/*
 * Shows the set_awake layout in an activity whose window uses the edit_appear animations.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.os.Bundle;

public class SetAwakeActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_awake);
		// This affects only this activity's own window.
		getWindow().setWindowAnimations(R.anim.edit_appear);
	}
}
