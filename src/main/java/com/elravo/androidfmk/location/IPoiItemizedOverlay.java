/*
 * Map overlay item exposing its location data and the activity that shows it.
 */
package com.elravo.androidfmk.location;

import android.app.Activity;

public interface IPoiItemizedOverlay {
		
	/**
	 * 获取地址信息
	 * @return
	 */
	NoahLocation getLocationInfo();
	
	/**
	 * 获取overlay所属的activity
	 * @return
	 */
	Activity getActivity();
	
}
