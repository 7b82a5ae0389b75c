/*
 * Wraps a content view in a focusable, content-sized popup that closes on touches outside it.
 */
package com.elravo.androidfmk.ui.control;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Drop-down that shows SelectWindow's list (the given content view) under a filter button; a touch
 * outside it closes it.
 */
public class SelectPopupWindow extends PopupWindow {

	public SelectPopupWindow(Activity context, View contentView) {
		super(context);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup take key events such as back while it is shown.
		setFocusable(true);
		// a background is what lets a touch outside the window dismiss it
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}
}
