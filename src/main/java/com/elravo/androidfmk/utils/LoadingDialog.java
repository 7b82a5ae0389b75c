/*
 * Shows a cancelable, indeterminate progress dialog over an activity and finishes that activity
 * when the user cancels it. The activity is kept in a static field, so a later call changes which
 * activity an earlier dialog's cancel will finish.
 */
package com.elravo.androidfmk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LoadingDialog extends ProgressDialog {
	public static Activity nowActivity;
	public LoadingDialog(Context context) {
		super(context);
	}

	public static ProgressDialog showTip(Activity activity) {
		nowActivity = activity;
		ProgressDialog lDialog = ProgressDialog.show(activity, "请稍等","数据正在加载中...", true, true);
		lDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				 if (nowActivity != null) {
					 nowActivity.finish();
					 nowActivity = null;
				 }
			}
		});
		return lDialog;
	}
}
