/*
 * Keeps a NetWorkBrodCast receiver registered for connectivity-change broadcasts for as long as
 * this service lives: onCreate registers it, onDestroy unregisters it, and binding is refused.
 */
package com.elravo.fingertip.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.elravo.fingertip.broadcast.NetWorkBrodCast;

public class BroadCastService extends Service  {
	private NetWorkBrodCast netWorkBroadCast =new  NetWorkBrodCast();
	

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("Service onBind--->");
		return null;
	}
	@Override
	public void onCreate() {
		System.out.println("Service onCreate--->");
		super.onCreate();
		IntentFilter  filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// The same receiver instance is kept in a field so that onDestroy unregisters exactly the
		// one registered here.
		this.registerReceiver(netWorkBroadCast, filter);
	}
	
	public void onDestroy() {
			System.out.println("Service onDestroy--->");
		super.onDestroy();
		this.unregisterReceiver(netWorkBroadCast);
	}

	
	public void onStart(Intent intent, int startId) {
		System.out.println("Service onStart--->");
		super.onStart(intent, startId);
	}
	
	
}
