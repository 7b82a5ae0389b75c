/*
 * Shows the brands of one sort as a list whose rows each hold three logos, with a letter index
 * sidebar, keyword search and a switch to a map of brand locations. onCreate sizes the logo cells,
 * reads the sort id and title from the intent and starts the brand-list load. fillView takes each
 * result, builds alphaIndexer from every name's pinyin initial and binds one empty placeholder per
 * row, so getView reads the real brands from brandList at row*3. getView also queues logo ids in
 * loadImageSet; requestImage drains that set once scrolling stops and asks NewLoadImage for the
 * images, whose results return through imageLoadEnd. The map button starts a second load, which
 * loadBrandMapInfo groups by shop before opening the map activity.
 */
package com.elravo.fingertip.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.JSONArray;
import com.elravo.JSONObject;
import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.ui.control.CbSearchView;
import com.elravo.androidfmk.ui.control.ISearchViewEvent;
import com.elravo.androidfmk.ui.control.LetterFilterView;
import com.elravo.androidfmk.ui.listview.ListViewAdapter;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.shop.map.BrandBaiduMapActivity;
import com.elravo.fingertip.activity.shop.map.BrandGoogleMapActivity;
import com.elravo.fingertip.pic.NewLoadImage;
import com.pinyin4android.PinyinUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * 品牌列表
 */
public class BrandListActivity extends AsyncDataActivity implements AbsListView.OnScrollListener, ISearchViewEvent{
	/**
	 * Passed inside loadMapEndMsg, so the loader reports a finished map load with this state and
	 * fillView can tell it from a list load.
	 */
	static public int MESSAGE_MAPDATA_END = 11;
	static public int MESSAGE_MAPDATA_FAILURE = 12;
	
	/**
	 * Holds the full brand rows of the latest list result; the adapter's own list holds only empty
	 * placeholders, so getView and getBrandByID read brand data from here.
	 */
	public List<Map<String,Object>> brandList;
	private ListViewAdapter listAdapter;
	private RelativeLayout brandLayout;
	private LetterFilterView letterView;
	private ListView brandListView;
	/**
	 * Maps an upper-case initial to the row index, not the brand index, of the first brand with
	 * that initial; brand 7 falls in row 7/3 = 2.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private TextView overlay;
	private OverlayThread overlayThread;
	private ScrollListViewThread scrollThread;
	/**
	 * Brand ids bound by getView whose logos have not been requested yet; requestImage removes
	 * each id it examines and drawLogoPic removes the id once its logo is shown.
	 */
	private Set<String> loadImageSet = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * True while the list is moving; requestImage returns at once then, so logos are only
	 * requested after scrolling settles.
	 */
	private boolean onscroll = false;
	private CbSearchView searchView;
	
	/**
	 * Row chosen by the latest letter touch, read later by ScrollListViewThread.
	 */
	private int mLetterPosition;
	public Handler handler;

	private int LOGO_SPACE = 5;
	/**
	 * Replaced in onCreate by a computed value; getView passes it through getPixels before using
	 * it as a size.
	 */
	private int LOGO_WIDTH = 60;
	private int LOGO_HEIGHT = 60;
	private ImageView btnMap;
	
	/**
	 * Saved when scrolling stops and restored in onResume, so the list comes back at the same row
	 * and pixel offset.
	 */
	private int mFirstItem = 0;
	private int mFirstItemTop = 0;  
	
	private Long brandSortId = 0L;
	private String hearName = "品牌列表";
	public int[] loadEndMsg = new int[]{
			MESSAGE_DATALOAD_END, 
			MESSAGE_DATALOAD_FAILURE};
	/**
	 * The map load reports success as MESSAGE_MAPDATA_END but failure with the same
	 * MESSAGE_DATALOAD_FAILURE state as the list load.
	 */
	public int[] loadMapEndMsg = new int[]{
			MESSAGE_MAPDATA_END, 
			MESSAGE_DATALOAD_FAILURE};
	
	public List<Map<String,Object>> mapBrandList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//计算列宽
		LOGO_WIDTH = (FingerTipUtil.getScreeWidth()-FingerTipUtil.getPixels(getResources(), 65))/3;
		LOGO_HEIGHT  = LOGO_WIDTH;
		LOGO_WIDTH = FingerTipUtil.getDP(getResources(), LOGO_WIDTH);
		LOGO_HEIGHT = FingerTipUtil.getDP(getResources(), LOGO_HEIGHT);


		//初始化页面内容
		setContentView(R.layout.brand_list);
		
		Intent intent = this.getIntent();		
        brandSortId = intent.getLongExtra("brandSortId", 0);
        
        // Without a brandSortName extra the default title is kept.
        hearName = intent.getStringExtra("brandSortName")!=null?intent.getStringExtra("brandSortName"):hearName;
        //设置头条内容
        formatHeadName(BaseActivity.titleMode.SINGLELINE_END);
        setHeadName(hearName);
		initHeadView();		
		
		//初始化控件
		initControl();
		
		//初始化数据
		String key = getIntent().getStringExtra("KEY");
		loadListData(key, loadEndMsg);

		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		scrollThread = new ScrollListViewThread();
		// The overlay window must exist before any letter touch, since the letter listener writes
		// to it.
		initOverlay();
	}
	
	//初始化控件
	private void initControl(){
		brandLayout = (RelativeLayout)findViewById(R.id.logoLayout);
		letterView = (LetterFilterView) findViewById(R.id.brandLetterView);
    	brandListView = (ListView) findViewById(R.id.lv_brand);
    	brandListView.setOnScrollListener(this);

    	letterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        brandListView.setSmoothScrollbarEnabled(true);       
        
        //切换
        btnMap = super.addRightImageView(getResources().getDrawable(R.drawable.map_button));
        btnMap.setOnClickListener(new View.OnClickListener() {  
        	
			@Override
			public void onClick(View v) {
				//更新地图上的商家数据
				startDataLoad(InfoConf.QUERY_BRAND_MAPLIST, new HashMap<String,Object>(), loadMapEndMsg);

			}
		});
        
		//初始化搜索界面
		searchView = (CbSearchView)findViewById(R.id.searchView);
		
		String key = getIntent().getStringExtra("KEY");
		
		// When the screen is opened with a keyword, the search box shows it instead of the default
		// hint.
		if (key != null) {
			searchView.setSearchTip(key);
			searchView.setSearchTip(key);
		}else{
			searchView.setSearchTip("请输入品牌名称...");
		}
		
		searchView.setShowView(this, null, true);
		// Submitted searches come back through search().
		searchView.setSearchEvent(this);
	}
	
	/**
	 * Clears the scroll flag and pending logo ids so ids from the previous result are not
	 * requested; KEY is sent only when non-empty, while BRAND_SORT_ID is always sent, 0 if the
	 * intent had none.
	 */
	private void loadListData(String key, int[] loadEndMsg){
		onscroll = false;
		loadImageSet.clear();
		Map<String, Object> searchInfo = new HashMap<String, Object>();
		if(key != null && !"".equals(key)){
			searchInfo.put("KEY", key);
		}
		searchInfo.put("BRAND_SORT_ID", brandSortId);
		startDataLoad(InfoConf.QUERY_BRAND_LIST, searchInfo, loadEndMsg);
	}

	/**
	 * Does nothing without a current location. Brands are grouped by SHOP_ID and each shop becomes
	 * one marker built from its first brand's coordinates, id and name; three brands at one shop
	 * give one marker with BRAND_CNT 3.
	 */
	private void loadBrandMapInfo() {
		List<NoahLocation> poiList = new ArrayList<NoahLocation>();
		if(NoahLocationServer.getInstance().getMyLocation()!=null){
			if(mapBrandList!=null&&mapBrandList.size()>0){
				Map<Long,List<Map<String,Object>>> shopBrand = new HashMap<Long, List<Map<String,Object>>>();
				for(Map<String,Object> brand:mapBrandList){
					Long shopid = Long.parseLong(FingerTipUtil.getDataAsString(brand, "SHOP_ID"));
					List<Map<String,Object>> list = shopBrand.get(shopid);
					if(list==null){
						list = new ArrayList<Map<String,Object>>();
						shopBrand.put(shopid, list);
					}
					list.add(brand);
				}
				//对每家商户分割出点位置
				for(Long shopID:shopBrand.keySet()){
					List<Map<String,Object>> brandList = shopBrand.get(shopID);
					if(brandList!=null&&brandList.size()>0){
						Map<String,Object> brand = brandList.get(0);
						NoahLocation poi = new NoahLocation(
								(Double)brand.get("LONGITUDE"),
								(Double)brand.get("LATITUDE"),
								Long.parseLong(FingerTipUtil.getDataAsString(brand, "BRAND_ID")),
								(String)brand.get("BRAND_NAME"),
								"");
						poiList.add(poi);
						poi.setOtherParam("MAIN_PIC", brand.get("MAIN_PIC"));
						poi.setOtherParam("BRAND_CNT",brandList.size());
						try{
							// The whole shop group goes in as a JSON string; if conversion throws,
							// SUB_LIST is left unset but the marker is still listed.
							poi.setOtherParam("SUB_LIST",new JSONArray(brandList).toString());
						}catch (Exception e){}
					}
				}
			}

			//显示地图
			if(NoahLocationServer.getMapType() == 1){
				NoahLocationServer.getInstance().showMap(this, BrandGoogleMapActivity.class,
						NoahLocationServer.getInstance().getMyLocation(),
						poiList);
			}
			else if(NoahLocationServer.getMapType() == 2){
				NoahLocationServer.getInstance().showMap(this, BrandBaiduMapActivity.class,
						NoahLocationServer.getInstance().getMyLocation(),
						poiList);
			}
		}
	}
	
	//页面初始化
	@Override
	public void fillView(Map<String,Object> message) {
		try{
			// MESSAGE_DATALOAD_END is the brand list result, MESSAGE_MAPDATA_END the map result. Any
			// exception here is only printed.
			int loadEndState = Integer.valueOf(message.get("loadEndState").toString());
			// The loader puts the state it was given in loadEndMsg or loadMapEndMsg under
			// loadEndState.
			if (loadEndState == MESSAGE_DATALOAD_END) {			
				//设置当前数据内容
				if (message == null || message.get("DATALIST") == null || "".equals(message.get("DATALIST").toString())) {
					brandList = new ArrayList<Map<String,Object>>();
				}else {
					brandList = (List<Map<String,Object>>)message.get("DATALIST");
				}	
				// Rebuilt on every list result so letters from an earlier search do not linger.
				alphaIndexer = new HashMap<String, Integer>();
				Set<String> allLetter = new LinkedHashSet<String>();
				//索引
				List<Map<String,Object>> viewBindList = new ArrayList<Map<String,Object>>();
				String name, currentStr;
				// With 7 brands, placeholders are added at i = 0, 3 and 6, giving 3 rows; a new
				// initial first seen at i = 4 maps to row 1.
				for (int i = 0; i < brandList.size(); i++) {
					name = (String)brandList.get(i).get("BRAND_NAME");
					currentStr = getPinYinHeadChar(name, this);
					allLetter.add(currentStr);
					if (!alphaIndexer.containsKey(currentStr)) {
						alphaIndexer.put(currentStr, i/3);
					} 
					if(i%3==0){
						viewBindList.add(new HashMap<String,Object>());
					}
				}
				// The LinkedHashSet keeps initials in order of first appearance, so the sidebar
				// follows the order of the result, not the alphabet.
				letterView.reloadView(allLetter.toArray(new String[0]));
				
				// Only the size of viewBindList matters here: it sets the number of rows.
				listAdapter = new brandListAdapter(BrandListActivity.this,viewBindList);
				brandListView.setAdapter(listAdapter);
			}else if(loadEndState == MESSAGE_MAPDATA_END){
				if (message == null || message.get("DATALIST") == null || "".equals(message.get("DATALIST").toString())) {
					mapBrandList = new ArrayList<Map<String,Object>>();
				}else{
					mapBrandList = (List<Map<String,Object>>)message.get("DATALIST");
				}
				if(mapBrandList.size()==0){
					FingerTipUtil.showToast(BrandListActivity.this, "当前没有品牌活动,无法查看品牌活动地图");
				}
				else{
					//展示百度地图
					loadBrandMapInfo();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	class brandListAdapter extends ListViewAdapter{
		public brandListAdapter(Context context, List<Map<String, Object>> list) {
			super(context, list);
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			if(view==null){
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.brand_list_item, null);
			}
			
			// Every cell is sized and hidden first, so a recycled row never shows the brands it
			// held before.
			if(view!=null){
				int height = FingerTipUtil.getPixels(getResources(), LOGO_HEIGHT);
				int width = FingerTipUtil.getPixels(getResources(), LOGO_WIDTH);
				//line1
				RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
				layout1.getLayoutParams().height = height;
				layout1.getLayoutParams().width = width;
				layout1.setVisibility(View.GONE);
				layout1.invalidate();
				
				LinearLayout layout11 = (LinearLayout) view.findViewById(R.id.layout11);
	      		layout11.getLayoutParams().height = height; 
	      		layout11.getLayoutParams().width = width; 
	      		layout11.invalidate();
				
				
				RelativeLayout layout2 = (RelativeLayout) view.findViewById(R.id.layout2);
				layout2.getLayoutParams().height = height;
				layout2.getLayoutParams().width = width;
				layout2.setVisibility(View.GONE);
				layout2.invalidate();
				
				LinearLayout layout12 = (LinearLayout) view.findViewById(R.id.layout12);
	      		layout12.getLayoutParams().height = height; 
	      		layout12.getLayoutParams().width = width; 
	      		layout12.invalidate();
				
				
				RelativeLayout layout3 = (RelativeLayout) view.findViewById(R.id.layout3);
				layout3.getLayoutParams().height = height;
				layout3.getLayoutParams().width = width;
				layout3.setVisibility(View.GONE);
				layout3.invalidate();
				
				LinearLayout layout13 = (LinearLayout) view.findViewById(R.id.layout13);
	      		layout13.getLayoutParams().height = height; 
	      		layout13.getLayoutParams().width = width;
	      		layout13.invalidate();
				
				//活动数量
				Button activityCnt1 = (Button) view.findViewById(R.id.activityCnt1);
				Button activityCnt2 = (Button) view.findViewById(R.id.activityCnt2);
				Button activityCnt3 = (Button) view.findViewById(R.id.activityCnt3);

				//3个图片
				ImageView image1 = (ImageView) view.findViewById(R.id.allBigImg1);
				image1.getLayoutParams().height = height;
				image1.getLayoutParams().width = width;
				image1.setVisibility(View.GONE);
				
				TextView text1 = (TextView) view.findViewById(R.id.textView1);
				text1.getLayoutParams().width = width-2;
				text1.setVisibility(View.GONE);
				
				ImageView image2 = (ImageView) view.findViewById(R.id.allBigImg2);
				image2.getLayoutParams().height = height;
				image2.getLayoutParams().width = width;
				image2.setVisibility(View.GONE);
				
				TextView text2 = (TextView) view.findViewById(R.id.textView2);
				text2.getLayoutParams().width = width-2;
				text2.setVisibility(View.GONE);
				
				ImageView image3 = (ImageView) view.findViewById(R.id.allBigImg3);
				image3.getLayoutParams().height = height;
				image3.getLayoutParams().width = width;
				image3.setVisibility(View.GONE);
				
				TextView text3 = (TextView) view.findViewById(R.id.textView3);
				text3.getLayoutParams().width = width-2;
				text3.setVisibility(View.GONE);

				String id;
				ImageView currImg;
				RelativeLayout currLayout;
				TextView currText;
				Button activityCntImg;
				String activityCnt;
				// Row pos covers brand indices pos*3 to pos*3+2; with 7 brands, row 2 shows only
				// index 6 and its other two cells stay hidden.
				int startPos = pos*3;
				for(int i=0;i<3;i++){
					if(brandList.size()<=startPos+i){
						continue;
					}
					id = brandList.get(startPos+i).get("BRAND_ID").toString();
					activityCnt = brandList.get(startPos+i).get("ACTIVITY_CNT").toString();
					if(i==0){
						currImg = image1;
						currLayout = layout1;
						currText = text1;
						activityCntImg = activityCnt1;
					}
					else if(i==1){
						currImg = image2;
						currLayout = layout2;
						currText = text2;
						activityCntImg = activityCnt2;
					}
					else if(i==2){
						currImg = image3;
						currLayout = layout3;
						currText = text3;
						activityCntImg = activityCnt3;
					}
					else{
						continue;
					}
					//更新活动数量
					activityCntImg.setVisibility(View.GONE);
					// ACTIVITY_CNT is parsed as a number and the badge shows only when it is above
					// zero.
					if(activityCnt!=null&&Long.parseLong(activityCnt)>0){
						activityCntImg.setVisibility(View.VISIBLE);
						activityCntImg.setText(activityCnt);
					}

					currLayout.setVisibility(View.VISIBLE);
					currImg.setVisibility(View.VISIBLE);
					// The brand id as tag lets requestImage find this view with findViewWithTag
					// and lets the click handler read the id back.
					currImg.setTag(id);
					// A placeholder frame shows until the real logo arrives.
					currImg.setImageDrawable(getResources().getDrawable(R.drawable.no_img_frame));
					currText.setVisibility(View.VISIBLE);
					currText.setText(FingerTipUtil.getDataAsString(brandList.get(startPos+i), "BRAND_NAME"));
					
					//添加到待加载图片列表
					loadImageSet.add(id);
					
					currImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(BrandListActivity.this, BrandDetailActivity.class);
								Bundle mbundle = new Bundle();
								// Opens the detail screen with the tagged id as a long; any
								// exception while starting it is swallowed.
								mbundle.putLong("id", Long.parseLong((String)v.getTag()));
								intent.putExtras(mbundle);
								startActivity(intent);
							} catch (Exception e) {

							}
						}
					});
				}
			}
			//加载logo
      		requestImage(view);
			return view;
		}
	}
	
@Override
	public void imageLoadEnd(Message msg) {
		try{
			if (msg.what == MESSAGE_IMAGELOAD_END) {
				Bitmap bitmap = (Bitmap)msg.obj;
				
				if (bitmap != null) {
					Bundle b = msg.getData();
					String key = b.getString("key");
					String jsonString = b.getString("data");
					if(key!=null && jsonString!=null && b !=null ) {
						Map<String, Object> brand = JSONObject.toMapFromJsonString(jsonString, false);
						drawLogoPic(key, bitmap, brand);
					}
				}
			}
			else if(msg.what == MESSAGE_IMAGELOAD_FAILURE){
				Bundle b = msg.getData();
				
				b.getString("key");
				b.getString("data");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}  

	/**
	 * Hands the bitmap to NewLoadImage under its key and drops the brand id from the pending set.
	 */
	private void drawLogoPic(String key, Bitmap logoPic, Map<String,Object> brand){
		String id = FingerTipUtil.getDataAsString(brand, "BRAND_ID");
		
		NewLoadImage.getInstance().displayImage(key, logoPic);
		loadImageSet.remove(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (brandListView != null) {
	    	  brandListView.setSelectionFromTop(mFirstItem, mFirstItemTop);  
	    }
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// When scrolling stops, the first visible row and its top offset are saved, pending logos
		// are requested and the sidebar letter is updated. With A at row 0, B at 2 and C at 5 and
		// row 4 on top, the loop picks B, the highest start below row 4; an exact row match wins
		// at once.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mFirstItem = view.getFirstVisiblePosition(); 
			mFirstItemTop = view.getChildAt(0).getTop();
			onscroll = false;
			requestImage(brandListView);
			
			String setKey = "";
			Integer setPos = 0;
			for(String key:alphaIndexer.keySet()){
				Integer pos = alphaIndexer.get(key);
				if(pos==mFirstItem){
					setKey = key;
					break;
				}
				else if(pos<mFirstItem&&setPos<pos){
					setPos = pos;
					setKey = key;
				}
			}
			if(!"".equals(setKey)){
				letterView.setSelectLetter(setKey);
			}
		}
		else{
			onscroll = true;
		}
	}
	
	/**
	 * Every pending id is removed whether or not its view is found; ids whose view lies outside
	 * parentView are dropped and queued again when getView next binds them.
	 */
	private void requestImage(View parentView){

		if(onscroll==true) return;
		
		ImageView image;
		Map<String,Object> brand;
		Iterator<String> keyit = loadImageSet.iterator(); 
		while (keyit.hasNext()) {
			String key = keyit.next();
			image = (ImageView)parentView.findViewWithTag(key);
			keyit.remove();
			if(image!=null){ 
				brand = getBrandByID(key);
				if(brand!=null){
					String url = FingerTipUtil.getDataAsString(brand, "MAIN_PIC");
					try{
						String dataStr = JSONObject.toJsonStringFromMap(brand, false);
						NewLoadImage.getInstance().loadImage(url, 0, image
								, dataStr, imageHandler, 
								new int[]{MESSAGE_IMAGELOAD_END, MESSAGE_IMAGELOAD_FAILURE},false);
					}catch(Exception e){}
				}
			}
		}	  
	}
	
	/**
	 * Linear scan of brandList comparing BRAND_ID as a string; returns null when no brand matches.
	 */
	private Map<String,Object> getBrandByID(String id){
		Map<String,Object> data = null;
		//查找
		Iterator<Map<String,Object>> iterator = brandList.iterator();
		while(iterator.hasNext()) {
			data = iterator.next();
			if (FingerTipUtil.getDataAsString(data, "BRAND_ID").equals(id)) {
				return data;
			}
		}
		return null;
	}
	
	
	// 设置右边滚动索引
	private class LetterListViewListener implements LetterFilterView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters missing from alphaIndexer are ignored. Removing the pending runnables first
			// means rapid sliding scrolls only 400 ms after the last change and hides the overlay
			// 1500 ms after it.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mLetterPosition = position;
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				handler.removeCallbacks(scrollThread);
				handler.postDelayed(overlayThread, 1500);
				handler.postDelayed(scrollThread, 400);
			}
		}
		
		@Override
		public void onTouchingLetterEnded(String s) {
			
			// Lifting the finger jumps to the letter's row at once, without waiting for the
			// delayed scroll.
			int position = alphaIndexer.get(s);
			brandListView.setSelection(position);
		}
	}

	
	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.brand_letter_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		// The overlay is its own window; not focusable and not touch-modal, so touches outside it
		// still reach the activity.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, wmParams);
	}
	
	/**
	 * Runs on the handler created in onCreate, not on a separate thread, so it may touch views.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	/**
	 * Also posted through the handler; it scrolls to the row stored by the most recent letter
	 * touch.
	 */
	private class ScrollListViewThread implements Runnable {
		@Override
		public void run() {
			brandListView.setSelection(mLetterPosition);
		}
	}
	
	/**
	 * Each character is looked up with PinyinUtil, so a name starting with a Chinese character is
	 * indexed under the initial of that character's pinyin.
	 */
	public String getPinYinHeadChar(String str, Context mContext) {
		String convert = "";
		if(str == null || str.equals("")) str = "";
		for (int j = 0; j < str.length(); j++) {
			char word = str.charAt(j);
			String pinyin = PinyinUtil.toPinyin(mContext, word);
			if (pinyin != null) {
				convert += pinyin.charAt(0);
			} else {
				convert += word;
			}
		}
		// Only the first character of the result is kept, in upper case. A character with no
		// pinyin passes through unchanged, so "Nike" gives "N"; an empty or missing name gives "".
		return convert.length() > 0 ? convert.substring(0,1).toUpperCase() : "";
	}
	
	@Override
	protected void onDestroy() {
		// The overlay was added straight to the window manager, so it is removed here before the
		// activity goes away.
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void search(String key) {
		//关键字搜索
		loadListData(key, loadEndMsg);
		searchView.setSearchTip(key);
		searchView.dismiss();
		
		Map<String,String> eventParams = new HashMap<String,String>();
	    eventParams.put("搜索key", key);
	    MobclickAgent.onEvent(this, "10007", eventParams);
	}
}
