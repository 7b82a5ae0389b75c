/*
 * Pulls the result={...} part out of mContent, splits it into the signed text and the Base64
 * signature, and verifies them with the Alipay public key.
 */
package com.elravo.fingertip.pay.alipay;

import android.util.Base64;

import com.elravo.fingertip.pay.alipay.config.YesGuoAlipayConfig;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 校验安全支付服务返回串的签名。返回串形如
 * resultStatus={9000};memo={...};result={订单串&success="true"&sign_type="RSA"&sign="..."}，
 * result中sign_type之前的部分由支付宝签名，用 YesGuoAlipayConfig.RSA_ALIPAY_PUBLIC 验证。
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	/**
	 * 返回串里没有签名时为 RESULT_INVALID_PARAM，签名不符为 RESULT_CHECK_SIGN_FAILED，
	 * 签名相符为 RESULT_CHECK_SIGN_SUCCEED。
	 */
	public int checkSign() {
		String resultTag = "result={";
		int start = mContent == null ? -1 : mContent.indexOf(resultTag);
		// The last '}' in the whole string closes the result part, so result must be the final
		// field; "result={}" leaves an empty result that fails the next check.
		int end = mContent == null ? -1 : mContent.lastIndexOf("}");
		if (start < 0 || end < start + resultTag.length()) {
			return RESULT_INVALID_PARAM;
		}
		String result = mContent.substring(start + resultTag.length(), end);
		int signTypeAt = result.indexOf("&sign_type=");
		String signTag = "&sign=\"";
		// This search cannot match inside &sign_type=, because there the character after sign is
		// an underscore.
		int signAt = result.indexOf(signTag);
		if (signTypeAt < 0 || signAt < 0 || !result.endsWith("\"")) {
			return RESULT_INVALID_PARAM;
		}
		// Trace: result a="1"&sign_type="RSA"&sign="QQ==" gives signed text a="1" and sign QQ==,
		// the closing quote being dropped by length() - 1.
		String signed = result.substring(0, signTypeAt);
		String sign = result.substring(signAt + signTag.length(), result.length() - 1);
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(
							YesGuoAlipayConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(AlipayUtil.SIGN_ALGORITHM);
			signature.initVerify(key);
			signature.update(signed.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT))
					? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			// A key that fails to decode or a malformed signature counts as a failed check, not an
			// invalid parameter.
			return RESULT_CHECK_SIGN_FAILED;
		}
	}
}
