/*
 * Checks with the web service whether a newer app version exists, then guides the user through
 * downloading and installing it. run() does the network checks and the version query off the main
 * thread. Each outcome is posted to handler as a message code, and handleMessage shows the
 * matching dialog on the handler's thread. Choosing to update calls downLoadApk, which streams the
 * package to external storage on a second thread while a progress dialog runs; on success the user
 * is offered installation, which is allowed only after a package-name and signature check. State
 * is shared through static fields, and every constructor call overwrites the context and resets
 * the auto and cancel flags.
 */
package com.elravo.androidfmk.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Html;
import android.widget.TextView;

import com.elravo.fingertip.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class VersionUpgrade implements Runnable {

	/**
	 * Codes sent from worker threads as Message.what; handleMessage maps each one to a dialog.
	 */
	private static final int CONNECTION_UNAVAILABLE = 0;
	private static final int URL_UNAVAILBLE = 1;
	private static final int DOWN_URL_UNAVALABLE = 2;
	private static final int DOWN_ERROR = 5;
	private static final int NOT_UPGRADE = 6;
	private static final int UPGRADE = 7;
	private static final int MUST_UPGRADE = 8;
	private static final int DOWN_SUCCESED = 9;
	/**
	 * When true, the already-latest dialog, the server-unreachable dialog and the code-3 message
	 * are not shown; the wording of some texts also differs.
	 */
	public static boolean isAuto;
	private ProgressDialog pd;
	/**
	 * Static, so the most recently constructed instance decides the context that every dialog,
	 * install and package lookup uses.
	 */
	private static Context mContext;
	public static String versionUrl;
	public static String remark = "";
	public static String newVersionCode = "";
	public static String versionName = "";
	/**
	 * Raw ISFORCED value from the service; "2" makes declining the install exit the process.
	 */
	private static String isForced = "";
	public static File downloadFile;
	/**
	 * Set by the progress dialog's cancel button and polled by the copy loop in getFileFromServer;
	 * it also suppresses the success and error dialogs after a cancel.
	 */
	private static boolean isCancel;
	/**
	 * Set when a MUST_UPGRADE message is handled; from then on, cancelling the download exits the
	 * process instead.
	 */
	private static boolean mustUpdate = false;

	private Thread cancelDownThread;

	public VersionUpgrade(Context context, boolean isauto) {
		super();
		mContext = context;
		isAuto = isauto;
		isCancel = false;
	}

	@Override
	public void run() {
		// If the lookup fails, versionName keeps its previous static value.
		try {
			versionName = getVersionName(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both checks run before branching; checkURL opens an HTTP connection with 20-second
		// timeouts, so run() needs a background thread.
		boolean isConnection = WebserviceUtil.checkNetWorkStatus(mContext);
		boolean urlConnection = WebserviceUtil.checkURL(WebserviceUtil.wsdl);
		if (!isConnection) {
			Message msg = new Message();
			msg.what = CONNECTION_UNAVAILABLE;
			handler.sendMessage(msg);
		}
		if (isConnection) {
			if (!urlConnection) {
				Message msg = new Message();
				msg.what = URL_UNAVAILBLE;
				handler.sendMessage(msg);
			} else {
				checkUpgrade();
			}
		}
	}

	/**
	 * A Handler built without a Looper argument binds to the thread that constructs this object,
	 * so the constructor must run on a Looper thread, normally the UI thread, where these dialogs
	 * are then shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONNECTION_UNAVAILABLE:
				showSystemDialog(CONNECTION_UNAVAILABLE);
				break;
			case URL_UNAVAILBLE:
				showSystemDialog(URL_UNAVAILBLE);
				break;
			case UPGRADE:
				showUpdataDialog(UPGRADE);
				break;
			case MUST_UPGRADE:
				// Set before the dialog is built, so the cancel button of a later download will
				// exit the process.
				mustUpdate = true;
				showUpdataDialog(MUST_UPGRADE);
				break;
			case DOWN_ERROR:
				showSystemDialog(DOWN_ERROR);
				break;
			case DOWN_URL_UNAVALABLE:
				showSystemDialog(DOWN_URL_UNAVALABLE);
				break;
			case DOWN_SUCCESED:
				// A download that finishes after the user cancelled shows nothing.
				if (!isCancel)
					showSystemDialog(DOWN_SUCCESED);
				break;
			case NOT_UPGRADE:
				showUpdataDialog(NOT_UPGRADE);
				break;
			}
		};
	};

	public void checkUpgrade() {
		// Sends the local versionCode and branches on ISFORCED: "0" or missing means no update,
		// "1" optional, "2" forced, "3" a bad download link. If the call fails, callWSMap returns
		// an empty map, ISFORCED is null, and the result is NOT_UPGRADE. Any exception thrown here
		// is only printed, and then no message is sent.
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("VERSION_CODE", getVersionCode(mContext));
			Map<String, Object> resultmMap = WebserviceUtil.callWSMap(
					"checkversion", paramMap, null, mContext);
			// 0不更新，1更新，2强制更新，3下载链接错误
			String upgrade_state = "0";
			upgrade_state = resultmMap.get("ISFORCED") == null ? "0" : resultmMap
					.get("ISFORCED").toString();
			remark = resultmMap.get("REMARK") == null ? "" : resultmMap.get(
					"REMARK").toString();
			newVersionCode = resultmMap.get("VERSION_NAME") == null ? "" : resultmMap
					.get("VERSION_NAME").toString();
			// Unlike upgrade_state, this defaults to "" when ISFORCED is absent; only the later
			// check against "2" uses it.
			isForced = resultmMap.get("ISFORCED") == null ? "" : resultmMap.get(
					"ISFORCED").toString();
			if (upgrade_state.equals("0")) {
				Message msg = new Message();
				msg.what = NOT_UPGRADE;
				handler.sendMessage(msg);
			} else if (upgrade_state.equals("1")) {
				Message msg = new Message();
				// UPDATE_URL is read only for states 1 and 2; it becomes the source for
				// downLoadApk.
				versionUrl = resultmMap.get("UPDATE_URL").toString();
				msg.what = UPGRADE;
				handler.sendMessage(msg);
			} else if (upgrade_state.equals("2")) {
				Message msg = new Message();
				versionUrl = resultmMap.get("UPDATE_URL").toString();
				msg.what = MUST_UPGRADE;
				handler.sendMessage(msg);
			} else if (upgrade_state.equals("3")) {
				// A bad link is reported only for a check the user started; automatic checks stay
				// silent.
				if (!isAuto) {
					Message msg = new Message();
					msg.what = DOWN_URL_UNAVALABLE;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showUpdataDialog(final int upgradeState) {
		// Builds a non-cancelable dialog whose texts depend on isAuto and the state. The remark
		// and the current and new version names are put into HTML inside a TextView.
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		builer.setCancelable(false);
		builer.setTitle("版本升级");
		final TextView wv = new TextView(mContext);
		wv.setPadding(20, 0, 0, 0);
		if (isAuto) {
			switch (upgradeState) {
			case UPGRADE:
				builer.setMessage("检测到最新版本" + newVersionCode);
				wv.setText(Html
						.fromHtml("<font color='silver' style='margin-left: 5px;'>"
								+ remark
								+ "<br/>当前版本为"
								+ versionName
								+ "仍然可用,是否更新最新版本？</font>"));
				builer.setView(wv);
				break;
			case MUST_UPGRADE:
				builer.setMessage("检测到最新版本" + newVersionCode);
				wv.setText(Html.fromHtml("<font color='silver'>" + remark
						+ "<br/>当前版本为" + versionName + "不可用,更新最新版本？</font>"));
				builer.setView(wv);
				break;
			case NOT_UPGRADE:
				break;
			}
		} else if (!isAuto) {
			switch (upgradeState) {
			case UPGRADE:
				builer.setMessage("检测到最新版本" + newVersionCode);
				wv.setText(Html.fromHtml("<font color='silver'>" + remark
						+ "<br/>当前版本为" + versionName + "仍然可用,是否更新最新版本？</font>"));
				builer.setView(wv);
				break;
			case MUST_UPGRADE:
				builer.setMessage("检测到最新版本" + newVersionCode);
				wv.setText(Html.fromHtml("<font color='silver'>" + remark
						+ "<br/>当前版本为" + versionName + "不可用,是否更新最新版本？</font>"));
				builer.setView(wv);
				break;
			case NOT_UPGRADE:
				builer.setMessage("当前版本已是最新版本！");
				break;
			}
		}
		// The update states get a button that starts the download; NOT_UPGRADE gets only a close
		// button.
		if (upgradeState == UPGRADE || upgradeState == MUST_UPGRADE) {
			builer.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (upgradeState == UPGRADE || upgradeState == MUST_UPGRADE)
						downLoadApk();
				}
			});
		} else if (upgradeState == NOT_UPGRADE) {
			builer.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (upgradeState == UPGRADE || upgradeState == MUST_UPGRADE)
						downLoadApk();
				}
			});
		}
		if (upgradeState == UPGRADE)
			builer.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		// For a forced update, the only choices the dialog offers are to download or to exit the
		// process.
		if (upgradeState == MUST_UPGRADE) {
			builer.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
		}
		AlertDialog dialog = builer.create();
		// In auto mode, a NOT_UPGRADE dialog is created but never shown, so the check ends
		// silently.
		if (isAuto && upgradeState == NOT_UPGRADE) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}

	// 弹出的信息的提示框
	public void showSystemDialog(int connectionState) {
		// Shows a non-cancelable notice for the error, network and download-finished states. For
		// CONNECTION_UNAVAILABLE it offers a jump to the wireless settings screen.
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		builer.setIcon(R.drawable.man_logo);
		builer.setCancelable(false);
		// 判断连接错误类型
		switch (connectionState) {
		case CONNECTION_UNAVAILABLE: {
			builer.setTitle("温馨提示！");
			builer.setMessage("网络不可用，是否进行网络设置?");
			builer.setPositiveButton("网络设置", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 网络设置
					mContext.startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		}
		case URL_UNAVAILBLE: {
			builer.setTitle("错误提示！");
			builer.setMessage("地址连接错误，请稍后重试！");
			builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		}
		case DOWN_ERROR: {
			builer.setTitle("错误提示！");
			builer.setMessage("下载失败，请稍后重试！");
			builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		}
		case DOWN_URL_UNAVALABLE: {
			builer.setTitle("错误提示！");
			builer.setMessage("资源文件不存在，请稍后重试！");
			builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		}
		case DOWN_SUCCESED: {
			builer.setTitle("版本更新提示");
			builer.setMessage("是否马上进行安装?");
			builer.setPositiveButton("马上安装", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Installs the file saved by the download thread, which installApk verifies
					// first.
					installApk(downloadFile);
				}
			});
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// When the update was forced, refusing the install exits the process.
					if (isForced.trim().equals("2")) {
						// 强制退出
						System.exit(0);
					}
				}
			});
			break;
		}
		}
		AlertDialog dialog = builer.create();
		// An unreachable server is silent in auto mode; all other states are shown.
		if (isAuto && URL_UNAVAILBLE == connectionState) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}

	// 下载安装包
	protected void downLoadApk() {
		// getFileFromServer reports progress into pd, so the thread is only created here and
		// started after pd exists and is shown. A null file becomes DOWN_ERROR unless the user
		// cancelled, and any exception becomes DOWN_ERROR.
		cancelDownThread = new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(versionUrl, pd);
					if (file != null) {
						pd.dismiss();
						downloadFile = file;
						Message msg = new Message();
						msg.what = DOWN_SUCCESED;
						handler.sendMessage(msg);
					} else {
						pd.dismiss();
						Message msg = new Message();
						if (!isCancel) {
							msg.what = DOWN_ERROR;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		};
		// 显示进度条
		pd = new ProgressDialog(mContext);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCanceledOnTouchOutside(false);
		pd.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// During a forced update, cancelling exits the process rather than returning to an
				// older version.
				if (mustUpdate) {
					forceExitSystem();
				} else {
					pd.dismiss();
					pd.cancel();
					cancelDownThread.isInterrupted();
					// The copy loop reads this flag before writing each chunk, deletes the partial
					// file, and returns null.
					isCancel = true;
				}
			}
		});
		pd.setCancelable(true);
		pd.show();
		// Started last, so pd is already initialised when the thread first calls setMax.
		cancelDownThread.start();
	}

	// 系统关闭
	private void forceExitSystem() {
		try {
			// Ends the process immediately; the dialogs use it for the exit buttons of forced
			// updates.
			System.exit(0);
		} catch (Exception e) {
		}
	}

	// 获取文件
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// Returns null for an empty path, when storage is not mounted or lacks space, or after a
		// cancel. Progress is in whole KB: a 3,500,000-byte file gives a max of 3417, and after
		// 2048 bytes are read the progress is 2.
		File file = null;
		if (path == null || path.equals(""))
			return file;
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(20000);
		pd.setMax(conn.getContentLength() / 1024);
		InputStream is = conn.getInputStream();
		// Free space is computed in KB as available blocks times block size divided by 1024, then
		// compared with the content length in KB.
		File fileSD = Environment.getExternalStorageDirectory();
		// 取得sdcard文件路径
		StatFs sFsSD = new StatFs(fileSD.getPath());
		// 可使用的空间大小(KB)
		long availCountSD = (long) sFsSD.getAvailableBlocks()
				* (long) sFsSD.getBlockSize() / 1024;
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& (availCountSD > conn.getContentLength() / 1024)) {
			// A fixed name in the external storage root, so each download overwrites the previous
			// one.
			file = new File(Environment.getExternalStorageDirectory(),
					"updata.apk");
		} else {
			return file;
		}
		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = bis.read(buffer)) != -1) {
			// Cancellation is noticed at most one 1024-byte read later; the connection and streams
			// are closed and the partial file is removed.
			if (isCancel) {
				conn.disconnect();
				bis.close();
				fos.close();
				file.delete();
				file = null;
				return file;
			}
			fos.write(buffer, 0, len);
			total += len;
			pd.setProgress(total / 1024);
		}
		fos.flush();
		fos.close();
		bis.close();
		is.close();
		conn.disconnect();
		return file;
	}

	// 安装下载的安装包
	protected void installApk(File file) {
		// A missing file, or one that fails the signature check, is deleted and reported as a
		// download error instead of being installed.
		if (file == null || !isSignedAsInstalledApp(mContext, file)) {
			if (file != null)
				file.delete();
			showSystemDialog(DOWN_ERROR);
			return;
		}
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// Needed because mContext may not be an Activity when the installer is started.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	// 校验安装包的包名和签名与当前应用一致
	private static boolean isSignedAsInstalledApp(Context context, File file) {
		// True only when the archive's package name equals this app's and both sides have the same
		// set of signatures. Any exception, such as an unparsable file, gives false.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
				return false;
			// Compared as sets, so the order of signatures does not matter, but every signature
			// must match.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 获取版本信息
	public static int getVersionCode(Context context) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		// This integer is what checkUpgrade sends as VERSION_CODE.
		return packInfo.versionCode;
	}

	// 获取版本信息
	public static String getVersionName(Context context) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		// Shown in the upgrade dialogs as the current version.
		return packInfo.versionName;
	}
}
