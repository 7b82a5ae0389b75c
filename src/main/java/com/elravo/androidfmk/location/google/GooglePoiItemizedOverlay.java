/*
 * Keeps the point-of-interest items shown on a Google MapView and drives one shared pop-up view
 * for whichever item gains focus. Items are added or removed through methods that call populate(),
 * which makes the ItemizedOverlay base class read them back through size() and createItem(i). When
 * focus moves to an item, onFocusChanged fills the pop-up from that item's location and places it
 * at the item's point, then pans the map there and shows the pop-up. A tap on the pop-up's button
 * passes this overlay to the NoahLocationServer singleton's onPoiClick.
 */
package com.elravo.androidfmk.location.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.elravo.androidfmk.location.IPoiItemizedOverlay;
import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.fingertip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * googleMap坐标项
 * 
 */
public class GooglePoiItemizedOverlay extends ItemizedOverlay<GooglePoiOverlayItem> implements ItemizedOverlay.OnFocusChangeListener, View.OnClickListener, IPoiItemizedOverlay {
    /**
     * log tag
     */
    private static final String TAG = "PoiItemizedOverlay";

    /**
     * poiOverlay的项
     */
    private List<GooglePoiOverlayItem> overlays = new ArrayList<GooglePoiOverlayItem>();

    private GeoPoint point = null;
    private GooglePoiOverlayItem lastItem;

    private String desc = "";
    private String car_title = "";
    /**
     * Defaults are 0 and -30; the five-argument constructor replaces them with the marker's
     * horizontal center and negative height.
     */
    private int layout_x = 0;
    private int layout_y = -30;
    /**
     * Any value other than 2 takes the marker-following branch in onFocusChanged.
     */
    private int popPos = 1;// 1：跟随Marker，2：跟随Bottom
    private Drawable itemDrawable;
    private Drawable itemSelectDrawable;
    private MapView mMapView;
    private View mPopView;
    private GoogleMapActivity mContext;
    private MapController mMapCtrl;

    /**
     * Cleared on every focus change and set again only when the focused item has a location with a
     * non-null ID, so it is null for items without one.
     */
    private NoahLocation locationInfo; // 当前选中项的位置信息
    private GooglePoiOverlayItem selectItem;

    /**
     * 返回当前信息位置
     * @return
     */
    public NoahLocation getLocationInfo() {
        return this.locationInfo;
    }

    /**
     * Registers no focus listener and leaves the context, map view, pop-up and map controller
     * null; only the five-argument constructor wires these.
     */
    public GooglePoiItemizedOverlay(Drawable drawable) {
        super(boundCenterBottom(drawable));
    }

    /**
     * The context must be a GoogleMapActivity or the cast throws ClassCastException; the same
     * drawable also serves as the selected drawable until setItemSelectDrawable replaces it.
     */
    public GooglePoiItemizedOverlay(Drawable drawable, Context context, MapView mapView, View popView, MapController mapCtrl) {
        super(boundCenterBottom(drawable));
        this.itemDrawable = drawable;
        this.itemSelectDrawable = drawable;
        this.mContext = (GoogleMapActivity) context;
        // boundCenterBottom has already set the drawable's bounds so its bottom center sits on the
        // point; a 40x60 marker gets bounds (-20,-60,20,0), giving layout_x 0 and layout_y -60.
        this.layout_x = itemDrawable.getBounds().centerX();
        this.layout_y = -itemDrawable.getBounds().height();
        this.mMapView = mapView;
        this.mPopView = popView;
        this.mMapCtrl = mapCtrl;
        setOnFocusChangeListener(this);
    }

    public void setItemSelectDrawable(Drawable itemSelectDrawable) {
        this.itemSelectDrawable = itemSelectDrawable;
    }

    @Override
    protected GooglePoiOverlayItem createItem(int i) {
        return overlays.get(i);
    }

    /**
     * 返回坐标项的数量
     */
    public int size() {
        return overlays.size();
    }

    public void addOverlay(GooglePoiOverlayItem overlayItem) {
        // populate() has to follow each change; without it the base class keeps its old item set
        // and will not draw or hit-test the new item.
        overlays.add(overlayItem);
        populate();
    }

    public void removeOverlay(int i) {
        // An index outside the list throws IndexOutOfBoundsException before populate() runs.
        overlays.remove(i);
        populate();
    }

    public void removeOverlay(GooglePoiOverlayItem overlayItem) {
        // Removes the first item equal to the argument; an absent item leaves the list unchanged,
        // but populate() still runs.
        overlays.remove(overlayItem);
        populate();
    }

    /**
     * 获取POIOverlay的所有项
     * 
     * @return
     */
    public List<GooglePoiOverlayItem> getAllOverlay() {
        // Returns the live list, so changes made through it bypass populate() and the base class
        // does not see them until the next add or remove.
        return overlays;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapview) {
        return super.onTap(point, mapview);
    }

    @Override
    protected boolean onTap(int i) {

        return super.onTap(i);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
    }

    @Override
    public void onFocusChanged(ItemizedOverlay itemizedOverlay, OverlayItem overlayItem) {
        Log.d(TAG, "item focus changed!");
        if (overlayItem != null) {
            Log.d(TAG, "centerY : " + itemDrawable.getBounds().centerY() + "; centerX :" + itemDrawable.getBounds().centerX());
            Log.d(TAG, " height : " + itemDrawable.getBounds().height() + " width:" + itemDrawable.getBounds().width());

            int popheight = 0;
            // Resetting first keeps a previously focused item's location from leaking into the
            // pop-up of an item that has none.
            this.locationInfo = null;

            if (overlayItem instanceof GooglePoiOverlayItem) { // 门店信息Item
                GooglePoiOverlayItem mapItem = (GooglePoiOverlayItem) overlayItem;
                NoahLocation location = mapItem.getLocation();

                if (location != null && location.getLocationID() != null) {
                    this.locationInfo = location;
                }

                // 重新填充PopView数据
                popheight = mContext.fillPopView(mPopView, locationInfo);
            }

            // An empty or null snippet keeps the previous item's description.
            if (overlayItem.getSnippet() != null && !"".equals(overlayItem.getSnippet())) {
                this.desc = overlayItem.getSnippet();
            }

            // The click listener is rebound on each focus change; the view with this id must be a
            // RelativeLayout or the cast throws.
            RelativeLayout button = (RelativeLayout) mPopView.findViewById(R.id.map_layoutbtn);
            button.setOnClickListener(this);

            MapView.LayoutParams lp;
            // In bottom mode the pop-up's height and y offset both equal the height returned by
            // fillPopView, e.g. 120 px gives height 120 and y 120; otherwise y is minus the marker
            // height, e.g. -60 for a 60 px marker, so the pop-up's bottom rests on the marker's
            // top.
            if (popPos == 2) {
                lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, overlayItem.getPoint(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                lp.height = popheight;
                lp.y = popheight;
            } else {
                lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, overlayItem.getPoint(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                lp.y = -itemDrawable.getBounds().height();
            }
            // The map pans to the item before the pop-up is re-anchored to that item's point and
            // made visible.
            mMapCtrl.animateTo(overlayItem.getPoint());
            mMapView.updateViewLayout(mPopView, lp);
            mPopView.setVisibility(View.VISIBLE);
            selectItem = (GooglePoiOverlayItem) overlayItem;
        }
    }

    public void setPopPos(int pos) {
        this.popPos = pos;
    }

    @Override
    public GoogleMapActivity getActivity(){
    	return this.mContext;
    }
    
    
    public View getmPopView() {
		return mPopView;
	}

	@Override
    public void onClick(View v) {
        NoahLocationServer.getInstance().onPoiClick(this);
    }

}
