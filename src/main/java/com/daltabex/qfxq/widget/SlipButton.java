/*
 * Draws a vertical slide switch from three bitmaps and flips its chosen state on each release.
 * Touch events set NowY and OnSlip, and onDraw reads them. While the finger is down, the knob
 * follows it; otherwise it rests at the top or bottom depending on NowChoose. All three bitmaps
 * decode the same drawable, so the on and off backgrounds look alike.
 */
package com.daltabex.qfxq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltabex.qfxq.activity.R;

public class SlipButton extends View implements View.OnTouchListener {

	/**
	 * Current switch state, flipped on every ACTION_UP. setNowChoose changes it from outside but
	 * does not trigger a redraw.
	 */
	private boolean NowChoose=false;
	private boolean isChgLsnOn=false;
	/**
	 * Vertical touch positions. onDraw uses NowY both to pick the background and to place the
	 * knob.
	 */
	private float DownY, NowY;
	private boolean OnSlip;
	/**
	 * Btn_On's top is the unchosen rest offset (0). Btn_Off's bottom equals the background height
	 * and is the chosen rest offset before clamping.
	 */
	private Rect Btn_On, Btn_Off;

	private Bitmap bg_on, bg_off, slip_btn;

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context,AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	public void setNowChoose(boolean nowChoose) {
		NowChoose = nowChoose;
	}

	private void init() {
		/** 载入图片资源 */
		try {
			bg_on = BitmapFactory.decodeResource(getResources(),
					R.drawable.timer_bg);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		try {
			bg_off = BitmapFactory.decodeResource(getResources(),
					R.drawable.timer_bg);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		try {
			slip_btn = BitmapFactory.decodeResource(getResources(),
					R.drawable.timer_bg);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		/** 滑动的通槽范围 */
		Btn_On = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		Btn_Off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, bg_off
				.getWidth(), bg_off.getHeight());

		setOnTouchListener(this);
	}

	/** 重绘滑动开关形状 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;

		// 背景
		if (NowY < (bg_on.getHeight() / 2)) {
			try {
				slip_btn = BitmapFactory.decodeResource(getResources(),
						R.drawable.timer_bg);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			canvas.drawBitmap(bg_off, matrix, paint);
		} else {
			try {
				slip_btn = BitmapFactory.decodeResource(getResources(),
						R.drawable.timer_bg);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			canvas.drawBitmap(bg_on, matrix, paint);
		}

		// 滑动图片 根据上下滑动 修改滑动图片的位置
		if (OnSlip) {
			if (NowY >= bg_on.getHeight()) {
				// x is the knob's top edge, not a horizontal position, and centres the knob on the
				// finger. A 40-pixel knob with NowY at 30 gives 10.
				x = bg_on.getHeight() - slip_btn.getHeight()/2;
			} else {
				x = NowY - slip_btn.getHeight()/2;
			}
		} else { 
			if (NowChoose) {
				x = Btn_Off.bottom;
				try {
					slip_btn = BitmapFactory.decodeResource(getResources(),
							R.drawable.timer_bg);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else {
				x = Btn_On.top;
				try {
					slip_btn = BitmapFactory.decodeResource(getResources(),
							R.drawable.timer_bg);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}

		// Clamps the top edge to between 0 and background height minus knob height. With a
		// 100-pixel background and a 40-pixel knob, 80 becomes 60.
		if (x < 0) {
			x = 0;
		}
		else {
			if (x > bg_on.getHeight() - slip_btn.getHeight()) {
				x = bg_on.getHeight() - slip_btn.getHeight();
			}
		}
		
		// x is passed as the top coordinate, so the knob moves vertically while its left edge
		// stays at 0.
		canvas.drawBitmap(slip_btn, 0, x, paint);
	}

	// 触摸事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press below or to the right of the background bitmap returns false, leaving the
			// state unchanged and the event unconsumed.
			if (event.getY() > bg_on.getHeight() || event.getX() > bg_on.getWidth()) {
				return false;
			}
			OnSlip = true;
			DownY = event.getY();
			NowY = DownY;
			break;
		case MotionEvent.ACTION_MOVE:
			NowY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Releasing toggles the state whatever the finger's final position was.
			OnSlip = false;
			boolean LastChoose = NowChoose;
			if (LastChoose == true) {
				NowChoose = false;
			} else {
				NowChoose = true;
			}
			break;
		default:
			break;
		}
		// Each event that gets past the bounds check triggers a redraw, so the knob tracks the
		// finger.
		invalidate();
		
		return true;
	}
}
