package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * Stand-in for the Baidu map SDK 1.x Overlay (a device SDK that can't be had here): something the
 * MapView draws over its plain background and offers each tap to.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the overlay took the tap. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
