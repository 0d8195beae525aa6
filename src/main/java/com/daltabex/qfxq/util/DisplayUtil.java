/*
 * Spinner helpers: one selects an entry by its text, the other turns an alarm spinner position
 * into minutes.
 */
package com.daltabex.qfxq.util;

import android.widget.Spinner;

public class DisplayUtil {

	/** minutes before the item for each entry of R.array.plan_awake */
	private static final int[] AWAKE_MINUTES = { 0, 5, 15, 30, 60, 120 };

	/**
	 * Selects the spinner entry whose text is the given text.
	 */
	public static void setSelectItem(Spinner spinner, String text) {
		// Each entry is compared by its toString; when nothing matches, the selection stays as it
		// was.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(text)) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	public static int getAwake(int position) {
		// Position 2 gives 15; any position past 5 throws ArrayIndexOutOfBoundsException.
		return AWAKE_MINUTES[position];
	}
}
