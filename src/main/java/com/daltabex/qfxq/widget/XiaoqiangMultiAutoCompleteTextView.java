/*
 * A multi-token auto-complete field. Once its threshold is set to zero or less, it filters with
 * any amount of text, and on gaining focus it filters its current text at once, so suggestions
 * appear before any typing.
 */
package com.daltabex.qfxq.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * 好友@输入框: 阈值设为0时, 没有输入文字也显示所有建议(获得焦点时弹出)
 */
public class XiaoqiangMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

	// AutoCompleteTextView turns a threshold of 0 into 1, so the wish is kept here.
	private boolean zeroThreshold;

	public XiaoqiangMultiAutoCompleteTextView(Context context) {
		super(context);
	}

	public XiaoqiangMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XiaoqiangMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setThreshold(int threshold) {
		super.setThreshold(threshold);
		zeroThreshold = threshold <= 0;
	}

	@Override
	public boolean enoughToFilter() {
		return zeroThreshold || super.enoughToFilter();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused && zeroThreshold && getAdapter() != null) {
			// Key code 0 means no key was pressed; without this call the list would wait for a
			// keystroke.
			performFiltering(getText(), 0);
		}
	}
}
