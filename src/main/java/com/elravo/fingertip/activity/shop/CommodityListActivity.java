/*
 * Lists commodities with paged loading inherited from BaseList. onCreate reads the shop, brand and
 * commodity-sort ids, the search key and the header name from the intent, puts them into the
 * inherited params, and starts the QUERY_COMM_LIST load. getItemView binds one row of data per
 * position. Both the row and its image open CommodityDetailActivity with the commodity and shop
 * ids kept in view tags. search swaps the key, resets to page 1, reloads, and reports the key to
 * MobclickAgent.
 */
package com.elravo.fingertip.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elravo.androidfmk.ui.control.AdShowDetector;
import com.elravo.androidfmk.ui.control.CbSearchView;
import com.elravo.androidfmk.ui.control.ISearchViewEvent;
import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.CommodityDetailActivity;
import com.elravo.fingertip.pic.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class CommodityListActivity extends BaseList implements ISearchViewEvent {

	private Button btnShop;
	private AdShowDetector detector;
	private Button btnBuy;
	private Long shopId=0L;
	private Long brandId;
	private Long commoditySortId;
	private LinearLayout zoneSwitch;
	private String searchKey="";
	private CbSearchView searchView;
	private ViewFlipper flipper;
	private String commHearName="商品列表";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_list);
		this.btnShop=(Button)this.findViewById(R.id.btnShop);
		this.btnBuy=(Button)this.findViewById(R.id.btnBuy);
		this.zoneSwitch = (LinearLayout) this.findViewById(R.id.zoneSwitch);
	
		searchView = (CbSearchView) this.findViewById(R.id.searchView);	
		searchView.setSearchTip("输入您想购买的商品名称...");
		searchView.setShowView(this, this.zoneSwitch,true);				
		searchView.setSearchEvent(this);
		//获取传过来的参数
		Intent intent = this.getIntent();
		// getLongExtra gives 0 for any id that was not passed, and all three ids go into params as
		// they are.
		this.shopId=intent.getLongExtra("shopId", 0L);
		this.brandId=intent.getLongExtra("brandId", 0L);
		this.commoditySortId=intent.getLongExtra("commSortId", 0L);
		// KEY may be null; it is still put into params, but the search tip is replaced only when
		// KEY is non-empty.
		this.searchKey=intent.getStringExtra("KEY");
		// If no commHearName extra is passed, the field's initial header text is kept.
		this.commHearName=intent.getStringExtra("commHearName")!=null?intent.getStringExtra("commHearName"):commHearName;
		if (searchKey != null&&!"".equals(searchKey)) 
		{
			searchView.setSearchTip(searchKey);
		}
		setHeadName(commHearName);
		initHeadView();
		addShopCartView(this);
		// params is filled before setQueryParams and startLoadingData, so the first load carries
		// these filters.
		params.put("SHOP_ID", shopId);
		params.put("BRAND_ID", brandId);
	    params.put("COMM_SORT_ID", commoditySortId);
	    params.put("KEY", searchKey);
		setQueryParams(InfoConf.QUERY_COMM_LIST, false);
		startLoadingData();	
		
		
		//进入店铺分类列表点击事件
		this.btnShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent shopIntent=new Intent(CommodityListActivity.this, ShopSortListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FingerTipUtil.toStartAcitivty(CommodityListActivity.this,shopIntent,true);				
			
				
			}
		});
		
		
	}

	@Override
	public View getItemView(int pos, View view, ViewGroup parent)
	{
		// Rows are recycled: a non-null view is rebound, so every text, tag and listener is set
		// again for the new position.
		if (view == null)
		{
			view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.shop_commodity_list_item, null);
		}
		ImageView commodityImg = (ImageView) view.findViewById(R.id.commodityImg);		
		TextView commodityNameTxt = (TextView)view.findViewById(R.id.commodityNameTxt);
		TextView oldPriceTxt=(TextView)view.findViewById(R.id.oldPriceTxt);
		TextView shopName	=(TextView) view.findViewById(R.id.shopName);
		shopName.setText(FingerTipUtil.ToDBC(data.get(pos).get("SHOP_NAME").toString()));
		// The row's default tag holds COMMODITY_ID and unique_id holds SHOP_ID. The image keeps
		// the same commodity id under unique_id1, so the two listeners read different tag keys.
		view.setTag(data.get(pos).get("COMMODITY_ID").toString());
		view.setTag(R.id.unique_id,data.get(pos).get("SHOP_ID"));
		commodityImg.setTag(R.id.unique_id1,data.get(pos).get("COMMODITY_ID").toString());
		commodityImg.setTag(R.id.unique_id,data.get(pos).get("SHOP_ID"));
		LoadImage.getInstance().addTask(data.get(pos).get("MAIN_PIC").toString(), commodityImg, 0);		
		commodityNameTxt.setText(FingerTipUtil.ToDBC(data.get(pos).get("COMMODITY_NAME").toString()));
		// PRICE must parse as a number. A price of 0 or less clears the text, so a recycled row
		// shows no earlier price.
		if(Double.valueOf(data.get(pos).get("PRICE").toString())> 0){
		oldPriceTxt.setText("￥"+data.get(pos).get("PRICE").toString());
		
		}else{
		oldPriceTxt.setText("");
		}
		view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// Both click paths read commodityId and shopId from tags rather than from pos, so
				// they always use the latest bind.
				Intent intent = new Intent(CommodityListActivity.this, CommodityDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("commodityId",v.getTag().toString());
				intent.putExtra("shopId", v.getTag(R.id.unique_id).toString());
				FingerTipUtil.toStartAcitivty(CommodityListActivity.this, intent, true);
				
			}
		});	
		//商品图片点击
		commodityImg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				Intent intent = new Intent(CommodityListActivity.this, CommodityDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("commodityId",v.getTag(R.id.unique_id1).toString());
				intent.putExtra("shopId", v.getTag(R.id.unique_id).toString());
				FingerTipUtil.toStartAcitivty(CommodityListActivity.this, intent, true);
				
			}
		});	
		// Only while binding the first ten positions does this call doTask; rows beyond that only
		// queue their image task.
		if (pos < 10)
			LoadImage.getInstance().doTask();
		return view;
	}
	@Override
	public void search(String searchKey) {
		this.searchKey=searchKey;
	    searchView.setSearchTip(searchKey);
	    params.put("KEY", this.searchKey);
		// A new key resets paging to the first page before reloading.
		pageNum = 1;
		startLoadingData();
		searchView.dismiss();
		
		// Each search is reported to MobclickAgent as event "10007", with the key under a single
		// map entry.
		Map<String, String> map = new HashMap<String, String>();
		map.put("搜索key", searchKey);
		MobclickAgent.onEvent(this, "10007",map);
		
	}

}
