/*
 * Stand-in for the UnionPay plugin's payment screen (see UPPayAssistEx): it takes no money and at once
 * answers the transaction as not paid, with the extra pay_result = "fail" the caller's onActivityResult reads.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayStandInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		finish();
	}
}
