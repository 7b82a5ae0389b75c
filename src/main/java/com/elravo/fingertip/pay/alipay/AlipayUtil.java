/*
 * Builds the merchant order string from YesGuoAlipayConfig and the given fields, and signs text
 * with the merchant RSA key; ResultChecker verifies replies with the same algorithm.
 */
package com.elravo.fingertip.pay.alipay;

import android.util.Base64;

import com.elravo.fingertip.pay.alipay.config.YesGuoAlipayConfig;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息：组装商户订单串，并用商户私钥做RSA签名。
 */
public class AlipayUtil {

	/**
	 * Package-private so ResultChecker verifies with the algorithm used for signing.
	 */
	static final String SIGN_ALGORITHM = "SHA1WithRSA";

	/**
	 * 商户订单串：参数名="值"，以&连接。
	 */
	public static String getOrderInfo(String subject, String body,
			String totalFee, String outTradeNo) {
		return "partner=\"" + YesGuoAlipayConfig.PARTNER + "\""
				+ "&seller=\"" + YesGuoAlipayConfig.SELLER + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + totalFee + "\"";
	}

	/**
	 * 签名类型参数，调用方以&接在订单串之后。
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 用 YesGuoAlipayConfig.RSA_PRIVATE 对订单串做RSA签名，返回Base64编码的签名。
	 */
	public static String sign(String signType, String content) {
		try {
			// The key is decoded from RSA_PRIVATE on every call, so it must be set before signing;
			// any failure, from decoding to signing, becomes an IllegalStateException naming
			// signType.
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(
							YesGuoAlipayConfig.RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 signature free of line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("签名失败: " + signType, e);
		}
	}
}
