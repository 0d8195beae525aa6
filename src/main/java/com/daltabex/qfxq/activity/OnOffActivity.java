/*
 * Shows the on_off layout and opens its DragTab on tab 1.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.os.Bundle;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.widget.DragTab;

public class OnOffActivity extends Activity implements
		DragTab.CallDragTab {

	private DragTab mDragTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.on_off);
		mDragTab = (DragTab) this.findViewById(R.id.self_tab);
		mDragTab.setCurrentDrayTab(1);
	}

	/**
	 * Tab-change callback from DragTab; it is empty, so switching tabs loads nothing.
	 */
	@Override
	public void getData(int curTab) {
	}

}
