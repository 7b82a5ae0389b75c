/*
 * Turns vertical drags into changes of the current index and draws the adapter's items around it.
 * onMeasure sizes the view from the longest item and visibleItems rows. onDraw paints a band at
 * the middle, then the nearby items shifted by scrollOffset. onTouchEvent adds up drag distance,
 * turns each whole item height into a setCurrentItem call and keeps the remainder for drawing.
 * setCurrentItem is the only place currentItem changes and change listeners fire; scroll listeners
 * mark the start and end of each drag.
 */
package com.elravo.androidfmk.ui.listview.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：显示WheelAdapter的若干项，当前项在中间；上下拖动换项。
 * 当前项改变时通知OnWheelChangedListener，拖动开始和结束时通知OnWheelScrollListener。
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint();
	/* 拖动中：上次的y坐标和未满一项的偏移 */
	private boolean scrolling = false;
	private float lastY;
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Text size is 18 scaled pixels, so it follows the user's font size setting; getItemHeight
		// is derived from this paint, so changing it changes layout and drag steps too.
		textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(0x33B71C1C);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// onMeasure reads the adapter's maximum length, so a new adapter needs a layout pass as
		// well as a redraw.
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项(超出范围时取最近的一项)，改变时通知监听者
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamped to 0..count-1, e.g. with 12 items an index of 15 becomes 11 and -2 becomes 0;
		// listeners fire only when the clamped value differs from the current one.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int getItemHeight() {
		// Row height is one and a half line spacings of the text paint; drawing and drag steps
		// both use it.
		return (int) (textPaint.getFontSpacing() * 1.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		// Allows two widths of "0" per character of the longest item, at least one character, plus
		// horizontal padding.
		int width = (int) (Math.max(length, 1) * textPaint.measureText("0") * 2) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, centerPaint);
		if (adapter == null) {
			return;
		}
		// One extra row is drawn beyond each visible half, e.g. 5 visible items gives half 3 and
		// draws currentItem-3..currentItem+3, so rows sliding in during a drag are already
		// painted.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
			// Subtracting half of ascent+descent moves the baseline so the text's vertical middle
			// sits on y.
			canvas.drawText(adapter.getItem(i), getWidth() / 2f, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// The cast truncates toward zero, e.g. with itemHeight 30 an offset of 50 gives 1 step
			// and leaves 20, and -65 gives -2 steps and leaves -5.
			int steps = (int) (scrollOffset / getItemHeight());
			if (steps != 0) {
				// 向下拖动显示前面的项
				setCurrentItem(currentItem - steps);
				scrollOffset -= steps * getItemHeight();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the leftover offset snaps the drawing back onto the current item when the
			// finger lifts.
			scrollOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		// Returning true for every action, down included, keeps the move and up events coming to
		// this view.
		return true;
	}
}
