/*
 * Shows a Baidu map with the user's position, a set of points of interest and one shared info
 * bubble, all configured from the launching intent's extras. onCreate reads the position, an
 * optional center point, the POI strings and a trace flag. It then builds the map view, zoom
 * buttons, bubble and own-position overlay in that order, and dispLocation fills the overlays and
 * centers the map. POIs are grouped into one overlay per marker Drawable in poiOverlayMap, and all
 * those overlays share the same popView. When tracing is on, the activity subscribes to
 * NoahLocationServer while resumed and gets new fixes through onNewLocationReceived.
 */
package com.elravo.androidfmk.location.baidu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.elravo.androidfmk.location.ILocationCallback;
import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.ui.BaseBaiduMapActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses customise it through setContent, initControl, createMapMaker and fillPopView.
 */
public class BaiduMapActivity extends BaseBaiduMapActivity implements
		View.OnClickListener, ILocationCallback {

	private final String TAG = BaiduMapActivity.class.getSimpleName();
	public MapView mapView;
	public View popView;
	public MapController mMapCtrl;

	protected Drawable myDrawable;
	protected Drawable poiDrawable;

	protected NoahLocation currLocation;
	protected NoahLocation centerPoint;
	protected BaiduPoiItemizedOverlay myPointOverlay;
	/**
	 * Keyed by the marker Drawable, so POIs with the same marker share one overlay; in this class
	 * only loadPoiList creates it.
	 */
	protected Map<Drawable, BaiduPoiItemizedOverlay> poiOverlayMap;
	private BMapManager bMapManager = null;
	protected List<Overlay> mapOverlays;
	protected List<NoahLocation> poiList;
	/**
	 * Read from the "trace" extra, default false; when true, the activity subscribes to location
	 * updates in onResume and unsubscribes in onPause.
	 */
	protected boolean myLoactionTrace = false;
	/**
	 * The item and overlay that the center button returns to; set by dispLocation and
	 * onNewLocationReceived.
	 */
	protected BaiduPoiOverlayItem centerItem = null;
	protected BaiduPoiItemizedOverlay centerOverlay = null;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	protected void onCreate(Bundle state) {
		// Any exception during setup is logged and swallowed, leaving the activity open with
		// whatever was already initialised.
		try {
			super.onCreate(state);
			// requestWindowFeature must come before setContentView, which setContent calls on the
			// next line.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContent();

			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				String info = (String) bundle.get("location");
				if (info != null) {
					this.currLocation = new NoahLocation(info);
				}
				info = (String) bundle.get("center");
				if (info != null) {
					this.centerPoint = new NoahLocation(info);
				}
				// poiList is created only when extras exist, so without extras it stays null and
				// dispLocation loads no POIs.
				this.poiList = new ArrayList<NoahLocation>();
				List<String> infoList = bundle
						.getStringArrayList("poilist");
				if (infoList != null) {
					for (String poi : infoList) {
						poiList.add(new NoahLocation(poi));
					}
				}
				myLoactionTrace = bundle.getBoolean("trace", false);
			}

			poiDrawable = this.getResources().getDrawable(R.drawable.point_poi);
			myDrawable = this.getResources().getDrawable(R.drawable.point_my);
			// The singleton is cast to BaiduLocationServer; any other server type throws here and
			// ends in the catch below.
			bMapManager = ((BaiduLocationServer) NoahLocationServer
					.getInstance()).getMapManager();
			super.initMapActivity(bMapManager);
			// Order matters: initOverlay needs mapView, mMapCtrl and popView from the three calls
			// before it, and dispLocation needs mapOverlays and myPointOverlay.
			initMapview();
			initMapCtrl();
			initPopView();
			initOverlay();
			dispLocation();
			initControl();
		} catch (Exception e) {
			Log.e(TAG, "初始化map窗口异常:" + e.getMessage(), e);
		}

	}

	/**
	 * An overriding layout must still contain a MapView with id bmapView, which initMapview looks
	 * up.
	 */
	public void setContent() {
		this.setContentView(R.layout.activity_bmap);

	}

	/**
	 * 需要根据业务重载这个方法
	 */
	public void initControl() {

	}

	private void initOverlay() {
		myPointOverlay = new BaiduPoiItemizedOverlay(this.myDrawable, this,
				this.mapView, this.popView, this.mMapCtrl);
	}

	/**
	 * 初始化view的地图.
	 */
	private void initMapview() {
		mapView = (MapView) this.findViewById(R.id.bmapView);
		mapView.setClickable(true);
		mMapCtrl = mapView.getController();
		mapOverlays = mapView.getOverlays();

	}

	/**
	 * 初始化地图控制按钮.
	 */
	public void initMapCtrl() {
		// Each zoom control is wired only if the layout contains it, so a layout without
		// zoomLayout gets no buttons.
		LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.zoomLayout);
		if (zoomLayout != null) {
			Button mButtonZoomL = (Button) findViewById(R.id.mapZoomC);
			if (mButtonZoomL != null) {
				mButtonZoomL.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Does nothing until dispLocation or a new fix has chosen a center item.
						if (centerItem != null) {
							if (centerOverlay != null) {
								mMapCtrl.animateTo(centerItem.getPoint());
								centerOverlay.setFocus(centerItem);
							}
						}
					}
				});
			}
			Button mButtonZoomB = (Button) findViewById(R.id.mapZoomB);
			if (mButtonZoomB != null) {
				mButtonZoomB.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						mMapCtrl.zoomIn();
					}
				});
			}

			Button mButtonZoomS = (Button) findViewById(R.id.mapZoomL);
			if (mButtonZoomS != null) {
				mButtonZoomS.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						mMapCtrl.zoomOut();
					}
				});
			}
		}

		// Zoom level 16 is applied even when no buttons exist.
		mMapCtrl.setZoom(16);
	}

	/**
	 * 初始化气泡界面
	 */
	public void initPopView() {
		// Inflated once and attached to the map hidden; every overlay created afterwards gets this
		// same view as its bubble.
		if (this.popView == null) {
			this.popView = getLayoutInflater().inflate(R.layout.overlay_poi,
					null);
			mapView.addView(popView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, null,
					MapView.LayoutParams.BOTTOM_CENTER));
			popView.setVisibility(View.GONE);
		}
	}

	protected boolean firstLocation = true;

	/**
	 * 展示定位信息
	 */
	protected void dispLocation() {
		// POIs are loaded only on the first call. Later calls only re-add the overlays, once each,
		// with a single own-position marker.
		mapOverlays.clear();
		if (firstLocation) {
			// 展现poi地址
			if (poiList != null) {
				this.loadPoiList(currLocation, poiList);
			}
		}
		firstLocation = false;
		BaiduPoiOverlayItem myLocationItem = null;
		if (this.currLocation != null) {
			myLocationItem = new BaiduPoiOverlayItem(
					currLocation.getBaiduGeoPoint(), "我的位置", "");
			myLocationItem.setLocation(this.currLocation);
			// Clearing the live list skips populate, but addOverlay on the next line repopulates.
			myPointOverlay.getAllOverlay().clear();
			myPointOverlay.addOverlay(myLocationItem);
		}
		// On the map even without a location, so that the fixes of a traced position show.
		mapOverlays.add(myPointOverlay);
		if (this.poiOverlayMap != null) {
			for (BaiduPoiItemizedOverlay poioverlay : this.poiOverlayMap
					.values()) {
				mapOverlays.add(poioverlay);
			}
		}
		// The center button targets the user's own marker. Without a current location, centerItem
		// stays null and the button does nothing until a fix arrives.
		if (this.currLocation != null && myLocationItem != null) {
			this.centerItem = myLocationItem;
			this.centerOverlay = this.myPointOverlay;
		}
		// With no explicit center, the map centers on and focuses the own-position item, which
		// opens its bubble through onFocusChanged.
		if (centerPoint == null) {
			if (currLocation != null && myLocationItem != null) {
				mMapCtrl.setCenter(currLocation.getBaiduGeoPoint());
				myPointOverlay.setFocus(myLocationItem);
			}
		} else {

			mMapCtrl.setCenter(centerPoint.getBaiduGeoPoint());
			// When the center has a location ID, the first POI with the same ID gets focus and the
			// method returns; with no match the map stays centered with no bubble.
			if (centerPoint.getLocationID() != null) {
				for (BaiduPoiItemizedOverlay poioverlay : this.poiOverlayMap
						.values()) {
					for (OverlayItem item : poioverlay.getAllOverlay()) {
						BaiduPoiOverlayItem baiduItem = (BaiduPoiOverlayItem) item;
						if (centerPoint.getLocationID().equals(
								baiduItem.getLocation().getLocationID())) {
							poioverlay.setFocus(baiduItem);
							return;
						}
					}
				}
			}
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	/**
	 * Empties each existing POI overlay but keeps it in poiOverlayMap, then files each location
	 * under the overlay for its marker, creating overlays as new markers appear. It does not add
	 * them to mapOverlays; dispLocation does that after calling it. Example: three locations whose
	 * createMapMaker returns null, null and drawable A give two overlays, two items under
	 * poiDrawable and one under A.
	 */
	public void loadPoiList(NoahLocation currLocation,
			List<NoahLocation> poiList) {
		if (this.poiOverlayMap != null) {
			for (BaiduPoiItemizedOverlay poiOverlay : poiOverlayMap.values()) {
				// removeOverlay repopulates the overlay, so the map no longer draws or taps the
				// markers of the last list when the new one leaves the overlay empty.
				while (poiOverlay.size() > 0) {
					poiOverlay.removeOverlay(0);
				}
			}
		} else {
			poiOverlayMap = new HashMap<Drawable, BaiduPoiItemizedOverlay>();
		}
		BaiduPoiItemizedOverlay overlay = null;
		BaiduPoiOverlayItem poi = null;
		Drawable marker = null;
		for (NoahLocation location : poiList) {
			marker = this.createMapMaker(location);
			if (marker == null) {
				marker = poiDrawable;
			}
			overlay = this.poiOverlayMap.get(marker);
			if (overlay == null) {
				overlay = new BaiduPoiItemizedOverlay(marker, this, mapView,
						popView, mMapCtrl);
				this.poiOverlayMap.put(marker, overlay);
			}
			poi = new BaiduPoiOverlayItem(location.getBaiduGeoPoint(), location
					.getName(), "");
			poi.setLocation(location);
			overlay.addOverlay(poi);
		}
	}

	/**
	 * Hook giving the marker for a location; null, the default here, means poiDrawable. Returning
	 * the same Drawable instance for several locations puts them in one overlay.
	 */
	public Drawable createMapMaker(NoahLocation location) {
		return null;
	}

	/**
	 * 需要继承实现
	 * 
	 * @param popView
	 * @param location
	 * @return 气泡高度
	 */
	public int fillPopView(View popView, NoahLocation location) {
		TextView title_TextView = (TextView) popView
				.findViewById(R.id.map_poiTitle);
		// onFocusChanged passes null for items with no location or no location ID, which is how
		// the own-position marker gets this title.
		if (location == null) {

			title_TextView.setText("我的位置");
		} else {
			title_TextView.setText(location.getName());
		}
		// Overlays use this value as the bubble's height and offset only when their popPos is 2.
		return FingerTipUtil.getPixels(getResources(), 30);
	}

	/**
	 * Replaces the single own-position marker, which the center button then targets, and hides any
	 * open bubble before moving the map to the new fix.
	 */
	public void onNewLocationReceived(NoahLocation newLocation, boolean isFirst) {
		if (newLocation != null) {
			this.currLocation = newLocation;
			myPointOverlay.getAllOverlay().clear();
			myPointOverlay.getmPopView().setVisibility(View.GONE);
			// Unlike the item built in dispLocation, this one gets no NoahLocation, so its bubble
			// shows the own-position title.
			BaiduPoiOverlayItem myLocationItem = new BaiduPoiOverlayItem(
					currLocation.getBaiduGeoPoint(), "我的位置", "");
			myPointOverlay.addOverlay(myLocationItem);
			this.centerItem = myLocationItem;
			this.centerOverlay = this.myPointOverlay;
			mMapCtrl.animateTo(currLocation.getBaiduGeoPoint());
		}
	}

	/**
	 * Requires poiOverlayMap to exist, that is, loadPoiList must have run. A new marker gets its
	 * own overlay, added straight to mapOverlays so it draws without another dispLocation call,
	 * and poppos applies only then; an existing overlay keeps its popPos.
	 */
	public void addLocation(NoahLocation location, Drawable marker, int poppos) {
		if (marker == null) {
			marker = poiDrawable;
		}
		BaiduPoiItemizedOverlay overlay = this.poiOverlayMap.get(marker);
		if (overlay == null) {
			overlay = new BaiduPoiItemizedOverlay(marker, this, mapView,
					popView, mMapCtrl);
			this.poiOverlayMap.put(marker, overlay);
			this.mapOverlays.add(overlay);
			overlay.setPopPos(poppos);
		}
		BaiduPoiOverlayItem poi = new BaiduPoiOverlayItem(location
				.getBaiduGeoPoint(), location.getName(), "");
		poi.setLocation(location);
		overlay.addOverlay(poi);
	}

	/**
	 * Builds a plain item for the position without adding it to any overlay.
	 */
	public OverlayItem initMyLocation(NoahLocation currLocation) {
		OverlayItem myLocationItem = new OverlayItem(
				currLocation.getBaiduGeoPoint(), "我的位置", "");
		return myLocationItem;
	}

	@Override
	protected void onDestroy() {
		if (this.myLoactionTrace) {
			NoahLocationServer.getInstance().delLocationCallback(this);
		}
		NoahLocationServer.getInstance().stopUpdate();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// stopUpdate and delLocationCallback here mirror resumeUpdate and
		// addLocationUpdateCallback in onResume, so updates are requested only while the activity
		// is in front.
		NoahLocationServer.getInstance().stopUpdate();
		if (this.myLoactionTrace) {
			NoahLocationServer.getInstance().delLocationCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		NoahLocationServer.getInstance().resumeUpdate();
		if (this.myLoactionTrace) {
			NoahLocationServer.getInstance().addLocationUpdateCallback(this);
		}
		super.onResume();
	}

}
