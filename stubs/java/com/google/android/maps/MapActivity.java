package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps Android API v1 MapActivity (the Google APIs add-on maps.jar, which
 * can't be had here): the Activity a MapView lives in.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
