/*
 * Static helpers shared by the screens: toasts from any thread, the fingerConf preferences, device
 * and screen data, dp and pixel conversion, typed reads from row maps, text and date formatting,
 * order state labels, ListView height and opening screens inside a tab. screenWidth and
 * screenHeight hold what initScreen last recorded. tabStartCount grows on every in-tab start so
 * each start gets a fresh id.
 */
package com.elravo.androidfmk.utils;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各界面共用的工具方法
 */
public class FingerTipUtil {
	/* 屏幕宽高(像素)，由initScreen记录 */
	private static int screenWidth;
	private static int screenHeight;
	/* tab内启动的界面个数，每个界面在所在组的LocalActivityManager里有自己的id */
	private static int tabStartCount = 0;

	/**
	 * 工作线程里调用时转到主线程显示
	 */
	public static void showToast(final Context ctx, final String text) {
		// Off the main thread the call posts itself to the main looper and returns, so the toast
		// is always made on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showToast(ctx, text);
				}
			});
			return;
		}
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 应用的配置文件 fingerConf
	 */
	public static SharedPreferences getPer(Context ctx) {
		return ctx.getSharedPreferences("fingerConf", Context.MODE_PRIVATE);
	}

	public static boolean checkNetWork(Context ctx) {
		return WebserviceUtil.checkNetWorkStatus(ctx);
	}

	/**
	 * 无图模式：设置里"imgOff"为"0"表示不显示图片(默认"1")，同时记入InfoConf.isOffImg
	 */
	public static boolean isOffImg(Context ctx) {
		String value = getPer(ctx).getString("imgOff", "1");
		// The stored value is also parsed into InfoConf.isOffImg, which LoadImage.doTask reads
		// before downloading; a value that is not a whole number makes Long.valueOf throw.
		InfoConf.isOffImg = Long.valueOf(value);
		return "0".equals(value);
	}

	/**
	 * 设备信息：imei、androidId(取不到时为null)、phoneModel、osVersion
	 */
	public static Map<String, Object> getPhoneInfo(Context ctx) {
		Map<String, Object> info = new HashMap<String, Object>();
		String imei = null;
		try {
			// Any failure, such as a missing permission, leaves imei null in the map.
			imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// 没有读取手机状态的权限
		}
		info.put("imei", imei);
		info.put("androidId", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
		info.put("phoneModel", Build.MODEL);
		info.put("osVersion", Build.VERSION.RELEASE);
		return info;
	}

	/**
	 * 32位小写十六进制的MD5
	 */
	public static String encodeToMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each byte in 0..255, so each prints as exactly two
				// digits and the 16-byte digest always gives 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void initScreen(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Both values stay 0 until this has run; the getters only return them.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static int getScreeWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * dp转像素
	 */
	public static int getPixels(Resources res, int dp) {
		// Adding 0.5 before the cast rounds to nearest, e.g. 7dp at density 1.5 is 10.5, giving
		// 11.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()) + 0.5f);
	}

	/**
	 * 像素转dp
	 */
	public static int getDP(Resources res, int px) {
		// e.g. 16px at density 1.5 is 10.67, rounded to 11dp.
		return Math.round(px / res.getDisplayMetrics().density);
	}

	public static void closeApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 取值的文本，没有值时为""
	 */
	public static String getDataAsString(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	public static String getDataAsString(List<Map<String, Object>> rows, int pos, String key) {
		return getDataAsString(rows.get(pos), key);
	}

	public static Object getData(List<Map<String, Object>> rows, int pos, String key) {
		return rows.get(pos).get(key);
	}

	public static String getValue(Map<String, Object> m, String key, String def) {
		Object v = m.get(key);
		return v == null ? def : v.toString();
	}

	public static Long getValue(Map<String, Object> m, String key, long def) {
		Object v = m.get(key);
		if (v == null) {
			return def;
		}
		// Numbers convert directly; anything else goes through its text, e.g. "12" gives 12, and
		// text that is not a whole number makes Long.valueOf throw.
		return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
	}

	/**
	 * 非空且全为数字
	 */
	public static boolean isNumber(String s) {
		// The + needs at least one digit, so an empty string is false; signs and decimal points
		// are rejected too.
		return s != null && s.matches("[0-9]+");
	}

	/**
	 * 精确的乘法(避免浮点误差)
	 */
	public static double mulDouble(double a, double b) {
		// Going through Double.toString uses each value's short decimal form, e.g. 0.1 times 3
		// gives 0.3 rather than 0.30000000000000004.
		return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
	}

	/**
	 * 半角转全角，使TextView中英文混排时不提前换行
	 */
	public static String ToDBC(String s) {
		if (s == null) {
			return null;
		}
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				// Printable ASCII from '!' to '~' is shifted by 65248 into the full-width forms,
				// e.g. '1' (49) becomes 65297; the space is mapped on its own.
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 截取HTML的前len个可见字符，之后的标签照留(使标签闭合)，后接suffix
	 */
	public static String subStrHTML(String html, int len, String suffix) {
		StringBuilder out = new StringBuilder();
		int count = 0;
		boolean inTag = false;
		// Trace with len 3: "<b>Hello</b> x" keeps "<b>", counts H, e, l, drops "lo", keeps "</b>"
		// and drops " x", giving "<b>Hel</b>" plus suffix; the suffix is added even when nothing
		// was cut.
		for (char c : html.toCharArray()) {
			if (c == '<') {
				inTag = true;
			}
			if (inTag) {
				out.append(c);
			} else if (count < len) {
				out.append(c);
				count++;
			}
			if (c == '>') {
				inTag = false;
			}
		}
		return out.append(suffix).toString();
	}

	/**
	 * 解析失败时返回null
	 */
	public static Date parseStrToDate(String s, String pattern) {
		try {
			// A new formatter per call, so no SimpleDateFormat instance is shared between calls.
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDateToStr(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	/**
	 * 订单状态：0 处理中，1 已完成，其它 已作废
	 */
	public static String getOrderStateStr(long state) {
		return state == 0 ? "处理中" : state == 1 ? "已完成" : "已作废";
	}

	/**
	 * 支付状态：1 已付款，其它 未付款
	 */
	public static String getOrderPayStateStr(long payState) {
		return payState == 1 ? "已付款" : "未付款";
	}

	/**
	 * 按所有行的高度设置ListView的高度，使其可以放在ScrollView中
	 */
	public static void setListViewHeightBasedOnChildren(ListView lv, List<Map<String, Object>> data) {
		ListAdapter adapter = lv.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter == null) {
			return;
		}
		int height = 0;
		// Rows are counted from data.size(), not from the adapter, so data must match the
		// adapter's items; header and footer views are not measured.
		for (int i = 0; i < data.size(); i++) {
			View item = adapter.getView(i, null, lv);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// n rows have n-1 dividers, e.g. three rows of 40px with 1px dividers give 122; an empty
		// list gives 0.
		params.height = height + lv.getDividerHeight() * Math.max(0, data.size() - 1);
		lv.setLayoutParams(params);
	}

	/**
	 * 在当前tab内打开界面：from在某个tab的组(FirstGroupTab等)里时，由该组的LocalActivityManager启动，
	 * 再交给该组的静态replaceView(View, boolean)显示，add为true时压入该组的history；
	 * from不在tab里时按普通界面启动
	 */
	public static void toStartAcitivty(Activity from, Intent intent, boolean add) {
		Activity group = from.getParent();
		if (!(group instanceof ActivityGroup)) {
			from.startActivity(intent);
			return;
		}
		// A fresh id each time (tab1, tab2, ...) so no earlier entry in the group's
		// LocalActivityManager is matched.
		tabStartCount++;
		Window w = ((ActivityGroup) group).getLocalActivityManager().startActivity(
				"tab" + tabStartCount, intent);
		try {
			// The method is looked up on the group's own class and invoked with a null receiver,
			// so it must be a public static replaceView(View, boolean); any reflection failure is
			// rethrown as IllegalStateException.
			group.getClass().getMethod("replaceView", View.class, boolean.class)
					.invoke(null, w.getDecorView(), add);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
