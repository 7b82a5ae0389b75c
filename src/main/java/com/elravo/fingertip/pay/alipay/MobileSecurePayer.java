/*
 * Runs the blocking SecurePayClient.pay call on a new thread and sends its result string to the
 * caller's Handler.
 */
package com.elravo.fingertip.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.SecurePayClient;

/**
 * 把签名后的订单交给支付宝安全支付服务，并把服务的回答发给调用方的Handler。
 */
public class MobileSecurePayer {

	/**
	 * 在后台线程里支付，回答作为 msg.obj、以 myWhat 作为 msg.what 发给 callback。
	 */
	public boolean pay(final String strOrderInfo, final Handler callback,
			final int myWhat, Activity activity) {
		new Thread(new Runnable() {
			public void run() {
				String result = SecurePayClient.pay(strOrderInfo);
				Message msg = callback.obtainMessage(myWhat, result);
				callback.sendMessage(msg);
			}
		}).start();
		// Always true and returned at once; the outcome arrives later as a message on the
		// Handler's thread.
		return true;
	}
}
