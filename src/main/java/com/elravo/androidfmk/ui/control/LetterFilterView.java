/*
 * Draws a vertical strip of labels, highlights the chosen one and reports which label the finger
 * is over. The height is split into equal slots, one per label; onTouchEvent maps the touch y to a
 * slot and onDraw paints from the same split, so drawing and hit testing agree. choose is shared
 * by both, and reloadView resets it.
 */
package com.elravo.androidfmk.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：竖排显示列表的首字母，手指滑过时通知选中的字母
 * 
 */
public class LetterFilterView extends View {
	/**显示的字母*/
	private String[] letters = new String[0];
	/**当前选中的字母位置*/
	private int choose = -1;
	/**
	 * True from down until up or cancel; onDraw dims the background meanwhile.
	 */
	private boolean touching = false;
	private Paint paint = new Paint();
	private OnTouchingLetterChangedListener listener;

	public LetterFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public LetterFilterView(Context context) {
		this(context, null);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 更换显示的字母并重绘
	 */
	public void reloadView(String[] letters) {
		this.letters = letters != null ? letters : new String[0];
		choose = -1;
		invalidate();
	}

	/**
	 * 选中与列表首行对应的字母
	 */
	public void setSelectLetter(String letter) {
		choose = -1;
		for (int i = 0; i < letters.length; i++) {
			// No break, so with duplicates the last match wins; no match leaves -1 and nothing
			// highlighted.
			if (letters[i].equals(letter)) {
				choose = i;
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touching) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		if (letters.length == 0) {
			return;
		}
		float singleHeight = (float) getHeight() / letters.length;
		// Text takes 80% of the smaller of slot height and view width, so it fits both ways.
		paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#E05A00") : Color.parseColor("#555555"));
			paint.setFakeBoldText(i == choose);
			// Centres each label in its slot: ascent is negative, so subtracting the mean of
			// ascent and descent moves the baseline down; e.g. 26 labels on 520 px give 20 px
			// slots, the first centred at 10.
			float y = singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(letters[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.length == 0 || getHeight() == 0) {
			// Returning false lets touches fall through while there is nothing to pick.
			return false;
		}
		// Example: y 130 on a 520 px view with 26 labels gives 6; a drag above or below the view
		// gives an index out of range, hence the clamp.
		int index = (int) (event.getY() / getHeight() * letters.length);
		index = Math.max(0, Math.min(letters.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touching = true;
			if (index != choose) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[index]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// Lifting always reports, even on the label already chosen.
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterEnded(letters[index]);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			invalidate();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		/**手指滑到某个字母*/
		void onTouchingLetterChanged(String s);

		/**手指在某个字母上抬起*/
		void onTouchingLetterEnded(String s);
	}
}
