package com.elravo.fingertip.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;

/**
 * 砍价页面
 *
 */

public class CutPriceActivity extends Activity {

	String aa;
	
	
	/**
	 * Shows the favourable layout in portrait. The check below reads aa, which nothing assigns,
	 * without throwing; an exception from it would end in a toast rather than a crash.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourable);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {
			System.out.println("32".equals(aa));
		} catch (Exception e) {
			FingerTipUtil.showToast(this.getApplicationContext(), "45678");
		}
		System.out.println("9999999999999999");
		
	}
	
	
}
