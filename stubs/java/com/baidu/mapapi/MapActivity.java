package com.baidu.mapapi;

import android.app.Activity;

/**
 * Stand-in for the Baidu map SDK 1.x MapActivity (a device SDK that can't be had here): the
 * Activity a MapView lives in.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	/** Binds the SDK engine to this screen; false without one. */
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}
}
