/*
 * Google-map counterpart of the brand map. It adds one marker per point of interest, composed from
 * the point's logo and a brand-count badge, and fills a popup with a two-column grid of the
 * point's brands. loadPoiList empties the existing overlays and requests each MAIN_PIC. The
 * loader's reply reaches logoLoadEnd through handler, which rebuilds the point from the reply's
 * "data" string and adds the marker made by drawLogo(Bitmap, int). fillPopView draws each SUB_LIST
 * brand with drawLogo(RelativeLayout, int, Map), where a tap opens BrandDetailActivity, and
 * returns the popup height.
 */
package com.elravo.fingertip.activity.shop.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.elravo.JSONArray;
import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.google.GoogleMapActivity;
import com.elravo.androidfmk.location.google.GooglePoiItemizedOverlay;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.ImageUtil;
import com.elravo.androidfmk.utils.PicMergeTool;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.shop.BrandDetailActivity;
import com.elravo.fingertip.pic.NewLoadImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BrandGoogleMapActivity extends GoogleMapActivity {

	private List<Map<String, Object>> brandDataList = new ArrayList<Map<String, Object>>();
	/**
	 * Created on the activity's thread, so replies from NewLoadImage are handled on that thread's
	 * looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			logoLoadEnd(msg);
		}
	};

	@Override
	public void loadPoiList(NoahLocation currLocation,
			List<NoahLocation> poiList) {
		// The overlays are kept and only their items cleared; the map is created when it does not
		// exist yet.
		if (poiOverlayMap != null) {
			Iterator<GooglePoiItemizedOverlay> iters = poiOverlayMap.values()
					.iterator();
			while (iters.hasNext()) {
				GooglePoiItemizedOverlay poiOverlay = iters.next();
				poiOverlay.getAllOverlay().clear();
			}
		} else {
			poiOverlayMap = new HashMap<String, GooglePoiItemizedOverlay>();
		}
		// The point's string form travels with the request, so the reply handler can rebuild the
		// point and place its marker.
		for (NoahLocation location : poiList)
		{
			String mainPic = (String) location.getOtherParamMap().get("MAIN_PIC");
			NewLoadImage.getInstance().loadImage(mainPic, 0, location.toString(),
					handler, new int[] { MESSAGE_LOGO_END, MESSAGE_LOGO_ERR });
		}
		myPointOverlay.setPopPos(2);
	}

	/**
	 * Reply codes for the marker logo. Replies with other codes, except 4, fall through
	 * logoLoadEnd untouched.
	 */
	private final int MESSAGE_LOGO_END = 11;
	private final int MESSAGE_LOGO_ERR = 12;

	private void logoLoadEnd(Message msg) {
		// Any exception is swallowed, so a reply that cannot be handled adds nothing.
		// MESSAGE_LOGO_ERR has no action, so a point whose logo fails has no marker.
		try {
		if (msg.what == MESSAGE_LOGO_END) {
			Bitmap logo = (Bitmap) msg.obj;
			String data = msg.getData().getString("data");

			if (data != null && !data.equals("")) {
				NoahLocation location = new NoahLocation(data);
				Map<String, Object> getOthData = location
						.getOtherParamMap();
				// Without BRAND_CNT the badge shows 1.
				int cnt = 1;
				if (getOthData.get("BRAND_CNT") != null) {
					cnt = (Integer) getOthData.get("BRAND_CNT");
				}
				Drawable getLogo = this.drawLogo(logo, cnt);
				this.addLocation(location, getLogo, 2);

			}

		} else if (msg.what == MESSAGE_LOGO_ERR) {

		} else if (msg.what == 4) {
			// Code 4 hands a loaded bitmap to NewLoadImage.displayImage under the reply's "key".
			Bitmap pic = (Bitmap) msg.obj;
			if (pic != null) {
				Drawable draw = new BitmapDrawable(this.getResources(), pic);
				Bundle data = msg.getData();
				if (data != null && data.getString("key") != null) {
					NewLoadImage.getInstance().displayImage(data.getString("key"),
							draw);
				}
			}
		}
		} catch (Exception ex) {

		}
	}

	/**
	 * Builds the marker image from brand_map_marker set at 70 by 70, the scaled logo, and a cnt
	 * badge drawn over prompt_bg by ImageUtil.drawCountPic.
	 */
	public Drawable drawLogo(Bitmap logoPic, int cnt) {
		Drawable bgDrawPic = this.getResources().getDrawable(
				R.drawable.brand_map_marker);
		Bitmap bgPic = ImageUtil.drawableToBitmap(bgDrawPic);
		Bitmap cntpic = ImageUtil.drawCountPic(
				((BitmapDrawable) this.getResources().getDrawable(
						R.drawable.prompt_bg)).getBitmap(), cnt,
				FingerTipUtil.getPixels(this.getResources(), 3),
				FingerTipUtil.getPixels(this.getResources(), 3),
				FingerTipUtil.getPixels(this.getResources(), 20),
				FingerTipUtil.getPixels(this.getResources(), 20));
		PicMergeTool tool = new PicMergeTool(this.getResources());
		tool.setBGPic(bgPic, 70, 70);
		tool.addScalePic(logoPic, 5, 5, 5, 15);
		tool.addPic(cntpic, 50, 0, 25, 25);
		return tool.getDrawable();
	}

	@Override
	public void initPopView() {
		// Inflated and attached to the map on the first call only, starting hidden.
		if (popView == null) {
			popView = this.getLayoutInflater().inflate(
					R.layout.overlay_brandpoi, null);
			mapView.addView(popView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, null,
					MapView.LayoutParams.BOTTOM_CENTER));
			popView.setVisibility(View.GONE);
		}

	}
	@Override
	public int fillPopView(View popView, NoahLocation location) {
		
		// There is no try here, so a parse or BRAND_ID error propagates to the caller.
		RelativeLayout layout = (RelativeLayout) popView
				.findViewById(R.id.map_layoutbtn);
		layout.removeAllViews();

		// For a null location the popup shows "我的位置" and reports 50 before getPixels.
		if (location == null) {
			TextView tvView = new TextView(this);
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tvView.setLayoutParams(p);
			tvView.setText("我的位置");
			tvView.setTextColor(Color.BLACK);
			layout.addView(tvView);
			return FingerTipUtil.getPixels(this.getResources(), 50);
		} else {
			Map<String, Object> param = location.getOtherParamMap();
			String data = (String) param.get("SUB_LIST");
			int pos = 0;
			int mrow = 0;
			// A point without SUB_LIST skips parsing and keeps mrow 0, so the height is (0+1)*2 +
			// 25 = 27 before getPixels.
			if(data!=null)
			{
			List<Map<String, Object>> brandList = JSONArray
					.toListMapFromJson(data,false);
			for (Map<String, Object> brand : brandList) {
				// The point's own parameter map is reused to carry each brand's MAIN_PIC and
				// BRAND_ID into drawLogo, and it keeps the last brand's values afterwards.
				param.put("MAIN_PIC", brand.get("MAIN_PIC"));
				param.put("BRAND_ID", brand.get("BRAND_ID"));
				
				this.drawLogo(layout, pos, param);
				pos++;
			}
			// Rows of two: 5 brands give mrow (5-1)/2+1 = 3 and a height of 4*2 + 3*40 + 25 = 153
			// before getPixels.
			mrow = (brandList.size() - 1) / 2 + 1;
			}
			return FingerTipUtil.getPixels(this.getResources(), ((mrow + 1) * 2
					+ mrow * 40 + 25));

		}

	}

	/**
	 * 画LOGO
	 * 
	 * @param layout
	 *            父容器
	 * @param pos
	 *            数组偏移
	 * @param brand
	 *            参数, MAIN_PIC 品牌logo, BRAND_ID 品牌ID
	 */

	private void drawLogo(RelativeLayout layout, int pos, Map<String, Object> brand) {
		// pos 2 starts row 1 at col 0, so its left margin is 2 and its top margin is 2*2+40 = 44;
		// each cell is 60 by 40.
		int row = (int) Math.floor(pos / 2);
		int col = pos % 2;
		ImageView logo = new ImageView(this);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.rightMargin = 0;
		p.leftMargin = FingerTipUtil.getPixels(this.getResources(), (col + 1)* 2 + col * 60);
		p.topMargin = FingerTipUtil.getPixels(this.getResources(), (row + 1) * 2 + row * 40);
		p.width = FingerTipUtil.getPixels(this.getResources(), 60);
		p.height = FingerTipUtil.getPixels(this.getResources(), 40);
		logo.setLayoutParams(p);
		// 自适应大小
		logo.setScaleType(ImageView.ScaleType.FIT_XY);

		// Read once per logo and captured by the click listener, which passes it to
		// BrandDetailActivity as "id".
		Long brandID = Long.parseLong(brand.get("BRAND_ID").toString());
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrandGoogleMapActivity.this,
						BrandDetailActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putLong("id", brandID);
				intent.putExtras(mbundle);
				startActivity(intent);
			}
		});
		layout.addView(logo);
		// Loaded straight into the ImageView with no reply codes; a reply with code 4 goes through
		// displayImage.
		NewLoadImage.getInstance().loadImage((String) brand.get("MAIN_PIC"), 0, logo,
				handler);
	}

}
