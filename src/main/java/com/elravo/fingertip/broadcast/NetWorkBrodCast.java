/*
 * Shows a toast whenever a received broadcast finds the network unusable; when connected, nothing
 * happens.
 */
package com.elravo.fingertip.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elravo.androidfmk.utils.FingerTipUtil;

/**
 * 网络状态变化的广播(由BroadCastService注册)：网络断开时提示用户
 */
public class NetWorkBrodCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!FingerTipUtil.checkNetWork(context)) {
			FingerTipUtil.showToast(context, "网络连接不正确!");
		}
	}
}
