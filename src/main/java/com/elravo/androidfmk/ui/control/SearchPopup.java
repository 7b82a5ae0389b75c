/*
 * A focusable popup with a search text field. Pressing Enter passes the field's text to the
 * ISearchViewEvent given to setSearchEvent, and a touch released above the pop_layout view closes
 * the popup. setFocus gives the field focus and, after a 100 ms delay on a Handler, shows or hides
 * the soft keyboard depending on whether focus was gained.
 */
package com.elravo.androidfmk.ui.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elravo.fingertip.R;

public class SearchPopup extends PopupWindow {
	private ISearchViewEvent searchEvent;
	private View mSearchView;
	private EditText searchText;

	public SearchPopup(Activity context) {
		super(context);
		// A focusable popup window can take key input, which the EditText needs before Enter can
		// reach its key listener.
		setFocusable(true);
		mSearchView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwin_search_tip, null);
		this.setContentView(mSearchView);

		mSearchView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are relative to mSearchView. For example, if pop_layout's top is 120
				// and a touch is released at y = 40, the touch lies in the area above the content
				// and closes the popup.
				int height = mSearchView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// a touch released above the popup content closes the popup
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning false does not consume the touch, so child views still receive it.
				return false;
			}
		});
		searchText = (EditText) mSearchView.findViewById(R.id.searchTxt);
		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter searches once, on its down event; with no ISearchViewEvent set it does
				// nothing here. Returning false lets the EditText handle the key as well.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (searchEvent != null) {
						searchEvent.search(searchText.getText().toString());
					}
				}
				return false;
			}
		});
	}

	/**
	 * The field is made focusable in touch mode first, so that requestFocusFromTouch can succeed.
	 * Whether it really got focus is then passed on to decide between showing and hiding the
	 * keyboard.
	 */
	public void setFocus() {
		searchText.setFocusable(true);
		searchText.setFocusableInTouchMode(true);

		searchText.requestFocus();
		searchText.requestFocusFromTouch();
		onFocusChange(searchText.isFocused());
	}

	private void onFocusChange(boolean hasFocus) {
		(new Handler()).postDelayed(new Runnable() {
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (hasFocus) {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
					}
				} catch (Exception e) {
				}
			}
		}, 100L);
	}

	public void setSearchEvent(ISearchViewEvent searchEvent) {
		this.searchEvent = searchEvent;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
