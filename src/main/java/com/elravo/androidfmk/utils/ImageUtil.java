/*
 * Turns drawables into bitmaps and draws a number centred on a background, shrinking the text
 * until it fits; both return a new ARGB_8888 bitmap.
 */
package com.elravo.androidfmk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 地图标记用的位图工具
 */
public class ImageUtil {

	/**
	 * 把Drawable按其原有大小画成位图
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables without an intrinsic size report -1 and createBitmap rejects sizes below 1, so
		// each side is at least one pixel.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 数字角标：width x height 的位图，铺上背景，数字居中画在除去 padX、padY 边距的区域里
	 */
	public static Bitmap drawCountPic(Bitmap bg, int count, int padX, int padY, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bg, null, new Rect(0, 0, width, height), null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// Starts as tall as the inner area, e.g. height 40 and padY 5 gives 30, then drops one
		// unit at a time until the text fits width-2*padX or the size reaches 1.
		paint.setTextSize(Math.max(1, height - 2 * padY));
		String text = String.valueOf(count);
		while (paint.measureText(text) > width - 2 * padX && paint.getTextSize() > 1) {
			paint.setTextSize(paint.getTextSize() - 1);
		}
		float baseline = height / 2f - (paint.ascent() + paint.descent()) / 2;
		canvas.drawText(text, width / 2f, baseline, paint);
		return bitmap;
	}
}
