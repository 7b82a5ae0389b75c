/*
 * Location server on the Baidu map SDK: the constructor starts the map manager and registers a
 * listener, each new fix is filtered by isBetterLocation, and accepted fixes become the current
 * location and are pushed to every registered callback. stopUpdate and resumeUpdate toggle updates
 * through updateState, so repeated calls do nothing. POI clicks pass to a single settable handler,
 * and showMap packs points as JSON text into an Intent for a map activity.
 */
package com.elravo.androidfmk.location.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.elravo.androidfmk.location.ILocationCallback;
import com.elravo.androidfmk.location.ILocationServer;
import com.elravo.androidfmk.location.IPoiClickCallback;
import com.elravo.androidfmk.location.IPoiItemizedOverlay;
import com.elravo.androidfmk.location.NoahLocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BaiduLocationServer implements ILocationServer {

	private final String TAG="BiduLocationServer";
	private BMapManager mapManger =null;
	private String BMAP_APIKEY="YOUR_BAIDU_MAP_API_KEY";
	private NoahLocationListner gpsListener =new NoahLocationListner();
	private NoahLocationListner networkListener=new NoahLocationListner();
	private Context mContext;
	private Set<ILocationCallback> mCallbackList =new HashSet<ILocationCallback>();
	private IPoiClickCallback mClickCallback =null;//poi点击后要回调的对象
	/**
	 * Last accepted fix; null until the first one arrives, so getMyLocation may return null.
	 */
	private NoahLocation currentLocation=null;
	private boolean updateState=false;
	private MKLocationManager locationManager;
	/**
	 * True until the first update round ends; passed to callbacks as isFirst.
	 */
	private boolean isFirstLocation=true;
	
	public BaiduLocationServer(Context c) {
		// If any step throws, the error is logged and the remaining steps are skipped, leaving the
		// object partly set up.
		try {
			this.mContext =c;
			mapManger =new BMapManager(c);
			mapManger.init(BMAP_APIKEY, null);
			mapManger.start();
			locationManager =mapManger.getLocationManager();
			updateState=true;
			//注册GPS(0)和网络(1)
			locationManager.enableProvider(0);
			locationManager.enableProvider(1);
			locationManager.requestLocationUpdates(gpsListener);
			locationManager.setNotifyInternal(MININSTANCE, MINTIME);
			updateState=true;
		} catch (Exception e) {
			Log.e(TAG,e.getMessage(),e);
		}
	}
	
	public void stop() {
		mapManger.stop();
	}
	
	public BMapManager getMapManager(){
		return mapManger;
	}

	private static final int MINTIME = 10;
	private static final int MININSTANCE = 10;
	
    private class NoahLocationListner implements LocationListener{
		@Override
		public void onLocationChanged(Location location) {
			Log.v(TAG, "位置更新");
			// Exceptions, including any thrown by a callback, are dropped here, so one failing
			// callback stops the rest of that round.
			try {
				// The first fix is taken as it is; later ones are compared with the stored Android
				// Location.
				if(currentLocation!=null){
					if (isBetterLocation(location, currentLocation.getLocation())){
						currentLocation=new NoahLocation(location);
						updateLocation(currentLocation);
					}else{
						Log.v(TAG, "位置未变化");
					}
				}else{
					currentLocation=new NoahLocation(location);
					updateLocation(currentLocation);
				}
			} catch (Exception e) {
				//这个异常不处理
			}
		}
	}

	/**
	 * Callbacks are held in a HashSet, so delivery order is unspecified and a callback added twice
	 * is called once. A copy is walked, so a callback may remove itself or add another.
	 */
	private void updateLocation(NoahLocation location) {
		if(mCallbackList!=null){
			Iterator<ILocationCallback> it=new ArrayList<ILocationCallback>(mCallbackList).iterator();
			while(it.hasNext()){
				ILocationCallback listener=it.next();
				listener.onNewLocationReceived(location,isFirstLocation);
			}
		}
		// Cleared after the loop, so every callback in the first round sees true.
		isFirstLocation=false;
	}
    
	/**
	 * Accepts a fix over the current best when it is more than MINTIME (10) milliseconds newer and
	 * rejects it when more than 10 ms older; otherwise it compares accuracy in whole metres.
	 * Example: 5 ms newer with accuracy 30 against 50 gives a delta of -20 and is accepted; 5 ms
	 * newer from the same provider with 300 against 50 gives 250, above 200, and is rejected.
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean result = false;
		if (currentBestLocation == null) {
			// 如果原来的位置为空则认为当前位置就是最好的
			result = true;
		} else if (location == null) {
			// 如果当前的位置为空则认为当前位置不是最好的
			result = false;
		} else {
			// 检查新位置与原位置的时间差
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > MINTIME;
			boolean isSignificantlyOlder = timeDelta < -MINTIME;
			boolean isNewer = timeDelta > 0;

			// 新位置明显更新则接受
			if (isSignificantlyNewer) {
				result = true;
				// 新位置明显更旧则不接受
			} else if (isSignificantlyOlder) {
				result = false;
			} else {
				// 检查精度
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				// The int cast truncates, so a reading 0.7 m worse counts as equal and a newer one
				// is accepted.
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// 检查他们是否由于同一个提供者产生
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
						currentBestLocation.getProvider());

				// 决定是否接受新的位置
				if (isMoreAccurate) {
					result = true;
				} else if (isNewer && !isLessAccurate) {
					result = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					result = true;
				}
			}
		}

		return result;
	}
	/**
	 * 检查提供者
	 * 
	 * @param provider1
	 * 
	 * @param provider2
	 * 
	 * @return
	 * 
	 * 
	 */

	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}

		return provider1.equals(provider2);
	}

	@Override
	public NoahLocation getMyLocation() {
		return currentLocation;
	}

	public NoahLocation getOnceLocation() {
		return null;
	}

	@Override
	public void addLocationUpdateCallback(ILocationCallback callback) {
		// A new callback immediately gets the current fix with isFirst true, even after earlier
		// rounds.
		mCallbackList.add(callback);
		if(currentLocation!=null){
			callback.onNewLocationReceived(currentLocation, true);
		}
	}

	@Override
	public void delLocationCallback(ILocationCallback callback) {
		mCallbackList.remove(callback);
	}

	@Override
	public void stopUpdate() {
		// The listener is removed before the manager stops; resumeUpdate restarts the manager
		// before registering again.
		if(updateState){
			locationManager.removeUpdates(gpsListener);
			updateState=false;
			mapManger.stop();
		}
		
	}

	@Override
	public void resumeUpdate() {
		if(!updateState){
			mapManger.start();
			locationManager.requestLocationUpdates(gpsListener);
			updateState=true;
		}
		
	}
	
	
	/**
	 * 设置poi点的点击事件
	 * @param callback
	 */
	@Override
	public void setPoiClickCallback(IPoiClickCallback callback){
		this.mClickCallback=callback;
	}
	
	/**
	 * poi点被点击
	 * @param poi
	 */
	@Override
	public void onPoiClick(IPoiItemizedOverlay poi){
		// Without a handler the click is ignored.
		if(mClickCallback!=null){
			this.mClickCallback.onPoiClick(poi);
		}
	}

	@Override
	public void showMap(Activity currAct, NoahLocation location,
			List<NoahLocation> poiList) {
		// Overloads fill in defaults: the default activity, tracing on, and no center point.
		this.showMap(currAct, null, location, poiList);
	}

	@Override
	public void showMap(Activity currAct, Class mapActivitycls,
			NoahLocation location, List<NoahLocation> poiList) {
		this.showMap(currAct, mapActivitycls, location, poiList,true);
	}

	@Override
	public void showMap(Activity currAct, Class mapActivitycls,
			NoahLocation location, List<NoahLocation> poiList,
			boolean locationTrace) {
		this.showMap(currAct, mapActivitycls, location, poiList,locationTrace,null);
	}

	@Override
	public void showMap(Activity currAct, Class mapActivitycls,
			NoahLocation mylocation, List<NoahLocation> poiList,
			boolean locationTrace, NoahLocation centerLocation) {
		Class c=mapActivitycls;
		if(c==null){
			c=BaiduMapActivity.class;
		}
	    Intent intent =new Intent(currAct,c);
	    // Each point travels as NoahLocation JSON text, readable by the NoahLocation String
	    // constructor; a null list gives an empty poilist.
	    ArrayList<String> dispPoiList =new ArrayList<String>();
	    if(poiList!=null){
	    	for(NoahLocation poi:poiList){
	    		dispPoiList.add(poi.toString());
	    	}
	    }
	    Bundle mbundle=new Bundle();
	    // location is added only when given and center only when it has both coordinates, so
	    // receivers must handle missing keys; poilist and trace are always present.
	    if(mylocation!=null){
	    	mbundle.putString("location", mylocation.toString());
	    }
	    mbundle.putStringArrayList("poilist", dispPoiList);
	    mbundle.putBoolean("trace", locationTrace);
	    if(centerLocation!=null&&centerLocation.getLatitude()!=null&&centerLocation.getLongitude()!=null){
	    	mbundle.putString("center", centerLocation.toString());
	    }
	    
	    intent.putExtras(mbundle);
		currAct.startActivity(intent);
	}
}
