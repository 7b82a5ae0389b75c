/*
 * Shows one brand's detail screen. onCreate takes the brand id from the launching Intent, binds
 * the views through initControl, and asks the AsyncDataActivity base to load QUERY_BRAND_DETAIL
 * for that BRAND_ID. The result map then reaches fillView, which fills in the name, a short and a
 * full story WebView, a picture carousel and a row of tappable activity images. Tapping the story
 * text swaps which WebView is shown, and a separate row opens the brand's commodity list.
 * imageLoadEnd receives finished image loads and passes logo bitmaps to NewLoadImage.
 */
package com.elravo.fingertip.activity.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.JSONArray;
import com.elravo.JSONObject;
import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.ui.control.CbImageShow;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.ShopAcDetailActivity;
import com.elravo.fingertip.pic.LoadImage;
import com.elravo.fingertip.pic.NewLoadImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandDetailActivity extends AsyncDataActivity {
	
	private TextView brandContent;// 品牌内容
	
	private TextView brandIntrIconImg;// 品牌内容图标
	
	private CbImageShow imgBrandBig;// 品牌大图展示
	
	private TextView tvBrandName;// 品牌名称
	
	private WebView wvBrandStory;// 品牌故事LIST内容
	private WebView brandStoryIntr;
	
	private LinearLayout v2Layout;// 品牌活动
	
	private LinearLayout gotoCommLy;
	
	/**
	 * Stays 0 when the Intent carries no extras, so the detail query is then sent with BRAND_ID 0.
	 */
	private Long brandID=0l;
	
	public Handler handler;
	
	public static int MESSAGE_MAPDATA_END = 11;
	
	public static int MESSAGE_MAPDATA_FAILURE = 12;
	
	private int LOGO_WIDTH = 120;
	
	private int LOGO_HEIGHT = 120;
	
	List<String> bigList = null;
	
	private int oldHeight=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.brand_detail);
		//设置标题
		
		TextView activityTitleTxt = (TextView)getHeadView(R.id.titleTxt);
		
		activityTitleTxt.setSingleLine();
		
		activityTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
		
		gotoCommLy = (LinearLayout)findViewById(R.id.gotoCommLy);
		
		this.setHeadName("品牌详情");
		
		initHeadView();
		
		addShopCartView(this);
		//获取品牌ID
		Bundle extras = getIntent().getExtras();
		
		if(extras != null)
			brandID =(Long)extras.get("id");
		
		initControl();
		
		Map<String,Object> param = new HashMap<String,Object>();
		
		param.put("BRAND_ID", brandID);
		//加载数据
		startDataLoad(InfoConf.QUERY_BRAND_DETAIL, param);
	}
	
	private void initControl() {
		// 品牌详情图片
		imgBrandBig = (CbImageShow) findViewById(R.id.brandDetailPic);
		//品牌名称
		tvBrandName = (TextView) findViewById(R.id.brandName);
		wvBrandStory = (WebView) findViewById(R.id.brandStory);
		brandStoryIntr = (WebView) findViewById(R.id.brandStoryIntr);
		brandIntrIconImg = (TextView) findViewById(R.id.brandIntrIconImg);
		brandContent = (TextView) findViewById(R.id.brandContentText);
		brandContent.setTag(R.id.unique_id, 1);
	
		// 展开/收起品牌故事
		brandContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewBrandStory();
			}
		});
		
		// Returning false leaves each touch unconsumed, so the WebView still scrolls and handles
		// it normally.
		wvBrandStory.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		v2Layout = (LinearLayout) findViewById(R.id.contentLayout);
	}
	
	@Override
	public void fillView(final Map<String, Object> data) {
		//品牌名称
		tvBrandName.setText(FingerTipUtil.getDataAsString(data, "BRAND_NAME"));
			
		wvBrandStory.requestFocus();
		 //设置不用支持缩放  
		wvBrandStory.getSettings().setBuiltInZoomControls(false);  
		//不使用宽视口
		wvBrandStory.getSettings().setUseWideViewPort(false);  
		wvBrandStory.setBackgroundColor(Color.TRANSPARENT);
		wvBrandStory.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		wvBrandStory.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wvBrandStory.setTag(R.id.unique_id, 1);
		brandStoryIntr.getSettings().setBuiltInZoomControls(false);  
		//不使用宽视口
		brandStoryIntr.getSettings().setUseWideViewPort(false);  
		brandStoryIntr.setBackgroundColor(Color.TRANSPARENT);
		brandStoryIntr.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		brandStoryIntr.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		brandStoryIntr.setTag(R.id.unique_id, 1);
		// The story is read from the inherited dataMap, while every other field comes from the
		// data argument.
		String str = FingerTipUtil.getDataAsString(dataMap, "BRAND_STORY");
		
		// 摘要只显示前70个字符
		if(str != null && str.length() > 70){
			str = FingerTipUtil.subStrHTML(str, 70, "");
			wvBrandStory.loadDataWithBaseURL("http://www.shop.example", str+"...", "text/html","utf-8",null);
		}
		else
			wvBrandStory.loadDataWithBaseURL("http://www.shop.example", FingerTipUtil.getDataAsString(dataMap, "BRAND_STORY"), "text/html","utf-8",null);
			
		brandStoryIntr.loadDataWithBaseURL("http://www.shop.example", FingerTipUtil.getDataAsString(dataMap, "BRAND_STORY"), "text/html","utf-8",null);
		
		android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams)wvBrandStory.getLayoutParams();
		
		oldHeight = linearParams.height;
		try{			
			JSONObject.toJsonStringFromMap(data, false);
		}catch(Exception e){}
		
		//品牌大图
		if (data.get("PIC_LIST") != null && ((List<String>)data.get("PIC_LIST")).size()>0) {

			
			List<String> normallList = (List<String>)data.get("PIC_LIST");
			
			bigList = (List<String>)data.get("BIGPIC_LIST");
			
			// Falls back to the normal URLs when BIGPIC_LIST is absent or has a different length.
			// For example, 3 normal pictures with 2 large ones use the normal URLs for both, so
			// bigList.get(i) stays in range.
			if(bigList == null || normallList.size() != bigList.size())
				bigList = (List<String>)data.get("PIC_LIST");
			
			int i =0;
			
			for(String bImg :normallList){
				
				if(bImg != null)
					imgBrandBig.addImageUrl(bImg,bigList.get(i));
				
				// i advances even for null entries, so each normal picture stays paired with the
				// large picture at the same index.
				i++;
			}

			imgBrandBig.startShow(this, true,200,200);
			
		} 
		
		LinearLayout gotoCommLy = (LinearLayout)findViewById(R.id.gotoCommLy);
		
		// Opens the brand's commodity list, passing the brand id and a header made of the brand
		// name plus "-品牌". CLEAR_TOP reuses an existing list screen already on the stack.
		gotoCommLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(BrandDetailActivity.this,CommodityListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				intent.putExtra("brandId", brandID);
				
				intent.putExtra("commHearName",FingerTipUtil.getDataAsString(data, "BRAND_NAME")+"-品牌");
				
				FingerTipUtil.toStartAcitivty(BrandDetailActivity.this, intent, true);
			}
		});
		//品牌活动
		if(data.get("DATALIST")!=null){	
			
			// DATALIST is turned into a string and parsed back into maps. A null or empty parse
			// result hides the activity divider and heading.
			final List<Map<String, Object>> listMap = JSONArray.toListMapFromJson(data.get("DATALIST").toString(), false);
			
			if (listMap == null || listMap.size() == 0){
				//无品牌活动提示不显示
				findViewById(R.id.brandContentLineImg).setVisibility(View.GONE);
				findViewById(R.id.brandActivityTxt).setVisibility(View.GONE);
			}
			else{
				
				for(Map<String, Object> map : listMap){
					// Entries with a missing or empty MAIN_PIC are skipped, so no image is added
					// for them.
					if(map.get("MAIN_PIC")!=null && !"".equals(String.valueOf(map.get("MAIN_PIC")))){
						ImageView imgView = new ImageView(getApplicationContext());
						// 图片适应控件尺寸大小
						imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						imgView.setPadding(5, 2, 5, 2);
						imgView.setTag(R.id.img_effects_type,1);
						imgView.setTag(R.id.img_effects_type_value,10);
						// SHOP_ACTIVITY_ID must be an Integer. It is kept on the view so the click
						// handler can read the id from whichever image was tapped.
						Integer activityId = (Integer)map.get("SHOP_ACTIVITY_ID");
						// 设置标注
						imgView.setTag(R.id.unique_id,activityId);
						// 通过Task提交处理
						LoadImage.getInstance().addTask(
								map.get("MAIN_PIC").toString(), imgView, 0);
						// 处理任务
						LoadImage.getInstance().doTask();

						imgView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {

								Intent intent = new Intent(BrandDetailActivity.this,ShopAcDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								
								// The id is sent as a String. A missing SHOP_ACTIVITY_ID becomes
								// the text "null".
								intent.putExtra("ACTIVITY_ID", String.valueOf(v.getTag(R.id.unique_id)));
								FingerTipUtil.toStartAcitivty(BrandDetailActivity.this, intent,true);
							}
						});
						v2Layout.addView(imgView);
					}
				}
			}
		}
		else{
			// With no DATALIST at all, the activity divider and heading are hidden just as they
			// are for an empty list.
			findViewById(R.id.brandContentLineImg).setVisibility(View.GONE);
			findViewById(R.id.brandActivityTxt).setVisibility(View.GONE);
		}
	}
	
	
	// 切换品牌故事摘要与全文的显示
	private void viewBrandStory() {
		// Exactly one story view is visible after each tap. arrow_right marks the summary and
		// arrow_top marks the full text.
		if (wvBrandStory.getVisibility() == View.GONE) {
			brandIntrIconImg.setBackgroundResource(R.drawable.arrow_right);
			wvBrandStory.setVisibility(View.VISIBLE);
			brandStoryIntr.setVisibility(View.GONE);
		} else {
			brandIntrIconImg.setBackgroundResource(R.drawable.arrow_top);
			brandStoryIntr.setVisibility(View.VISIBLE);
			wvBrandStory.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hands the loaded bitmap to NewLoadImage under its source key. The brand map is accepted but
	 * not read.
	 */
	private void drawLogoPic(String logoSrc, Bitmap logoPic,Map<String, Object> brand)
	{
		NewLoadImage.getInstance().displayImage(logoSrc, logoPic);
	}
	
	
	
	@Override
	public void imageLoadEnd(Message endMsg) {
		try{
		// Only MESSAGE_IMAGELOAD_END carries a logo bitmap. Any failure while handling one is caught
		// and only printed.
		if (endMsg.what == MESSAGE_IMAGELOAD_END) {

			// For this message type, obj must be a Bitmap. The key and the JSON brand data arrive
			// in the message's Bundle.
			Bitmap narmalImg = (Bitmap) endMsg.obj;
	
			if (narmalImg != null) {
	
				Bundle bd = endMsg.getData();
	
				String key = bd.getString("key");
				
				String brandInfoS = bd.getString("data");
				
				if(key != null && brandInfoS != null && bd != null){
				
					// The brand JSON is parsed into a map before the logo is drawn, so malformed
					// data throws and is caught below.
					Map<String,Object> brandInfo = JSONObject.toMapFromJsonString(brandInfoS,false);
					
					drawLogoPic(key,narmalImg,brandInfo);
				}
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
