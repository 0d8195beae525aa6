/*
 * Draws the adapter's items as rows stacked around the centre and turns vertical drags into item
 * changes. setCurrentItem is the one place the selection changes: it wraps the index in cyclic
 * mode, ignores out-of-range indexes otherwise, and tells each listener the old and new index.
 * onTouchEvent keeps a pixel offset that onDraw adds to every row, so the rows follow the finger
 * until the selection steps. Until an adapter is set, only the centre band is drawn.
 */
package com.daltabex.qfxq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: 当前项居中, 上下各显示两项, 拖动逐项滚动, 循环模式首尾相接
 */
public class WheelView extends View {

	/**
	 * The measured height fits these rows; onDraw paints one more row on each side, rows -3 to 3,
	 * so a row entering from an edge shows while dragging.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint bandPaint;
	private int itemHeight;
	// 拖动中的偏移(像素), 松手归零
	private float offset;
	private float lastY;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources()
				.getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.DKGRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		bandPaint = new Paint();
		bandPaint.setColor(0x30000000);
		// When the text is 20 px, a row is 36 px and the wheel measures 5 × 36 = 180 px plus
		// padding.
		itemHeight = (int) (textSize * 1.8f);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter list (e.g. fewer days in the month) keeps the current item on its last entry.
		if (currentItem >= adapter.getItemsCount()) {
			// The clamp sets currentItem directly, so changing listeners are not told of it.
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Wraps in both directions: with 12 items, -1 becomes 11 and 12 becomes 0.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Listeners run only on a real change, after currentItem already holds the new value.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float labelWidth() {
		return label == null ? 0 : valuePaint.measureText(label) + itemHeight / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		// The width fits the widest item as that many digit widths, plus the label and one row
		// height of margin.
		int width = (int) (length * valuePaint.measureText("0") + labelWidth()) + itemHeight
				+ getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		// The band is drawn before the adapter check, so an empty wheel still shows it.
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float labelWidth = labelWidth();
		float x = (getWidth() - labelWidth) / 2f;
		// baseline offset to centre text vertically on a row
		float textShift = -(valuePaint.ascent() + valuePaint.descent()) / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			Paint paint = i == 0 ? valuePaint : itemPaint;
			// Rows fade with distance from the centre. With 36 px rows and no offset, rows ±1 get
			// 255 - 66 = 189, rows ±2 get 122 and rows ±3 get 55; alpha never goes below 40.
			paint.setAlpha(Math.max(40, 255 - (int) (Math.abs(y - centerY) * 200 / (half * itemHeight))));
			canvas.drawText(adapter.getItem(index), x, y + textShift, paint);
		}
		// The loop leaves valuePaint faded, so full alpha is restored before the label and the
		// next frame.
		valuePaint.setAlpha(255);
		if (label != null) {
			float valueWidth = valuePaint.measureText(adapter.getItem(currentItem));
			valuePaint.setTextAlign(Paint.Align.LEFT);
			// The label starts a quarter row past the right edge of the centred value, so it is
			// drawn left-aligned and then the alignment is set back for the next frame's rows.
			canvas.drawText(label, x + valueWidth / 2 + itemHeight / 4, centerY + textShift, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半项就换一项: 向下拖显示前一项, 向上拖显示后一项
			while (Math.abs(offset) > itemHeight / 2f) {
				// With 36 px rows, a 50 px downward drag steps back one item and leaves an offset
				// of 14; a 100 px drag steps back three items and leaves -8.
				int step = offset > 0 ? -1 : 1;
				int index = currentItem + step;
				if (!cyclic && (index < 0 || index >= adapter.getItemsCount())) {
					// At a non-cyclic end the drag stops and the rows spring back.
					offset = 0;
					break;
				}
				offset += step * itemHeight;
				setCurrentItem(index);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release drops the partial offset, so the wheel snaps to the current item without
			// animation.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
