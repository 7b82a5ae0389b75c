/*
 * Loads images on a pool thread and reports back through the caller's Handler, so fetching stays
 * off the UI thread and the caller sets the picture from its handler. Each load gets a unique key.
 * A given view is registered under that key in taskMap, and the key travels in the message bundle.
 * displayImage removes that entry before setting the picture, so a view is filled at most once per
 * load. All callers share one lazily created instance.
 */
package com.elravo.fingertip.pic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.elravo.androidfmk.thread.ThreadPoolUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 以Handler回复的图片加载：在后台取得图片后发消息给调用者的Handler，
 * 成功 what = whats[0](默认4)，obj 为Bitmap；失败 what = whats[1](默认6)。
 * 消息数据 "key" 为这次加载的键(taskMap中登记着它的图片控件)，"data" 为调用者给的字符串。
 * 调用者用displayImage(key, ...)把图片显示到登记的控件上。
 */
public class NewLoadImage {
	private static NewLoadImage instance;
	private final AtomicLong seq = new AtomicLong();

	/** 键 -> 图片控件 */
	public Map<String, ImageView> taskMap = Collections.synchronizedMap(new HashMap<String, ImageView>());

	public static synchronized NewLoadImage getInstance() {
		if (instance == null) {
			instance = new NewLoadImage();
		}
		return instance;
	}

	public void loadImage(String url, int type, ImageView view, Handler handler) {
		loadImage(url, type, view, null, handler, new int[] { 4, 6 }, true);
	}

	public void loadImage(String url, int type, String data, Handler handler, int[] whats) {
		loadImage(url, type, null, data, handler, whats, true);
	}

	/**
	 * @param keepInMemory 是否放入内存缓存(成批的小图可以不放)
	 */
	public void loadImage(final String url, final int type, ImageView view, final String data,
			final Handler handler, final int[] whats, final boolean keepInMemory) {
		// The counter suffix keeps keys unique when one url is loaded twice at once: two loads of
		// u give u#1 and u#2, so the second registration cannot overwrite the first view.
		final String key = url + "#" + seq.incrementAndGet();
		if (view != null) {
			taskMap.put(key, view);
		}
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = LoadImage.fetch(url, type, keepInMemory);
				// A null bitmap means the fetch failed and selects whats[1]; the bitmap, null or
				// not, is the message obj either way.
				Message msg = handler.obtainMessage(bitmap != null ? whats[0] : whats[1], bitmap);
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				bundle.putString("data", data);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 同步取图片(在后台线程调用)，失败时为null
	 */
	public Bitmap getBitmap(String url, int type) {
		return LoadImage.fetch(url, type, true);
	}

	public void displayImage(String key, Bitmap bitmap) {
		// Removing instead of reading drops the map's reference to the view, and a second call
		// with the same key finds nothing and does nothing.
		ImageView view = taskMap.remove(key);
		if (view != null) {
			view.setImageBitmap(bitmap);
		}
	}

	public void displayImage(String key, Drawable drawable) {
		ImageView view = taskMap.remove(key);
		if (view != null) {
			view.setImageDrawable(drawable);
		}
	}
}
