/*
 * Builds a new untitled Dialog on every showDialog call and sizes its window to full width and
 * either the set height or its content. It then shows the dialog and hands the window to the
 * caller's IHintDialog. mDialog always refers to the last dialog shown, which dismissDialog closes
 * if it is still showing.
 */
package com.elravo.fingertip.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类：showDialog显示布局，显示后回调IHintDialog以设置窗口内容
 */
public class BaseDialog {
	protected Context context;
	protected Dialog mDialog;
	/* 对话框高度(像素)，0为按内容 */
	private int height = 0;

	public BaseDialog(Context context) {
		this.context = context;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void showDialog(int layoutResId, IHintDialog interfaceInstance) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(layoutResId);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.show();
		interfaceInstance.showWindowDetail(mDialog.getWindow());
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
