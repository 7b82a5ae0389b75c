/*
 * Composes bitmaps into one LayerDrawable. setBGPic adds the background, addPic and addScalePic
 * add overlays with their insets, and getDrawable stacks them all. Call setBGPic first: both add
 * methods derive insets from bgWidth and bgHeight, which stay 0 until it runs. Sizes and margins
 * passed in are converted through FingerTipUtil.getPixels before use. A static helper also rounds
 * a bitmap's corners.
 */
package com.elravo.androidfmk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片合成类
 *
 */
public class PicMergeTool {
	private int bgWidth = 0;
	private int bgHeight = 0;
	
	/**
	 * Parallel to allPos: entry i there holds the insets for drawable i here, and every add method
	 * appends to both lists.
	 */
	private List<Drawable> allPic;
	/**
	 * 图片位置设置
	 * int[0]左边距
	 * int[1]上边距
	 * int[2]右边距
	 * int[3]底边距
	 */
	private List<int[]> allPos;
	
	private Resources rs;
	private double rate;
	
	/**
	 * 初始化码图合成类
	 * @param rs 资源类引用
	 */
	public PicMergeTool(Resources rs) {
		this.rs = rs;
		this.allPic = new ArrayList<Drawable>();
		this.allPos = new ArrayList<int[]>();
	}
	
	/**
	 * 合成码图的背景图片，会缩放到指定大小
	 * @param pic 背景图片
	 * @param width 背景图片宽度
	 * @param height 背景图片高度
	 */
	public void setBGPic(Bitmap pic, int width, int height) {
		bgWidth = FingerTipUtil.getPixels(rs,width);
		bgHeight = FingerTipUtil.getPixels(rs,height);
		
		rate = (double) bgWidth / (double) bgHeight;
		
		Bitmap bgPic = Bitmap.createScaledBitmap(pic, bgWidth, bgHeight, true);
		// Inserting at index 0 keeps the background as the bottom layer even when overlays were
		// added first. Its zero insets stretch it across the whole drawable.
		allPic.add(0, new BitmapDrawable(bgPic));
		allPos.add(0, new int[]{ 0, 0, 0, 0 });
	}
	
	/**
	 * 增加合成的图片
	 * @param pic 布局的图片
	 * @param left 左边距
	 * @param top 上边距
	 * @param width 图片宽度
	 * @param height 图片高度
	 */
	public void addPic(Bitmap pic, int left, int top, int width, int height) {
		allPic.add(new BitmapDrawable(pic));
		int[] pos = new int[4];
		//左
		pos[0] = FingerTipUtil.getPixels(rs,left);
		pos[1] = FingerTipUtil.getPixels(rs,top);
		// The right inset is the background width minus the overlay width minus the left margin;
		// for example, a background of 300, left 20 and width 100 give 180.
		pos[2] = bgWidth - FingerTipUtil.getPixels(rs,width) - pos[0];
		pos[3] = bgHeight - FingerTipUtil.getPixels(rs,height) - pos[1];
		allPos.add(pos);
	}
	/**
	 * 增加按填充限制比例缩放图片,图片不会超过上和下的边距
	 * @param pic 布局的图片
	 * @param left 左边距
	 * @param top 上边距
	 * @param right 右边距
	 * @param bottom 底边距
	 */
	public void addScalePic(Bitmap pic,int left,int top,int right,int bottom) {
		// A null picture adds nothing to either list, so the two lists stay aligned.
		if(pic != null){
			allPic.add(new BitmapDrawable(pic));
			int[] pos = new int[4];
			//左
			pos[0] = FingerTipUtil.getPixels(rs,left);
			pos[1] = FingerTipUtil.getPixels(rs,top);
			pos[2] = FingerTipUtil.getPixels(rs,right);
			pos[3] = FingerTipUtil.getPixels(rs,bottom);
			//获图片的分辨率
			int getWidth = pic.getWidth();
			int getHeight = pic.getHeight();
			// maxW and maxH are the size of the box that the four margins leave inside the
			// background.
			int maxW = bgWidth - pos[0] - pos[2];
			int maxH = bgHeight - pos[1] - pos[3];
			double getRate = (double) getWidth / (double) getHeight;
			int setWidth;
			int setHeight;
			// A picture wider than the box's ratio is fitted to the box width. Example: box 200x100,
			// picture 400x100 (ratio 4 > 2) gives 200x50.
			if(getRate > (double) maxW / (double) maxH){
				setWidth = maxW;
				setHeight = (int) (maxW / getRate);
			} else {
				setHeight = maxH;
				setWidth = (int) (maxH * getRate);
			}
			// The leftover space is split evenly. For example, a 200x50 fit in a 200x100 box gives
			// getTop 25, so the top and bottom insets each grow by 25.
			int getLeft = (maxW -setWidth) / 2;
			int getTop = (maxH - setHeight) / 2;
			pos[0] = pos[0] + getLeft;
			pos[1] = pos[1] + getTop;
			pos[2] = pos[2] + getLeft;
			pos[3] = pos[3] + getTop;
			allPos.add(pos);
		}
	}
	
	public Drawable getDrawable() {
		LayerDrawable la = new LayerDrawable(allPic.toArray(new Drawable[0]));
		int i = 0;
		// Layer indexes follow list order, so position i gets the insets of drawable i.
		for (int[] pos : allPos) {
			la.setLayerInset(i++, pos[0], pos[1], pos[2], pos[3]);
		}
		return la;
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int round) {
		Bitmap output = null;
		// A null input returns null rather than a new bitmap.
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 keeps an alpha channel, so the corners outside the rounded rectangle stay
		// transparent.
		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = round;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The rounded rectangle serves as a mask. With SRC_IN, the bitmap is drawn only where the
		// mask is opaque, so the mask's colour itself never shows.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
