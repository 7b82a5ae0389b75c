/*
 * Runs a background thread for the service's lifetime. Once an hour, between 10:00 and 21:59 and
 * with network available, it makes sure a member is signed in, asks the server for an unread
 * notice and posts that notice as a status-bar notification. The notice's JUMP_TYPE picks which
 * screen the notification opens, and onDestroy interrupts the thread to stop the loop.
 */
package com.elravo.fingertip.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elravo.JSONObject;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.WelcomeActvity;
import com.elravo.fingertip.activity.member.MemberActivity;

import java.util.Date;
import java.util.HashMap;

public class NotificationService extends Service {

	/**
	 * Every notice is posted with this same id, so a new one replaces the previous notification
	 * instead of stacking.
	 */
	int NOTIFY_ID = 0;
	Thread checkTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		checkTimer = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						Date nowDate = new Date();
						int nowHours = nowDate.getHours();
						long nowTime = System.currentTimeMillis();
						Context context = getApplicationContext();
						// a check that fails (a reply that is not JSON) ends only that check, not the hourly loop
						try {
						if (nowHours<22&&nowHours > 9 && FingerTipUtil.checkNetWork(context)) {
							// initMember may register or log in again, so one hourly check can
							// make several web-service calls before the unread query.
							if (LoginOrRegService.initMember(getApplicationContext())) {
								String noReadReply = WebserviceUtil.callWS(InfoConf.QUERY_NO_READ,new HashMap<String, Object>(),FingerTipUtil.getPer(context), context);
								JSONObject noReadJson = new JSONObject(noReadReply);
								String msgContent=noReadJson.optString("NOTIFY_MSG", "");
								Integer msgType=noReadJson.optInt("JUMP_TYPE", 0);
								// A notice is shown only when NOTIFY_MSG is non-empty and
								// JUMP_TYPE is non-zero. JUMP_TYPE 1 opens WelcomeActvity, and any
								// other non-zero value opens MemberActivity.
								if(!msgContent.equals("")&&msgType!=0){
								PendingIntent messagependingintent = null;
								Notification messagenotification = new Notification();
								messagenotification.icon = R.drawable.icon;
								messagenotification.tickerText = "指尖商城";
								messagenotification.defaults = Notification.DEFAULT_SOUND;
								messagenotification.flags = Notification.FLAG_AUTO_CANCEL;
								NotificationManager messagenotificatiomanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								messagenotification.setLatestEventInfo(NotificationService.this, "指尖商城",msgContent, messagependingintent);
								Intent messageintent =  null;
								if(msgType==1){
								messageintent =new Intent(NotificationService.this, WelcomeActvity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
								 messageintent.addCategory(Intent.CATEGORY_LAUNCHER);
								}else{
									messageintent =new Intent(NotificationService.this, MemberActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
									messageintent.addCategory(Intent.CATEGORY_LAUNCHER);
								}
								// The pending intent is built after the target activity is chosen
								// and assigned to contentIntent before notify, so a tap opens that
								// screen.
								messagependingintent = PendingIntent.getActivity(NotificationService.this, 0, messageintent, 0);
								messagenotification.contentIntent = messagependingintent;
								messagenotificatiomanager.notify(NOTIFY_ID, messagenotification);
								}
							}
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					// 等待1小时
						Thread.sleep(1000*60*60);
					}

				} catch (Exception e) {
					// Reached when the interrupt from onDestroy hits the hourly sleep, which ends
					// the loop and the thread.
					e.printStackTrace();
					Log.d("提醒", "异常");
				} 
			}
		};

		checkTimer.start();

	}

	@Override
	public void onDestroy() {
		try {
			if (checkTimer != null) {
				checkTimer.interrupt();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
