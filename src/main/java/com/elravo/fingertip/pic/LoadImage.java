/*
 * addTask records a URL for an ImageView in its tags and in tasks. doTask hands a snapshot of
 * tasks to ThreadPoolUtils. Each worker calls fetch, which looks in memoryCache, then the file
 * cache for type 0, then downloads. The bitmap is posted to the main thread, where show applies it
 * only if the view's img_url tag still matches. Both caches are static and shared.
 */
package com.elravo.fingertip.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.elravo.androidfmk.thread.ThreadPoolUtils;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.PicMergeTool;
import com.elravo.fingertip.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 列表图片加载：addTask登记(地址 -> 图片控件)，doTask在后台下载登记的图片并显示到控件上。
 * 控件被复用时以最后登记的地址为准。type 0 的图片存入文件缓存，1 的每次重新下载。
 * 控件带有标签 img_effects_type = 1 时，按 img_effects_type_value 的半径切圆角。
 * 无图模式(InfoConf.isOffImg 为 0)时不下载，显示无图标志。
 */
public class LoadImage {
	private static LoadImage instance;
	private static ImageFileCache fileCache;
	/* 内存缓存，按字节计 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Map<ImageView, String> tasks = new LinkedHashMap<ImageView, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized LoadImage getInstance() {
		if (instance == null) {
			instance = new LoadImage();
		}
		return instance;
	}

	public void addTask(String url, ImageView view, int type) {
		view.setTag(R.id.img_url, url);
		view.setTag(R.id.img_cache_type, type);
		view.setImageResource(R.drawable.loading_defi);
		synchronized (tasks) {
			// Removing first moves a reused view to the end of the insertion order, since a plain
			// put of an existing key keeps its old place; each view has one pending URL.
			tasks.remove(view);
			tasks.put(view, url);
		}
	}

	public void doTask() {
		Map<ImageView, String> todo;
		synchronized (tasks) {
			// Snapshot and clear happen under the lock, so views added while this batch runs wait
			// for the next doTask.
			todo = new LinkedHashMap<ImageView, String>(tasks);
			tasks.clear();
		}
		for (Map.Entry<ImageView, String> task : todo.entrySet()) {
			final ImageView view = task.getKey();
			final String url = task.getValue();
			// A null isOffImg means the setting was never read, and images load.
			if (InfoConf.isOffImg != null && InfoConf.isOffImg == 0) {
				view.setImageResource(R.drawable.no_pic_icon);
				continue;
			}
			final int type = (Integer) view.getTag(R.id.img_cache_type);
			ThreadPoolUtils.execute(new Runnable() {
				public void run() {
					final Bitmap bitmap = fetch(url, type, true);
					mainHandler.post(new Runnable() {
						public void run() {
							show(view, url, bitmap);
						}
					});
				}
			});
		}
	}

	private void show(ImageView view, String url, Bitmap bitmap) {
		// 控件已经换了别的地址
		if (!url.equals(view.getTag(R.id.img_url))) {
			return;
		}
		if (bitmap == null) {
			view.setImageResource(R.drawable.loading_fail);
			return;
		}
		Object effects = view.getTag(R.id.img_effects_type);
		Object radius = view.getTag(R.id.img_effects_type_value);
		if (effects != null && effects.toString().equals("1") && radius != null) {
			// Only the shown bitmap is rounded; memoryCache keeps the square one, so every show
			// rounds again.
			bitmap = PicMergeTool.getRoundedCornerBitmap(bitmap, Integer.parseInt(radius.toString()));
		}
		view.setImageBitmap(bitmap);
	}

	/**
	 * 清除内存和文件缓存
	 */
	public static void removeCache() {
		memoryCache.evictAll();
		getFileCache().clear();
	}

	static synchronized ImageFileCache getFileCache() {
		if (fileCache == null) {
			fileCache = new ImageFileCache();
		}
		return fileCache;
	}

	/**
	 * 取图片：内存缓存、文件缓存(type 0)、下载，依次查找；失败时为null。
	 * keepInMemory 为 false 时不放入内存缓存。
	 */
	static Bitmap fetch(String url, int type, boolean keepInMemory) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// Type 1 skips the file cache for both reading and saving.
		byte[] data = type == 0 ? getFileCache().get(url) : null;
		if (data == null) {
			data = download(url);
			if (data != null && type == 0) {
				getFileCache().save(url, data);
			}
		}
		if (data == null) {
			return null;
		}
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null && keepInMemory) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private static byte[] download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			try {
				// Any status but 200 gives null, as do connection and read errors caught below.
				if (conn.getResponseCode() != 200) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				// disconnect runs on every path once connected, the early null return included.
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
