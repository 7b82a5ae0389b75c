package com.baidu.mapapi;

import android.location.Location;

/**
 * Stand-in for the Baidu map SDK 1.x location callback (a device SDK that can't be had here):
 * MKLocationManager hands it each fix.
 */
public interface LocationListener {

	void onLocationChanged(Location location);
}
