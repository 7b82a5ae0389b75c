package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK 1.x OverlayItem (a device SDK that can't be had here): one marker
 * at a point, with a title and a snippet.
 */
public class OverlayItem {

	private final GeoPoint point;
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
