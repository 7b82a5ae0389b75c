package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK 1.x MapController (a device SDK that can't be had here): moves the
 * centre and zoom of its MapView at once (no animation).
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

	/** Returns false when the map is already at its closest level. */
	public boolean zoomIn() {
		int before = mapView.zoom;
		return setZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mapView.zoom;
		return setZoom(before - 1) != before;
	}
}
