/*
 * Maps wheel index i to the number minValue + i, formatted with the optional format.
 */
package com.daltabex.qfxq.widget;

/**
 * 数字滚动项目的适配器: min..max, 可带 String.format 格式(如 "%02d")
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		// Example: a range of 0..59 with "%02d" gives "05" at index 5 and 60 items in all.
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Only the two ends are measured, so the range -10..5 gives 3, from "-10".
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
