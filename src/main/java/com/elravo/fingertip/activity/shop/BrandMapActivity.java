/*
 * Shows brand locations on a map, one marker per location. A marker is added only after that
 * location's MAIN_PIC image has loaded. loadPoiList clears the old overlays and requests each
 * image through NewLoadImage with this activity's handler. When an image arrives, logoLoadEnd
 * rebuilds the location from the message and calls drawLogo to merge a background, the logo and a
 * brand-count badge into a marker, which it passes to addLocation. The pop view is inflated once.
 * fillPopView fills it with a two-column grid of clickable brand logos from SUB_LIST and returns a
 * size computed from the row count.
 */
package com.elravo.fingertip.activity.shop;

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
import com.elravo.fingertip.pic.NewLoadImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandMapActivity extends GoogleMapActivity
{
	private List<Map<String, Object>> brandDataList = new ArrayList<Map<String, Object>>();
	/**
	 * Created with no looper argument, so it handles messages on the thread that builds the
	 * activity; every image callback therefore reaches logoLoadEnd there, where markers and views
	 * are changed.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			logoLoadEnd(msg);
		}
	};
	/**
	 * These two codes are passed to loadImage as its success and failure codes, and logoLoadEnd
	 * switches on them.
	 */
	private final int MESSAGE_LOGO_END = 11;
	private final int MESSAGE_LOGO_ERR = 12;
	
	@Override
	public void loadPoiList(NoahLocation currLocation, List<NoahLocation> poiList)
	{
        // The overlay map is reused across calls, with each overlay's items emptied so markers
        // from an earlier list do not stay; the map is created only on the first call.
        if (poiOverlayMap != null)
        {
			for (GooglePoiItemizedOverlay poiOverlay : poiOverlayMap.values())
			{
				poiOverlay.getAllOverlay().clear();
			}
        }
        else
        {
        	poiOverlayMap = new HashMap<String, GooglePoiItemizedOverlay>();
        }
        
		for (NoahLocation location : poiList) 
		{
			
	        	// location.toString() goes along with the request so the location can be rebuilt
	        	// from the reply; nothing is drawn here.
	        	String mainPic = (String)location.getOtherParamMap().get("MAIN_PIC");
				NewLoadImage.getInstance().loadImage(mainPic, 0, location.toString(), handler, new int[]{MESSAGE_LOGO_END, MESSAGE_LOGO_ERR});	
		
		}

		myPointOverlay.setPopPos(2); //定义了弹出界面的位置
	}

	private void logoLoadEnd(Message msg)
	{
		try
		{
			if (msg.what == MESSAGE_LOGO_END)
			{
				Bitmap logo = (Bitmap)msg.obj;
				String data = msg.getData().getString("data");
				// Without that string the location cannot be rebuilt, so the image is dropped and
				// no marker appears.
				if (data == null || data.equals(""))
				{
					return;
				}
				NoahLocation location = new NoahLocation(data) ;
				Map<String, Object> getOthData = location.getOtherParamMap();
				// A missing BRAND_CNT counts as one brand; a present value must be an Integer for
				// the cast.
				int cnt = 1;
				if (getOthData.get("BRAND_CNT")!=null)
				{
					cnt = (Integer)getOthData.get("BRAND_CNT"); 
				}
				Drawable getLogo = drawLogo(logo, cnt);
				addLocation(location, getLogo, 2);	
			}
			else if (msg.what == MESSAGE_LOGO_ERR)
			{
				// do nothing
			}
			else if (msg.what == 4)
	    	{
	    		// Code 4 carries a bitmap and a "key" string; the bitmap is wrapped with this
	    		// activity's resources and handed to displayImage under that key.
	    		Bitmap pic = (Bitmap)msg.obj;
	    		if (pic != null)
	    		{
	    			Drawable draw = new BitmapDrawable(getResources(), pic);
	    			Bundle data = msg.getData();
	    			if (data != null && data.getString("key") != null)
	    				NewLoadImage.getInstance().displayImage(data.getString("key"), draw);
	    		}
	    	}
		}catch(Exception ex){}
	}

	/**
	 * The marker is a brand_map_marker background at 70x70, the logo scaled in with 5, 5, 5, 15,
	 * and a count badge drawn on prompt_bg placed at x 50, y 0, 25x25. The badge sizes go through
	 * getPixels, but the merge positions are raw numbers.
	 */
	public Drawable drawLogo(Bitmap logoPic, int cnt)
	{
		Drawable bgDrawPic = getResources().getDrawable(R.drawable.brand_map_marker);
		Bitmap bgPic = ImageUtil.drawableToBitmap(bgDrawPic);
        Bitmap cntpic = ImageUtil.drawCountPic( ((BitmapDrawable)getResources().getDrawable(R.drawable.prompt_bg)).getBitmap(), cnt,
    			FingerTipUtil.getPixels(getResources(), 3), FingerTipUtil.getPixels(getResources(), 3),
    			FingerTipUtil.getPixels(getResources(), 20), FingerTipUtil.getPixels(getResources(), 20));
		PicMergeTool tool = new PicMergeTool(getResources());
		tool.setBGPic(bgPic, 70, 70);
		tool.addScalePic(logoPic, 5, 5, 5, 15);
		tool.addPic(cntpic, 0+50, 0, 25, 25);
        return tool.getDrawable();
	}

	@Override
	public void initPopView() 
	{
        // The view is inflated and attached to the map only on the first call and starts hidden;
        // later calls keep it.
        if( popView ==null )
        {  
            popView =getLayoutInflater().inflate(R.layout.overlay_brandpoi,null);    
            mapView.addView(popView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  
            		ViewGroup.LayoutParams.WRAP_CONTENT, null,  MapView.LayoutParams.BOTTOM_CENTER));   
            popView.setVisibility(View.GONE);
        }		
	}
	
	@Override
	public int fillPopView(View pView, NoahLocation location) 
	{
		int mWidth = 0;
		RelativeLayout layout = (RelativeLayout)pView.findViewById(R.id.map_layoutbtn);
		layout.removeAllViews();
		// A null location gets a single fixed text label and a fixed width of 50 before getPixels.
		if (location == null)
		{
			TextView tvView = new TextView(this);
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams
			   (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
			tvView.setLayoutParams(p);
			tvView.setText("我的位置");
			tvView.setTextColor(Color.BLACK);
			layout.addView(tvView);
			mWidth = FingerTipUtil.getPixels(getResources(), 50);	
		}
		else
		{
			int mrow = 0;
			Map<String, Object> param = location.getOtherParamMap();
			String dataStr = (String)param.get("SUB_LIST");
			if (dataStr != null)
			{
				List<Map<String, Object>> brandList = JSONArray.toListMapFromJson(dataStr, false);
				int pos = 0;
				for (Map<String, Object> brand : brandList)
				{
					param.put("MAIN_PIC", brand.get("MAIN_PIC"));
					param.put("BRAND_ID", brand.get("BRAND_ID"));
					drawLogo(layout, pos, param);
					pos += 1;
				}
				// There are two logos per row, so n brands give (n-1)/2+1 rows: 3 gives 2, and 4
				// gives 2. An empty list still gives 1, since Java truncates -1/2 to 0.
				mrow = (brandList.size() - 1)/2 + 1;
			}
			// Each row is 40 high, with a 2-unit gap around each row, plus 25. Two rows give
			// 6+80+25 = 111 before getPixels; with no SUB_LIST, mrow stays 0 and the value is 27.
			mWidth = FingerTipUtil.getPixels(getResources(), (mrow + 1)*2 + mrow*40 + 25);
		}	
		return mWidth;			
	}
	
	private void drawLogo(RelativeLayout layout, int pos, Map<String, Object> brand)
	{
		// Positions fill row by row, two per row. pos 3 gives row 1, col 1, so the left margin is
		// 2*2+60 = 64 and the top margin is 2*2+40 = 44 before getPixels, in a 60x40 cell.
		int row = (int)Math.floor(((double)pos)/2);
		int col = pos % 2;
		ImageView logo = new ImageView(this);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams
		   (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		p.rightMargin = 0;
		p.leftMargin = FingerTipUtil.getPixels(getResources(), (col+1)*2+col*60);
		p.topMargin = FingerTipUtil.getPixels(getResources(), (row+1)*2+row*40);
		p.width = FingerTipUtil.getPixels(getResources(), 60);
		p.height = FingerTipUtil.getPixels(getResources(), 40);
		logo.setLayoutParams(p);	
		logo.setScaleType(ImageView.ScaleType.FIT_XY);
		// BRAND_ID must be present and numeric, otherwise toString or parseLong throws before the
		// logo is added.
		final Long brandID = Long.parseLong( brand.get("BRAND_ID").toString());
		logo.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(BrandMapActivity.this, BrandDetailActivity.class);
						Bundle mbundle = new Bundle();
						mbundle.putLong("id", brandID);
						intent.putExtras(mbundle);			
						startActivity(intent);
					}
				});		
		layout.addView(logo);
		NewLoadImage.getInstance().loadImage((String)brand.get("MAIN_PIC"), 0, logo, handler);			
	}	
}
