/*
 * Scrolls a ScrollView to the bottom of its content once pending layout has run.
 */
package com.elravo.androidfmk.utils;

import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView滚动工具
 */
public class ScrollViewUtil {

	/**
	 * 内容展开或收起后滚到底部：等布局完成后再滚动
	 */
	public static void scrollToBottom(final ScrollView scroll, final View inner) {
		scroll.post(new Runnable() {
			public void run() {
				// Content shorter than the view gives a negative offset, clamped to 0.
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				scroll.scrollTo(0, Math.max(0, offset));
			}
		});
	}
}
