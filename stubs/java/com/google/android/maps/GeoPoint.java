package com.google.android.maps;

/**
 * Stand-in for the Google Maps Android API v1 GeoPoint (the Google APIs add-on maps.jar, which
 * can't be had here): a position in micro-degrees.
 */
public class GeoPoint {

	/**
	 * No getLatitudeE6 or getLongitudeE6 reads these, unlike the Maps API GeoPoint.
	 */
	final int latitudeE6;
	final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).latitudeE6 == latitudeE6
				&& ((GeoPoint) o).longitudeE6 == longitudeE6;
	}

	@Override
	public int hashCode() {
		return latitudeE6 * 31 + longitudeE6;
	}
}
