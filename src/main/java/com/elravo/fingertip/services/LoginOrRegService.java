/*
 * Signs the member in against the web service and copies the reply into both the fingerConf
 * SharedPreferences and the static InfoConf fields that other code reads. toLogin is the shared
 * step: initMember and loginOut each build a request map and hand it to toLogin, which writes the
 * returned profile and counters when RESULT is "1". initMember first tries the stored auto-login
 * account, then falls back to registering the device with a chosen device id and logging in with
 * the credentials the server returns. updatePassword sends profile edits and, on success, rewrites
 * the remembered credentials and InfoConf.
 */
package com.elravo.fingertip.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginOrRegService {
	
	/**
	 * 
	 * 功能说明: 登录
	 * @param sharedPre
	 * @param memberInfo
	 * @param context
	 * @return
	 */
	public static boolean toLogin(SharedPreferences sharedPre ,Map<String, Object> memberInfo,Context context){
		// Stays false unless the reply has RESULT "1" and every unconditionally read field below
		// is present. Any exception, such as a missing RESULT or a non-numeric MEMBER_ID, is
		// caught and reported as false, but preference edits committed before the failure stay
		// committed.
		boolean flag=false;
		try{
		Map<String,Object> resultInfo= WebserviceUtil.callWSMap("login", memberInfo, null, context);
			if(resultInfo.get("RESULT").toString().equals("1")){
				 SharedPreferences.Editor edit = sharedPre.edit();
				 //存储记住密码内容
				 if(resultInfo.get("IS_AUTO_LOGIN")!=null&&resultInfo.get("IS_AUTO_LOGIN").toString().equals("1")){
				 edit.putLong("initMemberId", Long.valueOf(resultInfo.get("MEMBER_ID").toString()));
				 edit.putLong("memberId", Long.valueOf(resultInfo.get("MEMBER_ID").toString()));
				 edit.putString("username",resultInfo.get("USERNAME").toString());
				 edit.putString("pwd", resultInfo.get("PASSWD").toString());
				 edit.putString("activeState", resultInfo.get("IS_AUTO").toString());
				 edit.putString("nickname", resultInfo.get("NICKNAME")!=null?resultInfo.get("NICKNAME").toString():"");
				 edit.putString("sex", resultInfo.get("SEX").toString());
				 edit.putString("IS_AUTO_LOGIN", "1");
				 edit.putString("PHONE", resultInfo.get("PHONE")!=null?resultInfo.get("PHONE").toString():"");
				 edit.putString("EMAIL", resultInfo.get("EMAIL")!=null?resultInfo.get("EMAIL").toString():"");
				 edit.putString("loginTimes", resultInfo.get("LOGIN_TIME")!=null?resultInfo.get("LOGIN_TIME").toString():"");
				 edit.putString("LOWPRICE_CNT", resultInfo.get("LOWPRICE_CNT").toString());
				 edit.putString("ASSISTANT_CNT", resultInfo.get("ASSISTANT_CNT").toString());
				 edit.putString("GIFT_CNT", resultInfo.get("GIFT_CNT").toString());
				 edit.putString("TOKEN", resultInfo.get("TOKEN").toString());
				 edit.commit();
				 }else if(resultInfo.get("IS_AUTO_LOGIN")!=null&&resultInfo.get("IS_AUTO_LOGIN").toString().equals("0")){
					 if(resultInfo.get("IS_REMEMBER").toString().equals("1")){
					 edit.putString("realUsername", resultInfo.get("USERNAME").toString());
					 edit.putString("realPwd", resultInfo.get("PASSWD").toString());
					 edit.putString("realIsRemember", resultInfo.get("IS_REMEMBER").toString());
					 edit.commit();
					 }
				 }
				 //存储InfoConf全局静态变量值
				 if(resultInfo.get("IS_AUTO_LOGIN")!=null&&resultInfo.get("IS_AUTO_LOGIN").toString().equals("1")){
					 InfoConf.IS_AUTO_LOGIN="1";
				 }else if(resultInfo.get("IS_AUTO_LOGIN")!=null&&resultInfo.get("IS_AUTO_LOGIN").toString().equals("0")){
					 InfoConf.IS_AUTO_LOGIN="0";
				 }
				 // MEMBER_ID, PASSWD, SEX, IS_AUTO, the three counts and TOKEN are required here.
				 // A missing one throws and skips flag=true.
				 InfoConf.MEMBERID = Long.valueOf(resultInfo.get("MEMBER_ID").toString());
				 InfoConf.USERNAME =resultInfo.get("USERNAME")!=null?resultInfo.get("USERNAME").toString():"";
				 InfoConf.NICKNAME =resultInfo.get("NICKNAME")!=null?resultInfo.get("NICKNAME").toString():"";
				 InfoConf.PHONE = resultInfo.get("PHONE")!=null?resultInfo.get("PHONE").toString():"";
				 InfoConf.EMAIL = resultInfo.get("EMAIL")!=null?resultInfo.get("EMAIL").toString():"";
				 InfoConf.loginTimes=resultInfo.get("LOGIN_TIME")!=null?resultInfo.get("LOGIN_TIME").toString():"";
				 InfoConf.PWD = resultInfo.get("PASSWD").toString();
				 InfoConf.SEX = resultInfo.get("SEX").toString();
				 InfoConf.IS_AUTO= resultInfo.get("IS_AUTO").toString();
				 InfoConf.LOWPRICE_CNT = resultInfo.get("LOWPRICE_CNT").toString();
				 InfoConf.ASSISTANT_CNT = resultInfo.get("ASSISTANT_CNT").toString();
				 InfoConf.GIFT_CNT = resultInfo.get("GIFT_CNT").toString();
				 InfoConf.TOKEN=resultInfo.get("TOKEN").toString();
				 // The score fields default to "0", not to "", when the reply omits them.
				 InfoConf.SCORE_AMOUNT =resultInfo.get("SCORE_AMOUNT")==null?"0": resultInfo.get("SCORE_AMOUNT").toString();
				 InfoConf.SCORE_BALANCE=resultInfo.get("SCORE_BALANCE")==null?"0":resultInfo.get("SCORE_BALANCE").toString();
				 flag=true;
			 }
		}catch(Exception e){
			e.printStackTrace();
		}
	  return flag;
	}
	
	
	/**
	 * 
	 * 功能说明:登出 
	 * @param sharedPre
	 * @param context
	 * @return
	 */
	public static boolean loginOut(SharedPreferences sharedPre,Context context){
		Map<String, Object> memberInfo=new HashMap<String, Object>();
		boolean flag=false;
		// When the session is already the auto-login account there is nothing to switch back to,
		// so it reports success without any call. Otherwise it forgets the remembered user and
		// logs in again with the stored device account, returning that login's outcome.
		if(InfoConf.IS_AUTO_LOGIN.equals("1")){
		flag=true;
		}else{
			memberInfo.put("IS_AUTO_LOGIN", "1");
			memberInfo.put("USERNAME", sharedPre.getString("username", ""));
			memberInfo.put("PASSWD", sharedPre.getString("pwd", ""));
		// The real* keys are cleared before the new login, so realIsRemember then reads as "" and
		// initMember will not replay this user on a later start.
		SharedPreferences.Editor edit = sharedPre.edit();
		edit.remove("realUsername");
		edit.remove("realPwd");
		edit.remove("realIsRemember");
		edit.commit();
		flag=toLogin(sharedPre, memberInfo, context);
		}
	 return flag;
		
	}
	
	
	
	/**
	 * 
	 * 功能说明: 程序级登录,得到唯一标识，注册用户，若已注册，直接登录
	 * @param context
	 * @return
	 */
	public static boolean initMember(Context context) {
		try {
			boolean flagLogin=false;
		 // A cached member id is kept only if the token-validation call returns RESULT "1".
		 // String.valueOf turns a missing RESULT into "null", so that case falls through to a
		 // fresh login instead of throwing.
		 if(InfoConf.MEMBERID != null &&"1".equals(String.valueOf(WebserviceUtil.callWSMap(InfoConf.VALTOKE, new HashMap<String, Object>(), null, context).get("RESULT")))){
				flagLogin= true;
			}else{
				Map<String, Object> resultInfo=new HashMap<String, Object>();
				SharedPreferences sharedPre = context.getSharedPreferences("fingerConf", Context.MODE_PRIVATE);
				Map<String, Object> memberInfo = new HashMap<String, Object>();
				Map<String, Object> realMemberInfo = new HashMap<String, Object>();
				System.out.println(sharedPre.getLong("initMemberId", -1));
				System.out.println(sharedPre.getLong("initMemberId", -1));
				if(sharedPre != null){
					// Only an auto-login success in toLogin writes initMemberId, so a positive
					// value means a device account was stored; -1 is the default when it never
					// was.
					if(sharedPre.getLong("initMemberId", -1) > 0){
					    realMemberInfo.put("IS_AUTO_LOGIN", "0");
					    realMemberInfo.put("USERNAME", sharedPre.getString("realUsername", ""));
					    realMemberInfo.put("PASSWD", sharedPre.getString("realPwd", ""));
					    realMemberInfo.put("IS_REMEMBER", sharedPre.getString("realIsRemember", ""));
					    
						memberInfo.put("IS_AUTO_LOGIN", "1");
						memberInfo.put("USERNAME", sharedPre.getString("username", ""));
						memberInfo.put("PASSWD", sharedPre.getString("pwd", ""));
						// The device account logs in first. Only when that succeeds and
						// remember-me was "1" is the user's own login replayed, and its result is
						// ignored, so true is returned either way. If the device login fails,
						// control falls through to registration below.
						if(LoginOrRegService.toLogin(sharedPre, memberInfo, context)){
							if(realMemberInfo.get("IS_REMEMBER").equals("1")){
							LoginOrRegService.toLogin(sharedPre, realMemberInfo, context);
							}
							return true;
						}
					}
				}
				// Registration path: reached when there is no valid token, no stored device
				// account, or the stored login failed.
				PackageManager pm= context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
				String versionName=pi.versionName==null?"":pi.versionName;
			    String versionCode= pi.versionCode+"";
				
				Map<String, Object> phoneInfoMap = FingerTipUtil.getPhoneInfo(context);
				phoneInfoMap.put("versionName", versionName);
				phoneInfoMap.put("versionCode", versionCode);
				// The device id is taken in this order: IMEI (TYPE 1), then Android id (TYPE 2),
				// then a UUID saved earlier, then a new random UUID. Both UUID cases keep TYPE 3.
				String deviceId = "";
				int type = 3;

				if(phoneInfoMap.get("imei") != null){
					deviceId = phoneInfoMap.get("imei").toString();
					type = 1;
				}else if (phoneInfoMap.get("androidId") != null) {

					deviceId = phoneInfoMap.get("androidId").toString();
					type = 2;
					
				}else if (sharedPre != null && !"".equals(sharedPre.getString("memberUUID", ""))) {
					deviceId = sharedPre.getString("memberUUID", "");

				}else{

					deviceId = UUID.randomUUID().toString();
				}

				Map<String,Object> initInfoMap = new HashMap<String, Object>();
				initInfoMap.put("VERSION_NO", versionCode);
				initInfoMap.put("DEVICE_TYPE", phoneInfoMap.get("phoneModel"));//设备机型
				initInfoMap.put("DEVICE_ID", deviceId);
				initInfoMap.put("TYPE", type);
				initInfoMap.put("ANDROID_VERSION", phoneInfoMap.get("osVersion"));//系统版本号
					resultInfo = WebserviceUtil.callWSMap("initMember", initInfoMap, null, context);
				if (resultInfo.get("RESULT").toString().equals("1")) {

					// Only TYPE 3 ids are persisted, so a generated UUID is reused on the next
					// registration instead of a new one being made. IMEI and Android id are read
					// fresh each time.
					if(type == 3){//需要标记

						SharedPreferences.Editor edit = sharedPre.edit();
						edit.putString("memberUUID", deviceId);
						edit.commit();
					}
					// The server supplies the device account's credentials. Logging in with
					// IS_AUTO_LOGIN "1" makes toLogin store them as the auto-login account for
					// future starts.
					memberInfo.put("USERNAME", resultInfo.get("USERNAME").toString());
					memberInfo.put("PASSWD", resultInfo.get("PASSWD").toString());
					memberInfo.put("IS_AUTO_LOGIN", "1");
					if (LoginOrRegService.toLogin(sharedPre, memberInfo, context)) {
						// ISOLD "0" triggers the coupon request. It runs only after the login has
						// succeeded, and its exceptions are swallowed, so they never change the
						// returned result.
						if(resultInfo.get("ISOLD") != null && resultInfo.get("ISOLD").toString().equals("0")){//为初始用户则赠送优惠券
							try {
								Object key = resultInfo.get("VERSION_KEY");
								if(key != null && resultInfo.get("MEMBER_ID") != null){
									String beforDate = FingerTipUtil.formatDateToStr(new Date(),"yyyy-MM-dd");
									String oldStr = "finger";
									// The key is the MD5 of VERSION_KEY, today's local date as
									// yyyy-MM-dd and a fixed suffix. The same date string is also
									// sent as DATE.
									String secretKey = FingerTipUtil.encodeToMD5(key.toString()+beforDate+oldStr);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("versionNo", versionCode);
									map.put("MEMBER_ID", Long.valueOf(resultInfo.get("MEMBER_ID").toString()));
									map.put("DATE", beforDate);
									map.put("key", secretKey);
									Map<String, Object> couponMap = WebserviceUtil.callWSMap("initCoupon", map, null, context);
									// Only RESULT "1", "-3" and "-4" show a toast; any other code
									// passes silently.
									if(couponMap != null &&couponMap.get("RESULT").toString().equals("1")){
										FingerTipUtil.showToast(context, "会员礼券赠送成功,请到会员中心查看");
									}else if(couponMap != null && couponMap.get("RESULT").toString().equals("-3")){
										FingerTipUtil.showToast(context, "会员礼券赠送失败");
									}else if(couponMap != null && couponMap.get("RESULT").toString().equals("-4")){
										FingerTipUtil.showToast(context, "礼券已赠送完");
									}
								}
							} catch (Exception e) {
							}
						}
					  flagLogin= true;
					} else {
					  flagLogin= false;
					}

				} else {

					flagLogin= false;
				}

				
			}
			return flagLogin;
		} catch (Exception e) {
			// Any exception ends as false, whether it comes from the package lookup or from a
			// missing field in a reply.
			e.printStackTrace();
			try {
				return false;
			} catch (Exception e2) {
			
                 return false;
			}
		}

	}
	
	
	/**
	 * 
	 * 功能说明: 修改密码
	 * @param memberInfo
	 * @param context
	 * @return
	 */
	public  Map<String,Object>  updatePassword(Map<String,Object> memberInfo,Context context){
		Map<String,Object> resultMap=null;
		// Exceptions are not caught here, so a reply without IS_SUCC throws to the caller.
		resultMap=WebserviceUtil.callWSMap("memberEdit", memberInfo, null, context);
		if(resultMap.get("IS_SUCC").toString().equals("1")){
			SharedPreferences sharedPre=context.getSharedPreferences("fingerConf", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPre.edit();
			// The stored credentials are compared with the current InfoConf values to find the
			// logged-in account. Either match writes the new credentials to the real* keys only;
			// username and pwd are left as they were.
			if(InfoConf.USERNAME.equals(sharedPre.getString("username", ""))&&InfoConf.PWD.equals(sharedPre.getString("pwd", ""))){
			edit.putString("realUsername", memberInfo.get("USERNAME").toString());
			edit.putString("realPwd",memberInfo.get("PASSWD").toString());
			}
			if(InfoConf.USERNAME.equals(sharedPre.getString("realUsername", ""))&&InfoConf.PWD.equals(sharedPre.getString("realPwd", ""))){
				edit.putString("realUsername", memberInfo.get("USERNAME").toString());
				edit.putString("realPwd",memberInfo.get("PASSWD").toString());
				}
		 // memberInfo must carry USERNAME, NICKNAME, PHONE, PASSWD, EMAIL and SEX. A missing one
		 // throws before commit, so the preference edits above are not saved.
		 InfoConf.USERNAME = memberInfo.get("USERNAME").toString();
		 InfoConf.NICKNAME = memberInfo.get("NICKNAME").toString();
		 InfoConf.PHONE = memberInfo.get("PHONE").toString();
		 InfoConf.PWD = memberInfo.get("PASSWD").toString();
		 InfoConf.EMAIL = memberInfo.get("EMAIL").toString();
		 InfoConf.SEX = memberInfo.get("SEX").toString();
		 InfoConf.IS_AUTO="1";
		 edit.commit();
		}
		return resultMap;
	}
	
}
