package com.google.android.maps;

/**
 * Stand-in for the Google Maps Android API v1 OverlayItem (the Google APIs add-on maps.jar, which
 * can't be had here): one marker at a point, with a title and a snippet.
 */
public class OverlayItem {

	private final GeoPoint point;
	/**
	 * No getTitle returns it, unlike in the Maps API.
	 */
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}
}
