package com.google.android.maps;

/**
 * Stand-in for the Google Maps Android API v1 MapController (the Google APIs add-on maps.jar, which
 * can't be had here): moves the centre and zoom of its MapView at once (no animation).
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	/** Returns the zoom level set, kept within the levels the map has. */
	public int setZoom(int level) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, level));
		mapView.requestLayout();
		mapView.invalidate();
		return mapView.zoom;
	}
}
