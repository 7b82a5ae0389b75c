/*
 * Shows a searchable, paged list of points commodities for the shop given in the shopId extra.
 * onCreate sets the query name and the SHOP_ID parameter, then starts loading through the
 * inherited list machinery. That machinery calls getItemView for each row. Each row carries its
 * commodity id in its plain tag, and tapping a row opens CommodityScoreActivity with that id. A
 * search stores the key, puts it into the params as KEY and reloads from page 1.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.control.CbSearchView;
import com.elravo.androidfmk.ui.control.ISearchViewEvent;
import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品列表
 *
 */
public class CommodityScoreListActivity extends BaseList implements View.OnClickListener,ISearchViewEvent {
	private LinearLayout zoneSwitch;
	private CbSearchView searchView;
	private String searchKey = "";
	private Long commodityScoreId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commodity_score_list);
		this.initControl();
		String shopId = getIntent().getStringExtra("shopId");
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A missing or non-numeric shopId becomes 0.
		params.put("SHOP_ID", FingerTipUtil.isNumber(shopId) ? Long.valueOf(shopId):0L);
		//服务
		this.setQueryParams("queryScoreList", true);
		this.setParams(params);
		this.isAutoLoadMore = true;//初始自动加载数据
		this.isItemClick = false;//不需要整行点击

		this.startLoadingData();
		
		//购物车
		this.addShopCartView(this);
		
		this.setHeadName("积分商城");
		this.initHeadView();
	}
	
	private void initControl() {
		//搜索区域
		searchView = (CbSearchView) this.findViewById(R.id.searchView);
		searchView.setSearchTip("输入商品名称");
		searchView.setShowView(this, this.zoneSwitch,true);
		searchView.setSearchEvent(this);
	}

	@Override
	public View getItemView(int pos, View v, ViewGroup arg2) {
		// A recycled row is reused as is, so every text, tag and listener below is set again on
		// each bind to avoid showing stale data.
		if(v == null) {
			v = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.commodity_score_item, null);
		}
		ImageView commodityImg = (ImageView) v.findViewById(R.id.commodityImg);
		final TextView commodityNameTxt = (TextView) v.findViewById(R.id.commodityNameTxt);
		final TextView oldPriceTxt = (TextView) v.findViewById(R.id.oldPriceTxt);
		final TextView newPriceTxt = (TextView) v.findViewById(R.id.newPriceTxt);
		final TextView attentionCountTxt = (TextView) v.findViewById(R.id.attentionCountTxt);
		TextView shopNameTxt = (TextView) v.findViewById(R.id.shopNameTxt);
		
		// The plain tag holds the id as a string, and the click handler reads it back. The keyed
		// tags below are separate slots and do not replace it.
		v.setTag(data.get(pos).get("COMMODITY_SCORE_ID").toString());
		v.setTag(R.id.unique_id,data.get(pos).get("SHOP_ID"));
		//前10个优先下载
		LoadImage.getInstance().addTask(data.get(pos).get("MAIN_PIC").toString(), commodityImg, 0);
		if(pos < 10) {
			LoadImage.getInstance().doTask();
		}
		
		commodityNameTxt.setText(FingerTipUtil.ToDBC(data.get(pos).get("COMMODITY_NAME").toString()));
		
		// OLD_PRICE must be numeric. Zero or less shows "--": "0" gives "--", while "59" gives
		// "￥59".
		if(Double.valueOf(data.get(pos).get("OLD_PRICE").toString()) > 0) {
			oldPriceTxt.setText("￥" + data.get(pos).get("OLD_PRICE").toString());
		} else {
			oldPriceTxt.setText("--");
		}
		// A null or empty PRICE shows "--". Otherwise the label joins price and points, for
		// example "9.9 + 200分".
		if(data.get(pos).get("PRICE") == null || data.get(pos).get("PRICE").toString().equals("")) {
			newPriceTxt.setText("--");
		} else {
			newPriceTxt.setText(data.get(pos).get("PRICE").toString() + " + " +data.get(pos).get("SCORE").toString() + "分");
		}
		shopNameTxt.setVisibility(View.GONE);
		
		// commodityScoreId is overwritten on each bind, so it holds the last rendered row's id, not
		// a tapped one.
		commodityScoreId = data.get(pos).get("COMMODITY_SCORE_ID") == null ? 0L : 
			Long.valueOf(data.get(pos).get("COMMODITY_SCORE_ID").toString());
		v.setTag(R.id.unique_id1, commodityScoreId);

		System.out.println("1:" + commodityScoreId);
		
		// The remaining stock is INNAGE minus BUY_COUNT, and both must be Integers. For example,
		// 50 and 12 give "仅剩38".
		attentionCountTxt.setText("仅剩"+(((Integer)data.get(pos).get("INNAGE")) - ((Integer)data.get(pos).get("BUY_COUNT"))));
		
		//商品点击
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(CommodityScoreListActivity.this, "10201");
				Intent intent = new Intent(CommodityScoreListActivity.this,CommodityScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Uses the tapped view's own tag, so the opened id matches the tapped row and not
				// the commodityScoreId field.
				intent.putExtra("ScoreCommodityId", v.getTag().toString());
				FingerTipUtil.toStartAcitivty(CommodityScoreListActivity.this,intent,true);
			}
		});
		
		return v;
	}
	
	/**
	 * Required by View.OnClickListener, but no view in this activity uses it.
	 */
	@Override
	public void onClick(View arg0) {
	}
	
	@Override
	public void search(String key) {
		searchKey = key;
		//搜索后，同时更新 搜索条件
		searchView.setSearchTip(key);
		
		loadCommodityData();
		searchView.dismiss();
		
		Map<String,String> eventParams = new HashMap<String, String>();
		eventParams.put("搜索key", key);
		MobclickAgent.onEvent(this, "10007", eventParams);
	}
	
	private void loadCommodityData() {
		this.setQueryParams("queryScoreList", true);
		this.params.put("KEY", searchKey);
		// Resetting to page 1 makes the search results start from the first page instead of
		// continuing the old paging.
		this.pageNum = 1;
		
		//加载商品列表
		this.startLoadingData();
	}
}
