/*
 * Shows a map with the own position, POI markers and one shared info bubble, and follows the
 * device position when asked. onCreate turns the extras back into NoahLocations, builds the bubble
 * and overlays, loads the POIs and then centres the map in dispLocation. POIs are grouped into one
 * GooglePoiItemizedOverlay per marker Drawable through addLocation, while myPointOverlay holds
 * only the own position. The lifecycle methods start and stop updates on the shared
 * NoahLocationServer and, when tracing is on, register this screen as a callback only while it is
 * resumed.
 */
package com.elravo.androidfmk.location.google;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elravo.androidfmk.location.ILocationCallback;
import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google map screen (map type 1), the twin of BaiduMapActivity: "location" and "center" extras
 * become NoahLocation objects, "poilist" strings become POI markers, and "trace" enables live
 * position callbacks while the screen is resumed. Subclasses adapt it through loadPoiList,
 * initPopView and fillPopView.
 */
public class GoogleMapActivity extends MapActivity implements ILocationCallback {

	public MapView mapView;
	public View popView;
	public MapController mMapCtrl;

	protected Drawable myDrawable;
	protected Drawable poiDrawable;

	protected NoahLocation currLocation;
	protected NoahLocation centerPoint;
	protected GooglePoiItemizedOverlay myPointOverlay;
	/**
	 * One overlay per marker Drawable, keyed by the Drawable's identity text, so only POIs given the
	 * very same Drawable object share an overlay.
	 */
	protected Map<String, GooglePoiItemizedOverlay> poiOverlayMap;
	protected List<Overlay> mapOverlays;
	protected List<NoahLocation> poiList;
	/**
	 * Set from the "trace" extra; stays false when the screen starts without extras.
	 */
	protected boolean myLoactionTrace = false;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		// Must come before setContentView, as Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gmap);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String info = bundle.getString("location");
			if (info != null) {
				currLocation = new NoahLocation(info);
			}
			info = bundle.getString("center");
			if (info != null) {
				centerPoint = new NoahLocation(info);
			}
			// Without extras poiList stays null, which skips loadPoiList and leaves poiOverlayMap
			// null.
			poiList = new ArrayList<NoahLocation>();
			List<String> infoList = bundle.getStringArrayList("poilist");
			if (infoList != null) {
				for (String poi : infoList) {
					poiList.add(new NoahLocation(poi));
				}
			}
			myLoactionTrace = bundle.getBoolean("trace", false);
		}

		poiDrawable = getResources().getDrawable(R.drawable.point_poi);
		myDrawable = getResources().getDrawable(R.drawable.point_my);
		mapView = (MapView) findViewById(R.id.gmapView);
		mapView.setClickable(true);
		mMapCtrl = mapView.getController();
		mapOverlays = mapView.getOverlays();
		mMapCtrl.setZoom(16);
		// The bubble must exist before the overlays capture it, and the own-position overlay before
		// loadPoiList, which subclasses use to set its bubble position.
		initPopView();
		myPointOverlay = new GooglePoiItemizedOverlay(myDrawable, this, mapView, popView, mMapCtrl);
		if (poiList != null) {
			loadPoiList(currLocation, poiList);
		}
		// Added after the POI overlays, so it sits last in the overlay list.
		mapOverlays.add(myPointOverlay);
		dispLocation();
	}

	/**
	 * Shows the own position and centres the map on the "center" extra, focusing the POI with its
	 * id, or else on the own position.
	 */
	private void dispLocation() {
		GooglePoiOverlayItem myLocationItem = null;
		if (currLocation != null) {
			// Own-position items carry no NoahLocation, unlike POIs added through addLocation.
			myLocationItem = new GooglePoiOverlayItem(currLocation.getGoogleGeoPoint(), "我的位置", "");
			myPointOverlay.addOverlay(myLocationItem);
		}
		if (centerPoint == null) {
			if (myLocationItem != null) {
				mMapCtrl.setCenter(currLocation.getGoogleGeoPoint());
				myPointOverlay.setFocus(myLocationItem);
			}
			return;
		}
		mMapCtrl.setCenter(centerPoint.getGoogleGeoPoint());
		// Without an id, or when no POI carries it, the map is only centred and nothing gets
		// focus; the first match found ends the search.
		if (centerPoint.getLocationID() != null && poiOverlayMap != null) {
			for (GooglePoiItemizedOverlay overlay : poiOverlayMap.values()) {
				for (GooglePoiOverlayItem item : overlay.getAllOverlay()) {
					if (centerPoint.getLocationID().equals(item.getLocation().getLocationID())) {
						overlay.setFocus(item);
						return;
					}
				}
			}
		}
	}

	/**
	 * Puts each POI on the map with the default marker. Subclasses that draw their own markers call
	 * addLocation as those are ready.
	 */
	public void loadPoiList(NoahLocation currLocation, List<NoahLocation> poiList) {
		// Must exist before addLocation runs, since addLocation looks markers up in it.
		poiOverlayMap = new HashMap<String, GooglePoiItemizedOverlay>();
		for (NoahLocation location : poiList) {
			// Passes 1 as the bubble position of the default marker's overlay.
			addLocation(location, null, 1);
		}
	}

	/**
	 * The single bubble shared by every overlay: added once, hidden, and moved by the overlays to
	 * the focused item.
	 */
	public void initPopView() {
		if (popView == null) {
			popView = getLayoutInflater().inflate(R.layout.overlay_poi, null);
			mapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
			popView.setVisibility(View.GONE);
		}
	}

	/**
	 * @return 气泡高度
	 */
	public int fillPopView(View popView, NoahLocation location) {
		TextView title = (TextView) popView.findViewById(R.id.map_poiTitle);
		// A null location is how own-position items get their title.
		title.setText(location == null ? "我的位置" : location.getName());
		return FingerTipUtil.getPixels(getResources(), 30);
	}

	/**
	 * Adds a POI with its marker (null for the default one). poppos applies only when the marker
	 * gets a new overlay.
	 */
	public void addLocation(NoahLocation location, Drawable marker, int poppos) {
		if (marker == null) {
			marker = poiDrawable;
		}
		// The default marker is the same poiDrawable object every time, so all default POIs share
		// one overlay.
		GooglePoiItemizedOverlay overlay = poiOverlayMap.get(marker.toString());
		if (overlay == null) {
			overlay = new GooglePoiItemizedOverlay(marker, this, mapView, popView, mMapCtrl);
			poiOverlayMap.put(marker.toString(), overlay);
			mapOverlays.add(overlay);
			overlay.setPopPos(poppos);
		}
		GooglePoiOverlayItem poi = new GooglePoiOverlayItem(location.getGoogleGeoPoint(),
				location.getName(), "");
		// Keeping the NoahLocation on the item is what lets dispLocation match POIs by location
		// id.
		poi.setLocation(location);
		overlay.addOverlay(poi);
	}

	/**
	 * Replaces the own-position marker, hides the bubble and moves the map to the new fix.
	 */
	public void onNewLocationReceived(NoahLocation newLocation, boolean isFirst) {
		if (newLocation != null) {
			currLocation = newLocation;
			// Clearing first leaves exactly one own-position marker on the overlay.
			myPointOverlay.getAllOverlay().clear();
			popView.setVisibility(View.GONE);
			myPointOverlay.addOverlay(new GooglePoiOverlayItem(currLocation.getGoogleGeoPoint(),
					"我的位置", ""));
			mMapCtrl.animateTo(currLocation.getGoogleGeoPoint());
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the callback only when onResume would have added it; stopUpdate runs either way.
		if (myLoactionTrace) {
			NoahLocationServer.getInstance().delLocationCallback(this);
		}
		NoahLocationServer.getInstance().stopUpdate();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Updates stop while the screen is paused, and the callback goes too, so no location
		// reaches the map views meanwhile.
		NoahLocationServer.getInstance().stopUpdate();
		if (myLoactionTrace) {
			NoahLocationServer.getInstance().delLocationCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		NoahLocationServer.getInstance().resumeUpdate();
		// Tracing screens register only while resumed, matching the removal in onPause.
		if (myLoactionTrace) {
			NoahLocationServer.getInstance().addLocationUpdateCallback(this);
		}
		super.onResume();
	}
}
