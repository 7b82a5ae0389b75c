/*
 * Puts one marker on the Baidu map for each point of interest, drawn from the point's logo and a
 * brand count. When a point is selected, its popup shows a grid of that point's brand logos.
 * loadPoiList empties the old markers and asks NewLoadImage for each point's MAIN_PIC. The loader
 * replies through handler, and logoLoadEnd builds the marker with drawLogo(Bitmap, int) and adds
 * it, so markers appear one by one as images arrive. fillPopView lays out the SUB_LIST brands two
 * per row with drawLogo(RelativeLayout, int, Map), each logo opening BrandDetailActivity, and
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.elravo.JSONArray;
import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.baidu.BaiduMapActivity;
import com.elravo.androidfmk.location.baidu.BaiduPoiItemizedOverlay;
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

public class BrandBaiduMapActivity extends BaiduMapActivity {
	private List<Map<String, Object>> brandDataList = new ArrayList<Map<String, Object>>();
	/**
	 * A Handler built without a looper binds to the thread that creates the activity, so
	 * logoLoadEnd runs there and can touch views and overlays.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			logoLoadEnd(msg);
		}
	};

	public void setContent() {
		setContentView(R.layout.bmap_brand);
	}

	public void initControl() {
		Button backBtn = (Button) this.findViewById(R.id.backBtn);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		this.setHeadName("品牌活动地图");
		this.initHeadView();
	}

	@Override
	public void loadPoiList(NoahLocation currLocation,
			List<NoahLocation> poiList) {
		try {
			// Existing overlays are emptied rather than dropped, so old markers disappear before
			// the new set loads. The map is only created on the first call.
			if (poiOverlayMap != null) {
				Iterator<BaiduPoiItemizedOverlay> iters = poiOverlayMap
						.values().iterator();
				while (iters.hasNext()) {
					BaiduPoiItemizedOverlay poiOverlay = iters.next();
					poiOverlay.getAllOverlay().clear();
				}
			} else {
				poiOverlayMap = new HashMap<Drawable, BaiduPoiItemizedOverlay>();
			}
			// Each request carries the point's string form and the two message codes. logoLoadEnd
			// rebuilds the point from the "data" string of a MESSAGE_LOGO_END reply.
			for (NoahLocation location : poiList) {
				String mainPic = (String) location.getOtherParamMap().get(
						"MAIN_PIC");
				NewLoadImage.getInstance().loadImage(mainPic, 0, location.toString(), handler,
						new int[] { MESSAGE_LOGO_END, MESSAGE_LOGO_ERR });
			}
			myPointOverlay.setPopPos(2);
		} catch (Exception ex) {
			// An exception skips the remaining points and setPopPos. Requests already made may
			// still add markers.
			ex.printStackTrace();
		}
	}

	/**
	 * Reply codes for a loaded or failed marker logo. logoLoadEnd ignores any code other than
	 * these and 4.
	 */
	private final int MESSAGE_LOGO_END = 11;
	private final int MESSAGE_LOGO_ERR = 12;

	private void logoLoadEnd(Message msg) {
		// Exceptions are caught and dropped, so a bad reply leaves the map as it was. A
		// MESSAGE_LOGO_ERR reply does nothing, so that point gets no marker.
		try {
			if (msg.what == MESSAGE_LOGO_END) {
				Bitmap logo = (Bitmap) msg.obj;
				String data = msg.getData().getString("data");

				// A missing or empty "data" string adds no marker.
				if (data != null && !data.equals("")) {
					NoahLocation location = new NoahLocation(data);
					Map<String, Object> getOthData = location
							.getOtherParamMap();
					// BRAND_CNT defaults to 1 when absent and is drawn in the marker's count
					// badge.
					int cnt = 1;
					if (getOthData.get("BRAND_CNT") != null) {
						cnt = (Integer) getOthData.get("BRAND_CNT");
					}
					Drawable getLogo = this.drawLogo(logo, cnt);
					this.addLocation(location, getLogo, 2);

				}

			} else if (msg.what == MESSAGE_LOGO_ERR) {

			} else if (msg.what == 4) {
				// A reply with code 4 carries a bitmap and a "key". The bitmap is wrapped and
				// passed to NewLoadImage.displayImage under that key.
				Bitmap pic = (Bitmap) msg.obj;
				if (pic != null) {
					Drawable draw = new BitmapDrawable(this.getResources(), pic);
					Bundle data = msg.getData();
					if (data != null && data.getString("key") != null) {
						NewLoadImage.getInstance().displayImage(data.getString("key"), draw);
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Composes a marker: the brand_map_marker background is set at 70 by 70 in PicMergeTool, the
	 * logo is added with addScalePic, and a cnt badge drawn by ImageUtil.drawCountPic over
	 * prompt_bg is added with addPic.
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
		// The popup is inflated and added to the map once, hidden at first; later calls leave it
		// alone.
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

		try {
			RelativeLayout layout = (RelativeLayout) popView
					.findViewById(R.id.map_layoutbtn);
			// Old logos are removed so each fill starts from an empty layout.
			layout.removeAllViews();

			// A null location is shown as the user's own position, labelled "我的位置", and the
			// returned height is 50 passed through getPixels.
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
				List<Map<String, Object>> brandList = JSONArray.toListMapFromJson(
						(String) param.get("SUB_LIST"), false);
				int pos = 0;
				int mrow = 0;
				if (brandList != null) {
					for (Map<String, Object> brand : brandList) {
						// Each brand's MAIN_PIC and BRAND_ID are written into the point's own
						// parameter map, which drawLogo reads straight away. After the loop, that
						// map holds the last brand's values.
						param.put("MAIN_PIC", brand.get("MAIN_PIC"));
						param.put("BRAND_ID", brand.get("BRAND_ID"));

						this.drawLogo(layout, pos, param);
						pos++;
					}
					// Two logos per row: 3 brands give mrow 2, so the height is (2+1)*2 + 2*40 +
					// 25 = 111 before getPixels. An empty list gives mrow 1, because -1/2 is 0 in
					// Java. A null list keeps mrow 0, which gives 27.
					mrow = (brandList.size() - 1) / 2 + 1;
				}
				return FingerTipUtil.getPixels(this.getResources(), ((mrow + 1)
						* 2 + mrow * 40 + 25));

			}
		} catch (Exception ex) {

		}
		// Only reached after an exception is caught above.
		return 0;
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

	private void drawLogo(RelativeLayout layout, int pos,
			Map<String, Object> brand) {
		// Two columns of 60 by 40 cells with 2-unit gaps. pos 3 gives row 1 and col 1, so the left
		// margin is 2*2+60 = 64 and the top margin is 2*2+40 = 44, in line with fillPopView's
		// height formula.
		int row = (int) Math.floor(pos / 2);
		int col = pos % 2;
		ImageView logo = new ImageView(this);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.rightMargin = 0;
		p.leftMargin = FingerTipUtil.getPixels(this.getResources(), (col + 1)
				* 2 + col * 60);
		p.topMargin = FingerTipUtil.getPixels(this.getResources(), (row + 1)
				* 2 + row * 40);
		p.width = FingerTipUtil.getPixels(this.getResources(), 60);
		p.height = FingerTipUtil.getPixels(this.getResources(), 40);
		logo.setLayoutParams(p);
		// 自适应大小
		logo.setScaleType(ImageView.ScaleType.FIT_XY);

		// A missing or non-numeric BRAND_ID throws here, and fillPopView's catch then returns a
		// height of 0.
		Long brandID = Long.parseLong(brand.get(
				"BRAND_ID").toString());
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrandBaiduMapActivity.this,
						BrandDetailActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putLong("id", brandID);
				intent.putExtras(mbundle);
				startActivity(intent);
			}
		});
		layout.addView(logo);
		// This request passes no reply codes, unlike the marker requests in loadPoiList.
		NewLoadImage.getInstance().loadImage((String) brand.get("MAIN_PIC"),
				0, logo, handler);
	}

}
