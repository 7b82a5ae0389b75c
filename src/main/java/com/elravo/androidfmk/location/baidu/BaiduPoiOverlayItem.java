/*
 * A map item that also carries the NoahLocation it marks, so the overlay's focus handler can fill
 * the bubble from it and the activity can find an item by location ID.
 */
package com.elravo.androidfmk.location.baidu;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.elravo.androidfmk.location.NoahLocation;

public class BaiduPoiOverlayItem extends OverlayItem {

	private NoahLocation location;

	public BaiduPoiOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public NoahLocation getLocation() {
		return location;
	}

	public void setLocation(NoahLocation location) {
		this.location = location;
	}

	public Drawable createMarker() {
		return null;
	}

}
