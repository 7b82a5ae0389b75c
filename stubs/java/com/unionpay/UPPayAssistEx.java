/*
 * Stand-in for UnionPay's payment control (the UPPay plugin's client jar). Billing is not rebuilt: the
 * plugin counts as installed; startPay opens the stand-in plugin screen UPPayStandInActivity for a
 * result, and that screen takes no money and answers "not paid" (pay_result = fail).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

	public static final int PLUGIN_VALID = 0;
	public static final int REQUEST_CODE = 10;

	/** Starts paying the transaction number orderInfo; the answer reaches the activity's onActivityResult. */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(context, UPPayStandInActivity.class);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		return PLUGIN_VALID;
	}

	/** The plugin counts as installed: nothing to install. */
	public static boolean installUPPayPlugin(Context context) {
		return true;
	}
}
