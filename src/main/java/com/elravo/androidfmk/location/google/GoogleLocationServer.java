/*
 * Tracks the device position through Android's LocationManager, keeps the best location seen, and
 * pushes each accepted one to registered callbacks; it also starts the map screen with the data
 * that screen needs. The listener runs on the main looper, compares each new location with
 * currentLocation through isBetterLocation, and broadcasts it through updateLocation. stopUpdate
 * and resumeUpdate toggle the provider registrations, guarded by updateState so that repeated
 * calls do not register twice. The showMap overloads fill in defaults and end in the six-argument
 * form, which packs the locations as strings into Intent extras.
 */
package com.elravo.androidfmk.location.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.elravo.androidfmk.location.ILocationCallback;
import com.elravo.androidfmk.location.ILocationServer;
import com.elravo.androidfmk.location.IPoiClickCallback;
import com.elravo.androidfmk.location.IPoiItemizedOverlay;
import com.elravo.androidfmk.location.NoahLocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Location server for map type 1, the twin of BaiduLocationServer: fixes come from Android's
 * LocationManager (GPS and network providers), the better one is kept and handed to the callbacks,
 * and showMap opens a Google map screen, GoogleMapActivity unless another class is given.
 */
public class GoogleLocationServer implements ILocationServer {

	private final String TAG = "GoogleLocationServer";
	/**
	 * Used as is when comparing location times, and multiplied by 1000 as the milliseconds between
	 * provider updates.
	 */
	private static final int MINTIME = 10;
	private LocationManager locationManager;
	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The first location is always taken; later ones only when they beat the kept one.
			if (currentLocation == null || isBetterLocation(location, currentLocation.getLocation())) {
				currentLocation = new NoahLocation(location);
				updateLocation(currentLocation);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};
	/**
	 * A set, so adding the same callback twice still delivers each location to it once.
	 */
	private Set<ILocationCallback> mCallbackList = new HashSet<ILocationCallback>();
	private IPoiClickCallback mClickCallback = null;
	private NoahLocation currentLocation = null;
	private boolean updateState = false;
	/**
	 * True until the first broadcast, so only that broadcast reaches callbacks with isFirst set;
	 * addLocationUpdateCallback sends true on its own.
	 */
	private boolean isFirstLocation = true;

	/**
	 * Setup errors are logged and not thrown, as in BaiduLocationServer.
	 */
	public GoogleLocationServer(Context c) {
		try {
			locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
			resumeUpdate();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void updateLocation(NoahLocation location) {
		// Iterating over a copy lets a callback add or remove callbacks without a
		// ConcurrentModificationException.
		for (ILocationCallback callback : new ArrayList<ILocationCallback>(mCallbackList)) {
			callback.onNewLocationReceived(location, isFirstLocation);
		}
		isFirstLocation = false;
	}

	/**
	 * BaiduLocationServer's rules: a fix newer by more than MINTIME is taken, one older by more is
	 * not; between those, a more accurate fix is taken, and a newer one unless it is less accurate,
	 * or at most 200 less accurate from the same provider.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		if (location == null) {
			return false;
		}
		// Example: a location 5 newer than the kept one with accuracy 20 against 30 gives
		// timeDelta 5 and accuracyDelta -10, so it is taken; with accuracy 40 from the same
		// provider it is taken too, since 10 is within 200.
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		if (timeDelta > MINTIME) {
			return true;
		}
		if (timeDelta < -MINTIME) {
			return false;
		}
		// Accuracy is a radius, so a smaller value is better; the float difference is truncated to
		// int.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		String provider = location.getProvider();
		boolean sameProvider = provider == null ? currentBestLocation.getProvider() == null
				: provider.equals(currentBestLocation.getProvider());
		return accuracyDelta < 0 || (timeDelta > 0 && accuracyDelta <= 0)
				|| (timeDelta > 0 && accuracyDelta <= 200 && sameProvider);
	}

	public NoahLocation getMyLocation() {
		return currentLocation;
	}

	public void addLocationUpdateCallback(ILocationCallback callback) {
		mCallbackList.add(callback);
		// A late subscriber gets the kept location at once, marked as first for it.
		if (currentLocation != null) {
			callback.onNewLocationReceived(currentLocation, true);
		}
	}

	public void delLocationCallback(ILocationCallback callback) {
		mCallbackList.remove(callback);
	}

	public void stopUpdate() {
		if (updateState) {
			// removeUpdates drops the one listener from both providers in a single call.
			locationManager.removeUpdates(listener);
			updateState = false;
		}
	}

	public void resumeUpdate() {
		if (!updateState) {
			// Both providers share one listener, so GPS and network locations compete in
			// isBetterLocation.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER }) {
				// 10000 ms minimum interval, no minimum distance, and callbacks delivered on the
				// main thread.
				locationManager.requestLocationUpdates(provider, MINTIME * 1000L, 0, listener,
						Looper.getMainLooper());
			}
			updateState = true;
		}
	}

	public void setPoiClickCallback(IPoiClickCallback callback) {
		this.mClickCallback = callback;
	}

	public void onPoiClick(IPoiItemizedOverlay poi) {
		if (mClickCallback != null) {
			mClickCallback.onPoiClick(poi);
		}
	}

	public void showMap(Activity currAct, NoahLocation location, List<NoahLocation> poiList) {
		showMap(currAct, null, location, poiList);
	}

	public void showMap(Activity currAct, Class mapActivitycls, NoahLocation location,
			List<NoahLocation> poiList) {
		showMap(currAct, mapActivitycls, location, poiList, true);
	}

	public void showMap(Activity currAct, Class mapActivitycls, NoahLocation location,
			List<NoahLocation> poiList, boolean locationTrace) {
		showMap(currAct, mapActivitycls, location, poiList, locationTrace, null);
	}

	/**
	 * Same extras as BaiduLocationServer.showMap: "location" and "center" only when known,
	 * "poilist" always, "trace".
	 */
	public void showMap(Activity currAct, Class mapActivitycls, NoahLocation mylocation,
			List<NoahLocation> poiList, boolean locationTrace, NoahLocation centerLocation) {
		// A null class falls back to GoogleMapActivity; the shorter overloads pass null, trace
		// true and no centre.
		Intent intent = new Intent(currAct, mapActivitycls == null ? GoogleMapActivity.class
				: mapActivitycls);
		ArrayList<String> dispPoiList = new ArrayList<String>();
		if (poiList != null) {
			for (NoahLocation poi : poiList) {
				// Each POI travels as its toString text, which the map screen turns back into a
				// NoahLocation.
				dispPoiList.add(poi.toString());
			}
		}
		Bundle mbundle = new Bundle();
		if (mylocation != null) {
			mbundle.putString("location", mylocation.toString());
		}
		mbundle.putStringArrayList("poilist", dispPoiList);
		mbundle.putBoolean("trace", locationTrace);
		// A centre lacking either coordinate is left out, so the screen centres on the own
		// position instead.
		if (centerLocation != null && centerLocation.getLatitude() != null
				&& centerLocation.getLongitude() != null) {
			mbundle.putString("center", centerLocation.toString());
		}
		intent.putExtras(mbundle);
		currAct.startActivity(intent);
	}
}
