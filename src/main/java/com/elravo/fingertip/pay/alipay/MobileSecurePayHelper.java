/*
 * Asks SecurePayClient whether the secure pay service is installed.
 */
package com.elravo.fingertip.pay.alipay;

import android.content.Context;

import com.alipay.android.app.SecurePayClient;

/**
 * 检测支付宝安全支付服务。
 */
public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	/**
	 * 安全支付服务是否存在。
	 */
	public boolean detectMobile_sp() {
		return SecurePayClient.isServiceInstalled();
	}
}
