/*
 * Shows a paged list of malls for one category or shop, with each row's distance from the user,
 * and reloads it when a keyword is searched. onCreate reads the category and shop IDs from the
 * starting intent. It puts them into the inherited params map, along with the user's coordinates
 * when a location fix exists, then starts the first load. getItemView builds a row from entry pos
 * of the inherited data; tapping the row opens ShopDetailActivity with that row's SHOP_ID. search
 * adds a KEY parameter and reloads from page 1, so the category, shop and center parameters still
 * apply alongside the keyword.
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

import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.ui.control.CbSearchView;
import com.elravo.androidfmk.ui.control.ISearchViewEvent;
import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.LoadImage;

import java.text.DecimalFormat;

public class ShopListActivity extends BaseList implements ISearchViewEvent {

	private Button btnShop;
	private Button btnBuy;

	/**
	 * 0 when the starting intent carries no "shopId" extra; sent to the query as SHOP_ID.
	 */
	private Long shopId = 0l;// 某场所ID
	private int shopSortId;// 场所分类ID
	/**
	 * Default title, kept when the intent has no "shopSortName" extra.
	 */
	private String shopSortName = "全部商场";
	private String searchKey = "";// 搜索关键字
	private CbSearchView searchView;
	private LinearLayout zoneSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_list);

		Intent intent = this.getIntent();
		// 接收场所ID
		shopId = intent.getLongExtra("shopId", 0l);
		// 接收场所分类ID
		shopSortId = intent.getIntExtra("shopSortId", 0);
		// 接收场所分类
		shopSortName = (intent.getStringExtra("shopSortName") != null ? intent
				.getStringExtra("shopSortName") : shopSortName);
		// 各个控件设置
		btnShop = (Button) findViewById(R.id.btnShop);
		btnBuy = (Button) findViewById(R.id.btnBuy);
		searchView = (CbSearchView) findViewById(R.id.searchView);
		searchView.setSearchTip("输入商场名称...");
		searchView.setShowView(this, zoneSwitch, true);
		searchView.setSearchEvent(this);
				
		// 设置抬头信息
		this.initHeadView();
		this.setHeadName(shopSortName);
		// 用于添加购物车的抬头显示信息
		this.addShopCartView(this);
		
		btnShop = (Button) findViewById(R.id.btnShop);
		btnBuy = (Button) findViewById(R.id.btnBuy);
		
		NoahLocation location = NoahLocationServer.getInstance()
				.getMyLocation();
		// Without a location fix the center coordinates are left out of params and the user is
		// told distances cannot be worked out.
		if (location == null) {
			FingerTipUtil
					.showToast(this, "当前无法获得您的准确位置,无法计算距离");
		} else {
			// 把当前中心点数据放入POST对象里面
			params.put("CENTER_LONGITUDE", location.getLongitude());
			params.put("CENTER_LATITUDE", location.getLatitude());
		}
		// Both IDs are always sent, as 0 when the intent did not supply them.
		params.put("SHOP_SORT_ID", shopSortId);
		params.put("SHOP_ID", shopId);
		// params must be filled before startLoadingData, which runs the query with them.
		this.setQueryParams(InfoConf.QUERY_SHOP_LIST, false);
		this.startLoadingData();
		
		btnBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
				// CommoditySortListActivity in the task instead of stacking another copy on top.
				FingerTipUtil.toStartAcitivty(ShopListActivity.this,
						new Intent(ShopListActivity.this,
								CommoditySortListActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP), true);
			}
		});
	}



	public View getItemView(int pos, View view, ViewGroup parent) {

		// A recycled row is reused; every field, the tag and the click listener are set again
		// below, so no values from the previous row remain.
		if (view == null) {
			view = LayoutInflater.from(this.getApplicationContext()).inflate(
					R.layout.shop_list_item, null);
		}
		TextView shopName = (TextView) view.findViewById(R.id.shopName);
		TextView shopDist = (TextView) view.findViewById(R.id.shopDist);
		TextView shopAddress = (TextView) view.findViewById(R.id.shopAdress);
		ImageView shopImg = (ImageView) view.findViewById(R.id.shopImg);
		String name = FingerTipUtil.getDataAsString(data, pos, "SHOP_NAME");
		shopName.setText(name);
		Integer dist = (Integer) FingerTipUtil.getData(data, pos, "SHOP_DIST");
		Integer activityCnt = (Integer) FingerTipUtil.getData(data, pos,
				"ACTIVITY_CNT");
		String shopIcon = FingerTipUtil.getDataAsString(data, pos, "SHOP_ICON");
		int cnt = (activityCnt == null ? 0 : activityCnt);
		// SHOP_DIST is divided by 1000 and shown with one decimal as kilometres: 1234 becomes
		// "1.2公里" and 500 becomes "0.5公里". A null or negative value shows "距离不详".
		if (dist != null && dist >= 0) {
			String distInfo = new DecimalFormat("#0.0").format(dist / 1000.00)
					.toString();
			shopDist.setText(distInfo + "公里");
		} else if (dist == null || dist < 0) {
			shopDist.setText("距离不详");
		}
		String addr = FingerTipUtil.getDataAsString(data, pos, "SHOP_ADDR");
		shopAddress.setText(addr);
		// The shop ID is kept in the view tag so the click listener can read it back. parseLong
		// throws if SHOP_ID is missing or not numeric.
		view.setTag(Long.parseLong(FingerTipUtil.getDataAsString(data,pos, "SHOP_ID")));
		LoadImage.getInstance().addTask(shopIcon, shopImg, 0);
		// Every row queues its icon, but only rows at positions 0 to 10 start the queue right
		// away.
		if (pos <= 10) {
			LoadImage.getInstance().doTask();
		}
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(ShopListActivity.this,
						ShopDetailActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putLong("id", (Long) v.getTag());
				intent.putExtras(mbundle);
				startActivity(intent);

			}
		});
		return view;

	}



	@Override
	public void search(String key) {
		searchKey = key;
		// The searched key is shown as the box's hint text.
		searchView.setSearchTip(key);
		params.put("KEY", searchKey);		
		// The keyword changes the result set, so paging starts again from the first page.
		pageNum = 1;
		this.startLoadingData();
		searchView.dismiss();
	}

}
