/*
 * Stand-in for the client side of the Alipay secure-payment service, the outside billing service that
 * MobileSecurePayer hands a signed order to. Billing is not rebuilt: the service counts as present, takes
 * no money and answers every payment "not paid" (resultStatus 4000, an empty result without a sign).
 */
package com.alipay.android.app;

public final class SecurePayClient {

	/** Whether the payment service is on the phone. */
	public static boolean isServiceInstalled() {
		return true;
	}

	/** Hands the signed order to the service and blocks until it answers; call it off the main thread. */
	public static String pay(String orderInfo) {
		return "resultStatus={4000};memo={not paid};result={}";
	}
}
