package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Baidu map SDK 1.x location manager (a device SDK that can't be had here): while its
 * BMapManager runs, it passes the fixes of Android's LocationManager, for the enabled providers (0 GPS,
 * 1 network), to the registered LocationListeners on the main thread.
 */
public class MKLocationManager {

	private final LocationManager androidManager;
	private final List<String> providers = new ArrayList<String>();
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();
	private long minTimeMillis = 0;
	private boolean running = false;

	MKLocationManager(Context context) {
		androidManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableProvider(int provider) {
		String name = provider == 0 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		if (!providers.contains(name)) {
			providers.add(name);
		}
		return true;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listeners.containsKey(listener)) {
			return;
		}
		android.location.LocationListener forward = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, forward);
		if (running) {
			register(forward);
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			androidManager.removeUpdates(forward);
		}
	}

	/** Fixes are passed at most every minSeconds seconds; maxSeconds has nothing to bound here. */
	public boolean setNotifyInternal(int maxSeconds, int minSeconds) {
		minTimeMillis = minSeconds * 1000L;
		if (running) {
			setRunning(false);
			setRunning(true);
		}
		return true;
	}

	void setRunning(boolean run) {
		if (run == running) {
			return;
		}
		running = run;
		for (android.location.LocationListener forward : listeners.values()) {
			if (run) {
				register(forward);
			} else {
				androidManager.removeUpdates(forward);
			}
		}
	}

	private void register(android.location.LocationListener forward) {
		for (String provider : providers) {
			androidManager.requestLocationUpdates(provider, minTimeMillis, 0, forward, Looper.getMainLooper());
		}
	}
}
