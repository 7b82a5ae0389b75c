package com.elravo.fingertip.pay.alipay.config;

/**
 * 支付宝商户参数。服务器在下单（saveOrder）和在线支付（onlinePay）的回复中给出，界面收到后写入这里，
 * AlipayUtil 和 ResultChecker 从这里读取。
 */
public class YesGuoAlipayConfig {

	// 合作商户ID
	public static String PARTNER = "";
	// 收款的支付宝账号
	public static String SELLER = "";
	// 商户私钥，PKCS8格式，Base64编码
	public static String RSA_PRIVATE = "";
	// 支付宝公钥，X509格式，Base64编码
	public static String RSA_ALIPAY_PUBLIC = "";
	// 安全支付服务的安装包名
	public static String ALIPAY_PLUGIN_NAME = "";
}
