/*
 * Runs startup work and writes its results into the shared static InfoConf fields: version name
 * and code, application context, index background drawable, and a reset of LAST_VISIT_INDEX_TIME.
 * onCreate runs on the UI thread. It reads the display size, picks the splash image, checks the
 * network and registers as a location callback. The heavy work runs on a separate thread:
 * initLocal first, then initNetWork, but only when the network check passed and initLocal
 * succeeded. The location server started here keeps running after the splash ends and is stopped
 * by MainActivity.onDestroy.
 */
package com.elravo.fingertip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elravo.androidfmk.location.ILocationCallback;
import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.ImageFileCache;
import com.elravo.fingertip.pic.NewLoadImage;
import com.elravo.fingertip.services.LoginOrRegService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash screen. It picks an image by screen width and starts analytics and location. After 2 s a
 * background thread initialises data, opens MainActivity with "isSucc" set to "1" or "0", then
 * finishes.
 */
public class WelcomeActvity extends Activity implements ILocationCallback {

	private long m_dwSplashTime = 3000;
	/**
	 * Defaults for when the display size cannot be read; they are normally overwritten in onCreate
	 * and read again by initNetWork on the splash thread.
	 */
	private int width = 480;
	private int height = 800;
	/**
	 * False when the network check fails; the splash thread then skips initNetWork and reports
	 * "0".
	 */
	private boolean isRight = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			InfoConf.LAST_VISIT_INDEX_TIME = 0L;
			super.onCreate(savedInstanceState);
			setContentView(R.layout.welcome);

			WindowManager mWindowManager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			width = mWindowManager.getDefaultDisplay().getWidth();
			height = mWindowManager.getDefaultDisplay().getHeight();

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// Created only for the constructor's side effects; the instance is not kept.
			new ImageFileCache();
			ImageView welcomeImg = (ImageView) findViewById(R.id.welcomeImg);

			// This default stays for widths above 1280, where no branch below matches. Example:
			// width 600 fails 320 and 480, matches 640, and shows the 640x960 image.
			welcomeImg.setImageResource(R.drawable.welcome_720_1280);

			if (width <= 320) {
				welcomeImg.setImageResource(R.drawable.welcome_320_480);
			} else if (width <= 480) {
				welcomeImg.setImageResource(R.drawable.welcome_480_800);
			} else if (width <= 640) {
				welcomeImg.setImageResource(R.drawable.welcome_640_960);
			} else if (width <= 1280) {
				welcomeImg.setImageResource(R.drawable.welcome_720_1280);
			}

			FingerTipUtil.initScreen(this);

			// 友盟统计

			com.umeng.analytics.MobclickAgent.setDebugMode(false);
			Log.LOG=true;

			com.umeng.analytics.MobclickAgent.onError(this);
			com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);

			// 启动定位

			NoahLocationServer.start(getApplicationContext(), 2);

			// This activity unregisters in onNewLocationReceived after the first fix, or in
			// onDestroy when no fix came before the splash ended.
			NoahLocationServer.getInstance().addLocationUpdateCallback(this);

			// 检查网络

			if (!FingerTipUtil.checkNetWork(this)) {
				FingerTipUtil.showToast(getApplicationContext(), "网络连接不正确!");
				isRight = false;
			}

			// This work runs off the UI thread, so the 2 s sleep and the web service calls do not
			// block the screen.
			Thread splashTimer = new Thread() {
				public void run() {
					try {
						boolean isSucc = false;
						try {
							sleep(2000);
							isSucc = initLocal();

							if (isRight) {
								// && short-circuits, so initNetWork is not called at all when
								// initLocal has already failed.
								isSucc = isSucc && initNetWork() ? true : false;
							} else 
								isSucc = false;
							
							Intent mainIntent = new Intent(
									WelcomeActvity.this, MainActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mainIntent.putExtra("isSucc", isSucc ? "1" : "0");
							startActivity(mainIntent);
						} catch (Exception ex) {
							ex.printStackTrace();
							Intent mainIntent = new Intent(
									WelcomeActvity.this, MainActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mainIntent.putExtra("isSucc", "0");
							startActivity(mainIntent);
						}
					} finally {
					
						// Runs whether or not MainActivity was started, so back never returns to the
						// splash.
						finish();
					}
				}
			};
			splashTimer.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only exceptions other than NameNotFoundException make this return false; a missing package
	 * is ignored and leaves the earlier version values in place.
	 */
	public boolean initLocal() {
		boolean isSucc = true;
		try {
			PackageManager pm = getApplication().getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(getApplication()
						.getPackageName(), PackageManager.GET_ACTIVITIES);
				// A null versionName is stored as an empty string.
				String name = pi.versionName == null ? "" : pi.versionName;
				int code = pi.versionCode;
				InfoConf.VERSION_CODE = code + "";
				InfoConf.VERSION_NAME = name;
			} catch (NameNotFoundException e) {
			}

			Context context = this.getApplicationContext();
			InfoConf.context = context;
			FingerTipUtil.isOffImg(context);

		} catch (Exception ex) {
			ex.printStackTrace();
			isSucc = false;
		}
		return isSucc;
	}

	/**
	 * The result depends only on LoginOrRegService.initMember; a failed background fetch alone
	 * keeps the default drawable and does not make this false.
	 */
	public boolean initNetWork() {
		boolean isSucc = false;
		try {
			BitmapDrawable defaultbd = null;
			if (width <= 320) {

				defaultbd = (BitmapDrawable) getResources().getDrawable(
						R.drawable.defalut_320_480);
			} else if (width <= 480) {
				defaultbd = (BitmapDrawable) getResources().getDrawable(
						R.drawable.defalut_480_800);
			} else if (width <= 640) {
				defaultbd = (BitmapDrawable) getResources().getDrawable(
						R.drawable.defalut_640_960);
			} else if (width <= 1000) {
				defaultbd = (BitmapDrawable) getResources().getDrawable(
						R.drawable.defalut_720_1280);
			}

			InfoConf.indexBg = defaultbd;

			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("width", width);
			params.put("height", height);

			Map<String, Object> bgMap = WebserviceUtil.callWSMap(
					"getBackGroundImg", params, null, this);

			// If the service gives back no map or no RESULT, the exception lands in the catch
			// below and this returns false.
			if (bgMap.get("RESULT").toString().equals("1")
					&& bgMap.get("URL") != null) {
				Bitmap image = NewLoadImage.getInstance().getBitmap(
						bgMap.get("URL").toString(), 0);

				if (image != null) {

					InfoConf.indexBg = new BitmapDrawable(image);
				}
			}

			isSucc = LoginOrRegService.initMember(this);

			if (!isSucc) {
				FingerTipUtil.showToast(this, "初始化用户数据不正确,请检查网络环境");
			}

		} catch (Exception ex) {
			// Covers exceptions from initMember too, although the toast mentions only the
			// background image.
			isSucc = false;
			FingerTipUtil
					.showToast(this, "暂时无法取背景图片,请稍后刷新");

		}
		return isSucc;
	}

	/**
	 * The fix itself is not used; the first callback just unregisters this activity and stops
	 * further updates.
	 */
	public void onNewLocationReceived(NoahLocation loc, boolean isNewOne) {
		NoahLocationServer.getInstance().delLocationCallback(this);
		NoahLocationServer.getInstance().stopUpdate();
	}

	@Override
	protected void onDestroy() {
		NoahLocationServer.getInstance().delLocationCallback(this);
		super.onDestroy();
	}

}
