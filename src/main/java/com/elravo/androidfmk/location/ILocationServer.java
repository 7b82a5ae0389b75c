package com.elravo.androidfmk.location;

import android.app.Activity;

import java.util.List;

/**
 * 地址服务接口类
 * 
 */
public interface ILocationServer {

	/**
	 * Can be null until a first location has been received.
	 */
	public NoahLocation getMyLocation();

	/**
	 * Adding a callback may report the current location to it at once, before any new update
	 * arrives.
	 */
	public void addLocationUpdateCallback(ILocationCallback callback);

	/**
	 * Removing a callback that was never added has no effect; callers should remove callbacks they
	 * added once they no longer want updates.
	 */
	public void delLocationCallback(ILocationCallback callback);
	
	/**
	 * 设置poi点的点击事件
	 * @param callback
	 */
	public void setPoiClickCallback(IPoiClickCallback callback);
	
	/**
	 * poi点被点击
	 * @param poi
	 */
	public void onPoiClick(IPoiItemizedOverlay poi);


	/**
	 * 停止自动更新当前位置
	 */
	public void stopUpdate();

	/**
	 * 继续自动更新当前位置
	 */
	public void resumeUpdate();

	/**
	 * 显示地图
	 * @param currAct
	 * @param location
	 * @param poiList
	 */
	public void showMap(Activity currAct, NoahLocation location,
			List<NoahLocation> poiList);

	/**
	 * 显示地图
	 * @param currAct
	 * @param mapActivitycls 用户自定义的地图activity,如果为空是使用默认的activity
	 * @param location
	 * @param poiList
	 */
	public void showMap(Activity currAct, Class mapActivitycls,
			NoahLocation location, List<NoahLocation> poiList);

	/**
	 * 显示地图，并且指定是否跟踪当前位置
	 * @param currAct
	 * @param mapActivitycls 用户自定义的地图activity,如果为空是使用默认的activity
	 * @param location
	 * @param poiList
	 * @param locationTrace 是否跟踪当前位置
	 */
	public void showMap(Activity currAct, Class mapActivitycls,
			NoahLocation location, List<NoahLocation> poiList,
			boolean locationTrace);

	/**
	 * 显示地图，并且指定是否跟踪当前位置
	 * @param currAct
	 * @param mapActivitycls 用户自定义的地图activity,如果为空是使用默认的activity
	 * @param location 
	 * @param poiList
	 * @param locationTrace
	 * @param centerLocation 地图中心点
	 */
	public void showMap(Activity currAct, Class mapActivitycls,
			NoahLocation location, List<NoahLocation> poiList,
			boolean locationTrace, NoahLocation centerLocation);

}
