/*
 * Sends named calls to a SOAP service and returns the replies as JSON. callWS wraps the method
 * name and the JSON-encoded parameters into one callFunction request, adds session fields, and
 * returns the response text. If the reply says the user is not logged in, it logs in again and
 * repeats the call. callWSMap parses that text into a map. checkNetWorkStatus and checkURL test
 * connectivity for callers such as VersionUpgrade.
 */
package com.elravo.androidfmk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravo.JSONObject;
import com.elravo.fingertip.services.LoginOrRegService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import wshttp.WsHttpTransportSE;

/**
 * 提交请求到webservice并获取结果
 */
public class WebserviceUtil {
	/* 请求地址 */
	public static String wsdl = "http://203.0.113.22:7001/service/shop";
	/**
	 * Prefixed to each method name to form the SOAP action, and used as the namespace of the
	 * request object.
	 */
	public static final String NAMESPACE = "http://webservice.shop.example/";

	/**
	 * 提交请求到后台(调用参数为Map，返回结果为Map)
	 * 
	 * @param methodName
	 *            接口名
	 * @param paramsMap
	 *            传入后台的参数(Map:参数名，参数值)
	 */
	public static Map<String, Object> callWSMap(String methodName,
			Map<String, Object> paramsMap, SharedPreferences sharedPre,
			Context context) {
		// If callWS or the JSON parsing throws, the empty map created here is returned.
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			result = callWS(methodName, paramsMap, sharedPre, context);
			map = JSONObject.toMapFromJsonString(result, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 提交请求到后台(调用参数为Map,返回结果为String)
	 * 
	 * @param methodName
	 *            接口名
	 * @param paramsMap
	 *            传入后台的参数(Map:参数名，参数值)
	 */
	public static String callWS(String methodName,
			Map<String, Object> paramsMap, SharedPreferences sharedPre,
			Context context) {
		// For example, the method checkversion gives the action NAMESPACE followed by
		// checkversion.
		String SOAP_ACTION = NAMESPACE + methodName;// 方法的命名空间
		// 默认返回值
		String value = "{RESULT:50,RESULTMSG:接口调用错误}";
		// Keeps error code 50 when a non-timeout exception occurs; 51 means no network and 52
		// means timeout.
		String result = value;
		try {
			// 检测网络状态
			boolean isNetok = FingerTipUtil.checkNetWork(context);
			if (isNetok) {
				// 预先置入参数
				paramsMap.put("TOKEN", InfoConf.TOKEN);
				paramsMap.put("MEMBER_ID", InfoConf.MEMBERID);
				paramsMap.put("VERSION_CODE", InfoConf.VERSION_CODE);
				paramsMap.put("VERSION_NAME", InfoConf.VERSION_NAME);
				SoapObject request = new SoapObject(NAMESPACE, "callFunction");// 创建请求对象
				String paramJson = JSONObject.toJsonStringFromMap(paramsMap,
						false);
				// 日志中不输出TOKEN
				Map<String, Object> logParams = new HashMap<String, Object>(paramsMap);
				// Removing TOKEN from a copy keeps it in the request while leaving it out of the
				// log.
				logParams.remove("TOKEN");
				System.out.println("调用方法:" + methodName);
				System.out.println("传入参数:" + JSONObject.toJsonStringFromMap(logParams, false));
				// The service receives only two arguments: in0 is the method name and in1 is the
				// JSON of all parameters.
				request.addProperty("in0", methodName);
				request.addProperty("in1", paramJson);
				// 添加请求的类容
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						110);// 110 即 SoapEnvelope.VER11
				envelope.dotNet = true;
				// 赋值给 SoapSerializationEnvelope实例变量bodyOut
				envelope.bodyOut = request;
				// 用于HTTP通信的方法
				WsHttpTransportSE ht = new WsHttpTransportSE(wsdl, 20000);
				ht.call(SOAP_ACTION, envelope);
				ht.debug = true;
				result = envelope.getResponse().toString();// 获取请求结果
			} else {
				value = "{RESULT:51,RESULTMSG:无法访问网络}";
				result = value;
			}
		} catch (SocketTimeoutException e) {
			value = "{RESULT:52,RESULTMSG:连接超时}";
			result = value;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		System.out.println("返回结果:" + result);
		// 当返回结果为未登录的时候尝试使用本地账户自动登录
		Map<String, Object> rMap = JSONObject.toMapFromJsonString(result, false);
		boolean loginResult = false;
		// A NOLOGIN value of "1" triggers initMember; if that succeeds, the same call is repeated
		// with sharedPre set to null, and each retry can trigger another one.
		if (rMap.get("NOLOGIN") != null
				&& rMap.get("NOLOGIN").toString().equals("1")) {
			// 重新登录
			loginResult = LoginOrRegService.initMember(context);
			// 当重新登录成功后重新执行上次调用的接口(注意：这里可能会出现递归)
			if (loginResult) {
				return callWS(methodName, paramsMap, null, context);
			}
		}
		return result;
	}

	/**
	 * 登录验证
	 */
	public static boolean isAutoLogin(SharedPreferences sharedPre,
			Context context) {
		// Reads PHONE and PASSWD from preferences and tries toLogin only when both are non-empty;
		// otherwise it returns false without a network call.
		boolean flag = false;
		String username = sharedPre.getString("PHONE", "");
		String pwd = sharedPre.getString("PASSWD", "");
		if (username != null && !"".equals(username) && pwd != null
				&& !"".equals(pwd)) {
			// 试着登录
			Map<String, Object> memberInfo = new HashMap<String, Object>();
			memberInfo.put("username", username);
			memberInfo.put("pwd", pwd);
			boolean loginResult = LoginOrRegService.toLogin(sharedPre,
					memberInfo, context);
			if (loginResult) {
				flag = true;
			}
		}
		return flag;
	}

	public static void main(String[] args) {
	}

	/**
	 * True only when an active network exists and reports that it is connected.
	 */
	public static boolean checkNetWorkStatus(Context cx) {
		boolean result;
		ConnectivityManager cm = (ConnectivityManager) cx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 判断该地址是否可以连通
	 */
	public static boolean checkURL(String url) {
		// True only for an HTTP 200 reply; a malformed URL or an IO failure, including either
		// 20-second timeout, gives false.
		boolean value = false;
		try {
			URL location = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) location
					.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != 200) {
				value = false;
			} else {
				value = true;
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}
}
