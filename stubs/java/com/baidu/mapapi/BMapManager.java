package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK 1.x engine (a device SDK that can't be had here). It checks no key;
 * start() and stop() switch its MKLocationManager's fixes, which come from Android's LocationManager,
 * on and off.
 */
public class BMapManager {

	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	/** The key is not checked and the listener (the SDK's general listener) is not called. */
	public boolean init(String key, Object listener) {
		return true;
	}

	public boolean start() {
		locationManager.setRunning(true);
		return true;
	}

	public boolean stop() {
		locationManager.setRunning(false);
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
