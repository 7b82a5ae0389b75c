/*
 * Builds a two-level goods category list. onCreate requests "querySortList" with TYPE 1, and
 * fillView turns the returned DATALIST into rows. Each entry whose P_ID is 1 becomes a header row,
 * followed at once by a hidden container holding a row for each entry whose P_ID equals that
 * header's SORT_ID. Tapping a header reaches onClick, which finds the container and its arrow
 * through ids stored in the header's tags, collapses all other containers and expands the tapped
 * one. It then scrolls using the last touch height recorded in dispatchTouchEvent. Sub-category
 * rows and the search box both open CommodityListActivity.
 */
package com.elravo.fingertip.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.ui.control.CbSearchView;
import com.elravo.androidfmk.ui.control.ISearchViewEvent;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.LoadImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品分类
 */
public class CommoditySortListActivity extends AsyncDataActivity  implements View.OnClickListener,ISearchViewEvent{
	
	private LinearLayout contentLayout; //第一级大分类
	private Button btnShop;//商面查询的按钮
	private Button btnBuy;//商品查询
	
	//大类ID
	private List<Integer> secondIds=new ArrayList<Integer>();
	//大类箭头ID
	private List<Integer> secondArrowIds=new ArrayList<Integer>();
	
	private ScrollView scrollView;
	private CbSearchView searchView;
	private LinearLayout zoneSwitch;
	
	/**
	 * Y of the last ACTION_DOWN in window coordinates, stored by dispatchTouchEvent before the
	 * click is delivered and read by onClick to decide whether to scroll.
	 */
	private int touchY=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState) ;
		
		setContentView(R.layout.commodity_sort_list) ;
		setHeadName("商品分类");
		initHeadView();
		
		addShopCartView(this);
		
		contentLayout=(LinearLayout)findViewById(R.id.contentLayout);
		btnShop=(Button)findViewById(R.id.btnShop);
		btnBuy=(Button)findViewById(R.id.btnBuy);
		scrollView=(ScrollView)findViewById(R.id.scrollView1);
		
		searchView=(CbSearchView) findViewById(R.id.searchView);
		searchView.setSearchTip("输入商品名称...");
		searchView.setShowView(this,zoneSwitch,true);
		searchView.setSearchEvent(this);
		// The response to this request is delivered to fillView, which builds the whole list, so
		// nothing is shown until it arrives.
		Map<String, Object> param=new HashMap<String, Object>();
 		param.put("TYPE", 1);
 		this.startDataLoad("querySortList", param);
		
		btnShop.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing ShopSortListActivity in the task is
				// brought forward and the activities above it are finished.
				FingerTipUtil.toStartAcitivty(CommoditySortListActivity.this, new Intent(CommoditySortListActivity.this,ShopSortListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), true);
			}
		});
	}

	/**
	 * 返回的数据组合成视图,根据每个分类的父ID,放在固定的布局当中
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void fillView(Map<String, Object> dataMap) {
		List<Map<String, Object>> dataList=(List<Map<String, Object>>) dataMap.get("DATALIST");
		// Every entry must carry SORT_ID and P_ID; a missing key makes toString throw a
		// NullPointerException, and non-numeric text makes Long.valueOf throw.
		for (Map<String, Object> map : dataList) {
			Long sortId=Long.valueOf(map.get("SORT_ID").toString());
			Long pId=Long.valueOf(map.get("P_ID").toString());
			//添加一级类标
			if(pId==1){//只添加第一级
				String url=map.get("LOGO").toString();
				String name=map.get("SORT_NAME").toString();
				LayoutInflater inflater=LayoutInflater.from(getApplicationContext());
				View layout=inflater.inflate(R.layout.commodity_sort_first_item, null);
				
				LinearLayout firstLy=(LinearLayout)layout.findViewById(R.id.comm_sort_first_ly);
				// The tags hold the same ids that are given to the container and the arrow below,
				// so onClick can find both. For example, SORT_ID 7 gives container id 2131387421+7
				// and arrow id 2131609643+7. The offsets here, in the lists and in the setId calls
				// must stay identical.
				firstLy.setTag(R.id.unique_id, 2131387421+sortId.intValue()); //设置子分类的ID
				firstLy.setTag(R.id.unique_id1, 2131609643+sortId.intValue()); //设置箭头的ID
				
				// These lists let onClick collapse every container and reset every arrow, not just
				// the tapped one.
				secondIds.add(2131387421+sortId.intValue()); 
				secondArrowIds.add(2131609643+sortId.intValue());
				firstLy.setOnClickListener(this);
				
				ImageView logoImage=(ImageView)layout.findViewById(R.id.comm_logo);
				TextView nameText=(TextView)layout.findViewById(R.id.comm_sort_name);
				LoadImage.getInstance().addTask(url, logoImage, 0);
				nameText.setText(name);
				ImageView arrowImage=(ImageView)layout.findViewById(R.id.first_arrow); //箭头符号
				arrowImage.setId(2131609643+sortId.intValue());
				
				// The header is added before its container, so the expanded children appear
				// directly beneath it.
				contentLayout.addView(layout);
				
				
				//添加二级分类
				LinearLayout secondLayout=new LinearLayout(this);
				secondLayout.setId(2131387421+sortId.intValue());
				LinearLayout.LayoutParams lps=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
				secondLayout.setLayoutParams(lps);
				secondLayout.setOrientation(LinearLayout.VERTICAL);
				secondLayout.setVisibility(View.GONE); //设置隐藏
				
				boolean hasResult=false;
				//遍历大类中的所有子元素
				for (Map<String, Object> nextMap : dataList) {
					// Declared final so the click listener below can capture the id.
					final Long nextSortId=Long.valueOf(nextMap.get("SORT_ID").toString());
					Long nextPId=Long.valueOf(nextMap.get("P_ID").toString());
					if(nextPId.equals(sortId)){
						hasResult=true;
						
						final String secondName=nextMap.get("SORT_NAME").toString();
						View secondItemView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.commodity_sort_second_item, null);
						LinearLayout secLy=(LinearLayout)secondItemView.findViewById(R.id.comm_sort_second_ly);
						
						TextView secondNameText=(TextView)secondItemView.findViewById(R.id.comm_sort_name);
						secondNameText.setText(secondName);
						secLy.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								//进入商品列表展示
								Intent intent=new Intent(CommoditySortListActivity.this, CommodityListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("commSortId", nextSortId);
								intent.putExtra("commHearName", secondName);
								FingerTipUtil.toStartAcitivty(CommoditySortListActivity.this, intent, true);
							}
						});
						
						secondLayout.addView(secondItemView);
					}
				}
				//如果有二级子类,就放一个分隔
				if(hasResult){
					// The divider is added only when there is at least one child, so a header
					// without children expands to nothing.
					ImageView lineImage=new ImageView(this);
					lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
					lineImage.setImageResource(R.drawable.th_hx_03);
					secondLayout.addView(lineImage);
				}
				contentLayout.addView(secondLayout);
			}
		}
		// Runs the image loads queued by addTask for every header logo.
		LoadImage.getInstance().doTask();
	}
	
	/**
	 * 控制view的显示
	 */
	@Override
	public void onClick(View v) {
		//根据大类的ID 与箭头图标的id加位置的唯一的标记
		int id=Integer.valueOf(v.getTag(R.id.unique_id).toString());
		int arrowId=Integer.valueOf(v.getTag(R.id.unique_id1).toString());
		LinearLayout nextLayout=(LinearLayout)findViewById(id);
		ImageView arrowImage=(ImageView)findViewById(arrowId);
		// Null when no view with that id exists in the hierarchy.
		if(nextLayout!=null){ 
			//通过大类的ID,获取子分类的linear
			if (nextLayout.getVisibility() == View.GONE) {
				//设置其他所有显示的为隐藏
				for (Integer layoutId : secondIds) {
					LinearLayout lay=(LinearLayout)findViewById(layoutId.intValue());
					if(lay!=null){
						lay.setVisibility(View.GONE);
					}
				}
				//其他箭头也置为 正向右
				for (Integer arrow : secondArrowIds) {
					ImageView arrowImg=(ImageView)findViewById(arrow.intValue());
					if(arrowImg!=null){
						arrowImg.setImageResource(R.drawable.arrow_right);
					}
				}
				
				nextLayout.setVisibility(View.VISIBLE);
				arrowImage.setImageResource(R.drawable.arrow_down);
				
				//点击位置在屏幕下半部分时,向上滚动
				final int pos=touchY-FingerTipUtil.getScreenHeight()/2 ;
				if(pos>0){
					Handler mHandler = new Handler();
					// Posted so the scroll runs in a later pass of the main thread's message loop
					// rather than inside the click that changed visibility.
					mHandler.post(new Runnable() {

					public void run() {
						 scrollView.scrollBy(0, pos);
						}
					});
				}
				
			}else{
				arrowImage.setImageResource(R.drawable.arrow_right);
				nextLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the press is recorded. The super call keeps normal touch delivery, so onClick still
		// fires afterwards.
		if( ev.getAction() == MotionEvent.ACTION_DOWN){
			touchY=(int)ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void search(String key) {
		Intent intent=new Intent(CommoditySortListActivity.this, CommodityListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A keyword search passes KEY instead of the commSortId and commHearName used by category
		// rows.
		intent.putExtra("KEY", key); 
		searchView.dismiss();
		FingerTipUtil.toStartAcitivty(CommoditySortListActivity.this, intent, true);
	}
	
}
