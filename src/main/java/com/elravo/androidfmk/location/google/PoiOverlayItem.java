/*
 * A map overlay item that pairs its point, title and snippet with a NoahLocation, set through
 * setLocation and read through getLocation.
 */
package com.elravo.androidfmk.location.google;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.elravo.androidfmk.location.NoahLocation;

public class PoiOverlayItem extends OverlayItem {

    public PoiOverlayItem(GeoPoint point, String title, String snippet) {
        super(point, title, snippet);
    }

    /**
     * 获取Poi覆盖物关联的门店信息
     * 
     * @return
     */
    public NoahLocation getLocation() {
        return location;
    }

    /**
     * 给Poi覆盖物关联门店信息
     * 
     * @param location
     */
    public void setLocation(NoahLocation location) {
        this.location = location;
    }

    /**
     * 创建Poi覆盖物对应的气泡
     * 
     * @return
     */
    public Drawable createMarker() {
        return null;
    }

    /**
     * Null until setLocation is called; createMarker returns null whatever this holds.
     */
    private NoahLocation location;
}
