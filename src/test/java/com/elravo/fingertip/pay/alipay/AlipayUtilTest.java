/*
 * Round-trips a signed order through AlipayUtil and ResultChecker. AlipayUtil builds the order and
 * signs it with the private key set in YesGuoAlipayConfig. The test wraps it in a reply of the
 * payment service's shape, and ResultChecker verifies the sign against RSA_ALIPAY_PUBLIC. The
 * config fields are static, so each is set before the call that reads it.
 */
package com.elravo.fingertip.pay.alipay;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.elravo.fingertip.pay.alipay.config.YesGuoAlipayConfig;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayUtilTest {

	/**
	 * Keys go into the config as Base64 of their encoded form, without line breaks.
	 */
	private static String base64(Key key) {
		return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
	}

	@Test
	public void aSignedAnswerChecksOnlyWithTheMatchingKeyAndUntouched() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair signer = generator.generateKeyPair();
		YesGuoAlipayConfig.PARTNER = "2088001";
		YesGuoAlipayConfig.SELLER = "pay@shop.example";
		YesGuoAlipayConfig.RSA_PRIVATE = base64(signer.getPrivate());
		String order = AlipayUtil.getOrderInfo("订单", "订单", "12.50", "T42");
		assertEquals("partner=\"2088001\"&seller=\"pay@shop.example\"&out_trade_no=\"T42\""
				+ "&subject=\"订单\"&body=\"订单\"&total_fee=\"12.50\"", order);
		// Only the order string is signed; the sign-type pair and the quoted sign are appended
		// after it inside result={...}.
		String answer = "resultStatus={9000};memo={};result={" + order + "&"
				+ AlipayUtil.getSignType() + "&sign=\""
				+ AlipayUtil.sign(AlipayUtil.getSignType(), order) + "\"}";

		YesGuoAlipayConfig.RSA_ALIPAY_PUBLIC = base64(signer.getPublic());
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_SUCCEED, new ResultChecker(answer).checkSign());
		// Changing total_fee from 12.50 to 0.01 after signing must break the check.
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED,
				new ResultChecker(answer.replace("12.50", "0.01")).checkSign());
		// A public key from a fresh pair that never signed the order must fail as well.
		YesGuoAlipayConfig.RSA_ALIPAY_PUBLIC = base64(generator.generateKeyPair().getPublic());
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(answer).checkSign());
		// A not-paid answer with an empty result has no sign to check, so it gives
		// RESULT_INVALID_PARAM rather than a failed check.
		assertEquals(ResultChecker.RESULT_INVALID_PARAM,
				new ResultChecker("resultStatus={4000};memo={not paid};result={}").checkSign());
	}
}
