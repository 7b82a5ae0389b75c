/*
 * Holds one process-wide location server chosen at start: type 1 gives the Google server, and any
 * other value gives the Baidu one. getInstance throws BizException until start has run, and a
 * later start replaces the held instance.
 */
package com.elravo.androidfmk.location;

import android.content.Context;

import com.elravo.androidfmk.location.baidu.BaiduLocationServer;
import com.elravo.androidfmk.location.google.GoogleLocationServer;
import com.elravo.fingertip.exception.BizException;

public class NoahLocationServer {

	private static ILocationServer instance =null;
	private static int mapType=0;
	private final String TAG="NoahLocationServer";
	private Context mContext;

	public static void start(Context c,int type) {
		if (type == 1) {
			instance = new GoogleLocationServer(c);
		} else {
			instance = new BaiduLocationServer(c);
		}
		NoahLocationServer.mapType = type;
	}

	/**
	 * Needs start to have run first.
	 */
	public static void stop() {
		instance.stopUpdate();
	}

	public static ILocationServer getInstance() {
		if (instance == null) {
			throw new BizException("定位服务未启动");
		}
		return instance;
	}

	public static int getMapType() {
		return NoahLocationServer.mapType;
	}
}
