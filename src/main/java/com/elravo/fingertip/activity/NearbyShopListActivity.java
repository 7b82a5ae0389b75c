/*
 * Shows the shop list layout locked to portrait, with no logic of its own.
 */
package com.elravo.fingertip.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.elravo.fingertip.R;

public class NearbyShopListActivity    extends Activity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoplist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}
