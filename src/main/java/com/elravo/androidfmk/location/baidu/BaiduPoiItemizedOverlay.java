/*
 * Holds one group of map markers drawn with a shared Drawable and shows the activity's info bubble
 * over whichever marker gains focus. Items live in the overlays list, which createItem and size
 * expose to the ItemizedOverlay base class; each add or remove calls populate so the base class
 * re-reads them. On focus change the overlay asks BaiduMapActivity.fillPopView to fill the bubble,
 * places it at the item according to popPos, and keeps the item's location.
 * NoahLocationServer.onPoiClick can read that location through getLocationInfo when the bubble
 * button is tapped.
 */
package com.elravo.androidfmk.location.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.elravo.androidfmk.location.IPoiItemizedOverlay;
import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.fingertip.R;

import java.util.ArrayList;
import java.util.List;

public class BaiduPoiItemizedOverlay extends ItemizedOverlay implements
		IPoiItemizedOverlay, ItemizedOverlay.OnFocusChangeListener,
		View.OnClickListener {

	private List<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private static final String TAG = "PoiItemizedOverlay";
	private GeoPoint point = null;
	private String desc = "";
	private String car_title = "";
	private int layout_x = 0;
	private int layout_y = -30;
	/**
	 * 1 by default; 2 sizes and offsets the bubble by fillPopView's height, and any other value
	 * offsets it by the marker height.
	 */
	private int popPos = 1;
	private BaiduMapActivity mContext;
	private OverlayItem lastItem;
	/**
	 * Location of the last focused item, set only when that item carries a location ID; otherwise
	 * null.
	 */
	private NoahLocation locationInfo;
	private Drawable itemDrawable;
	private Drawable itemSelectDrawable;
	/**
	 * 当前已选择的对象
	 */
	private OverlayItem selectItem;
	private MapView mMapView;
	private View mPopView;
	private MapController mMapCtrl;

	/**
	 * 
	 * 覆盖物图片
	 * 
	 * @param defaultMarker
	 */
	public BaiduPoiItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	/**
	 * 覆盖物图片
	 * 
	 * 点击弹出框
	 * 
	 * MapView
	 * 
	 * @param defaultMarker
	 */
	public BaiduPoiItemizedOverlay(Drawable defaultMarker, Context context,
			MapView mapview, View popView, MapController mapCtrl) {
		super(boundCenterBottom(defaultMarker));
		this.itemDrawable = defaultMarker;
		this.itemSelectDrawable = defaultMarker;
		// The context must be a BaiduMapActivity; any other Context throws ClassCastException
		// here.
		mContext = (BaiduMapActivity) context;
		layout_x = itemDrawable.getBounds().centerX();
		layout_y = -itemDrawable.getBounds().height();
		mMapView = mapview;
		mPopView = popView;
		mMapCtrl = mapCtrl;
		// 处理焦点切换事件
		this.setOnFocusChangeListener(this);
	}

	public NoahLocation getLocationInfo() {
		return locationInfo;
	}

	public void setItemSelectDrawable(Drawable itemSelectDrawable) {
		this.itemSelectDrawable = itemSelectDrawable;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		populate();
	}

	public void removeOverlay(int location) {
		overlays.remove(location);
		populate();
	}

	public void removeOverlay(OverlayItem overlay) {
		overlays.remove(overlay);
		populate();
	}

	/**
	 * Returns the live list itself; a caller that changes it directly must then call addOverlay or
	 * removeOverlay so populate runs.
	 */
	public List<OverlayItem> getAllOverlay() {
		return overlays;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p, mapView);
	}

	@Override
	protected boolean onTap(int i) {

		return super.onTap(i);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

	}

	/**
	 * item focus changedevent handler<br>
	 * 弹出气泡
	 */
	public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
		Log.d(TAG, "item focus changed!");

		if (newFocus != null) {
			int popheight = 0;
			Log.d(TAG, "centerY : " + itemDrawable.getBounds().centerY()
					+ "; centerX :" + itemDrawable.getBounds().centerX());
			Log.d(TAG, " height : " + itemDrawable.getBounds().height()
					+ " width:" + itemDrawable.getBounds().width());

			// Reset first so an item without an ID cannot inherit the previous item's location.
			this.locationInfo = null;

			if (newFocus instanceof BaiduPoiOverlayItem) {
				BaiduPoiOverlayItem item = (BaiduPoiOverlayItem) newFocus;
				NoahLocation poiInfo = item.getLocation();
				if (poiInfo != null && poiInfo.getLocationID() != null) {
					this.locationInfo = poiInfo;
				}
				// Plain OverlayItems skip this, leaving popheight at 0 and the bubble showing
				// whatever it was last filled with.
				popheight = mContext.fillPopView(mPopView, locationInfo);
			}

			if (newFocus.getSnippet() != null && !"".equals(newFocus.getSnippet())) {
				desc = newFocus.getSnippet();
			}

			// popView is shared by all overlays, so rebinding the button here makes a tap report
			// the overlay that last showed the bubble.
			RelativeLayout btn = (RelativeLayout) mPopView
					.findViewById(R.id.map_layoutbtn);
			btn.setOnClickListener(this);
			MapView.LayoutParams geoLP = null;
			if (popPos == 2) {
				geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, newFocus.getPoint(),
						MapView.LayoutParams.BOTTOM_CENTER);
				// Both height and y take fillPopView's value, for example 90 each when it returns
				// 90.
				geoLP.height = popheight;
				geoLP.y = popheight;
			} else {
				geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, newFocus.getPoint(),
						MapView.LayoutParams.BOTTOM_CENTER);
				// Example: marker bounds 60 pixels high give y = -60, offsetting the bubble by the
				// marker's height from the item's point.
				geoLP.y = -itemDrawable.getBounds().height();
			}
			mMapCtrl.animateTo(newFocus.getPoint());
			mMapView.updateViewLayout(mPopView, geoLP);
			mPopView.setVisibility(View.VISIBLE);
			selectItem = newFocus;
		}

	}

	public void onClick(View v) {

		// Passes this overlay on, so the server can read getLocationInfo and getActivity from it.
		NoahLocationServer.getInstance().onPoiClick(this);
	}

	/**
	 * Affects only bubbles opened after the call.
	 */
	public void setPopPos(int popPos) {
		this.popPos = popPos;
	}

	public BaiduMapActivity getActivity() {
		return mContext;
	}

	public View getmPopView() {
		return mPopView;
	}

}
