/*
 * Tab switcher with two labels and a middle box that is dragged between a left end and a right
 * end. After inflation the labels are looked up, and the drag range is taken from the box's layout
 * width. Touch moves shift the box's left margin, and its position selects tab 1 or 2, hiding that
 * label and copying its text onto the box. On finger up the box slides to that end, and the host
 * context, a CallDragTab, is asked for that tab's data.
 */
package com.daltabex.qfxq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltabex.qfxq.activity.R;

/**
 * 自定义运动事件的View
 * 
 * 
 */
public class DragTab extends FrameLayout {

	/** 第一个按钮 */
	private TextView game;

	/** 第二个按钮 */
	private TextView app;

	/** 可拖动的中间框 */
	private TextView between;

	/** 当前第一个点按到的X坐标 */
	private int firstX;

	/** 中间框是否从右侧开始拖动 */
	private boolean right;

	/**
	 * The box's left edge is read at the start of each move, before the new margin applies, so it
	 * trails the finger by one event.
	 */
	private int betweenLeft;

	/** 中间框的宽度 */
	private int widgetWidth;

	/** 中间框可移动的最大距离 */
	private int width;

	/** 当前Tab，1 为第一个，2 为第二个 */
	private int currentTab = -1;
	
	/**CallDragTab */
	private CallDragTab callTab;
	
	
	private OnClickListener gameOnClickListener; 

	private OnClickListener appOnClickListener;
	
	public DragTab(Context context) {
		super(context);
		
		// The context is cast here, so a context that does not implement CallDragTab throws
		// ClassCastException on construction.
		callTab = (CallDragTab)(context);
	}

	public DragTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		callTab = (CallDragTab)(context);
	}
	
	/**
	 * 获得当前Tab
	 */
	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * 设置当前Tab
	 * 
	 * @param currentTab
	 */
	public void setCurrentDrayTab(int currentTab) {
		setCurrentDrayTab(currentTab,false);
	}
	
	/**
	 * 设置on图片的文字
	 * 
	 * @param onRedId
	 */
	public void setGameText(int onRedId) {
		if (onRedId > 0) {
			game.setText(onRedId);
		}
	}
	
	/**
	 * 设置on图片的文字
	 * 
	 * @param onRedId
	 */
	public void setGameText(String onRedId) {
		if (onRedId != null && onRedId.length() != 0) {
			game.setText(onRedId);
		}
	}

	/**
	 * 设置off图片的文字
	 * 
	 * @param offRedId
	 */
	public void setAppText(int offRedId) {
		if (offRedId > 0) {
			app.setText(offRedId);
		}
	}
	
	/**
	 * 设置off图片的文字
	 * 
	 * @param offText
	 */
	public void setAppText(String offText) {
		if (offText != null && offText.length() != 0) {
			app.setText(offText);
		}
	}

	/**
	 * 设置between图片的文字
	 * 
	 * @param betweenRedId
	 */
	public void setBetweenText(int betweenRedId) {
		if (betweenRedId > 0) {
			between.setText(betweenRedId);
		}
	}
	
	/**
	 * 设置between图片的文字
	 * 
	 * @param betweenText
	 */
	public void setBetweenText(String betweenText) {
		if (betweenText != null && betweenText.length() != 0) {
			between.setText(betweenText);
		}
	}

	/**
	 * 执行运动事件的动作
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int eventId = event.getAction();// 点击的时候执行的act
		int currentX = (int) event.getX();// 当前X坐标
		// The offset is measured from the last ACTION_DOWN point, so every move is relative to
		// where the finger first touched.
		int offSetX = currentX - firstX;
		switch (eventId) {
		case MotionEvent.ACTION_DOWN:
			// 记录当前点击像素
			firstX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// 当前为第一个Tab时运动到左侧
			if (currentTab == 1) {
				// The slide is skipped when the box already sits at the left end, but getData
				// still fires.
				if (betweenLeft != 0) {
					//运动
					animationStart(-betweenLeft, 0);
				}
				callTab.getData(1);
			}// 当前为第二个Tab时运动到右侧
			else if(currentTab == 2){					
				if (betweenLeft != width) {
					//运动
					animationStart(betweenLeft, width);
				}
				callTab.getData(2);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动
			move(offSetX);
			break;
		}
		// Returning true consumes ACTION_DOWN, which keeps the later move and up events coming to
		// this view.
		return true;
	}

	/**
	 * 动画效果
	 * 
	 * @param leftMargin
	 */
	private void animationStart(int offSetX, int leftMargin) {
		// 平移动画
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
				offSetX / width, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		trans.setStartOffset(0);
		// 运动时长
		trans.setDuration(100);
		trans.setFillBefore(false);
		between.startAnimation(trans);
		this.setLayoutParams(leftMargin);
	}

	/**
	 * 移动之后执行的动作
	 */
	private void move(int offSetX) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		betweenLeft = between.getLeft();

		// Clamps the margin to 0..width. With width 100, an offset of 150 gives 100. An offset of
		// 40 gives 40, unless the box sits at the right end, where it stays at 100. An offset of
		// -30 gives 70 when right is set and 0 otherwise.
		if (width <= offSetX) {
			lp.leftMargin = width;
		} else if (offSetX <= 0) {
			if (betweenLeft == width) {
				right = true;
			} else if (betweenLeft == 0) {
				right = false;
			}
			if (right) {
				lp.leftMargin = width + offSetX;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}
			} else {
				lp.leftMargin = offSetX;
				if (lp.leftMargin <= 0) {
					lp.leftMargin = 0;
				}
			}
		} else if (offSetX > 0 && width > offSetX) {
			lp.leftMargin = offSetX;
			if (betweenLeft == width) {
				lp.leftMargin = width;
			}
		}
		// The tab is chosen by comparing the box's prior left edge with a third of its width. For
		// widgetWidth 120 the threshold is 40, so a left edge of 40 or more selects tab 2 and
		// anything less selects tab 1.
		if (widgetWidth / 3 <= betweenLeft) {
			setCurrentDrayTab(2);
		} else if (widgetWidth / 3 >= betweenLeft) {
			setCurrentDrayTab(1);
		}
		between.setLayoutParams(lp);

	}

	/**
	 * Does nothing when the tab is unchanged. With isDo true it also snaps the box to 0 for tab 1
	 * or to width for tab 2. Values other than 1 and 2 are stored but change no view.
	 */
	public void setCurrentDrayTab(int currentTab,boolean isDo) {
		if (this.currentTab != currentTab) {
			this.currentTab = currentTab;
			// 1 的时候代表当前为第一个按钮
			if (currentTab == 1) {
				// on图片
				game.setVisibility(View.INVISIBLE);
				// off图片
				app.setVisibility(View.VISIBLE);
				// 中间图片
				between.setText(game.getText());
				if(isDo){
					setLayoutParams(0);
				}
				
			} else if (currentTab == 2) {
				// 2 的时候代表当前为第二个按钮
				app.setVisibility(View.INVISIBLE);
				game.setVisibility(View.VISIBLE);
				// 中间图片
				between.setText(app.getText());
				if(isDo){
					setLayoutParams(width);
				}
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		// on图片
		game = (TextView) findViewById(R.id.on);
		// off图片
		app = (TextView) findViewById(R.id.off);
		// 中间图片
		between = (TextView) findViewById(R.id.between);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		// This comes from the layout params, so it is the width set in the layout rather than a
		// measured size.
		widgetWidth = lp.width;

		width = (int) (widgetWidth / 1.0);

	}

	/**
	 * 设置中间框的左边距
	 * 
	 * @param leftMargin
	 */
	private void setLayoutParams(int leftMargin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		lp.leftMargin = leftMargin;
		between.setLayoutParams(lp);
	}
	
	public interface CallDragTab {
		/**
		 * 当拖动背景框移动之后，在释放手指的时候需要回调获得不同的数据
		 * 
		 * @param modelName  get data for modelName
		 */
		public void getData(int modelName);
	}
	
	/**
	 * 设置game的click事件
	 * 
	 */
	public void setGameClickListener(OnClickListener game) {
		
		// Null is ignored. Call this only after inflation, since the label views are found in
		// onFinishInflate.
		if(game != null) {
			gameOnClickListener = game;
			this.game.setOnClickListener(gameOnClickListener); 
		}
		
	}
	
	/**
	 * 设置app的click事件 
	 * @param app
	 */
	public void setAppClickListener(OnClickListener app) {
		
		if(app != null) {
			appOnClickListener = app;
			this.app.setOnClickListener(appOnClickListener);
		}
		
	}

}
