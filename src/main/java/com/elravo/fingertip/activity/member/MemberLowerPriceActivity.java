/*
 * Lists the member's price-drop notices from the "viewMyLowPriceList" query, with more pages
 * loading automatically. Each row shows the picture, name, price, shop and LAST_START_TIME of a
 * commodity. The commodity id and time are kept as view tags, so both the row's detail button and
 * a tap on the whole row can open MemberLowerPriceDetailActivity. The back button returns to
 * MemberActivity.
 */
package com.elravo.fingertip.activity.member;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.LoadImage;

/**
 * 降价通知
 */
public class MemberLowerPriceActivity extends BaseList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_lowerprice_list);
		addShopCartView(this);
		setHeadName("降价通知");
		initHeadView();

		// 初始化查询接口
		setQueryParams("viewMyLowPriceList", false);
		// This is set before startLoadingData so it is already on for the first load.
		isAutoLoadMore = true;
		startLoadingData();
	}
	@Override
	protected void initHeadView() {
		// This replaces the base header setup: back starts MemberActivity with CLEAR_TOP instead
		// of finishing the page, and the screen is locked to portrait.
		Button toback = (Button) findViewById(R.id.backBtn);
		toback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MemberLowerPriceActivity.this, MemberActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);	
			}
		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	@Override
	public View getItemView(final int pos, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.member_lowerprice_item_layout, null);
		}
		final ImageView commodityImg=(ImageView) view.findViewById(R.id.commodityImg);//商品图片
		TextView commodityNameTxt=(TextView) view.findViewById(R.id.commodityNameTxt);//商品名称
		TextView oldPriceTxt =(TextView) view.findViewById(R.id.oldPriceTxt);//商品原价
		TextView endTimeTxt=(TextView) view.findViewById(R.id.endTimeTxt);//持续时间
		TextView detailBtn=(TextView) view.findViewById(R.id.detailBtn);//查看详情
		TextView shopNameTxt=(TextView) view.findViewById(R.id.shopNameTxt);//店铺
		
		LoadImage.getInstance().addTask(data.get(pos).get("MAIN_PIC").toString(), commodityImg, 1);
		LoadImage.getInstance().doTask();
		commodityNameTxt.setText(data.get(pos).get("COMMODITY_NAME").toString());
		oldPriceTxt.setText("￥"+data.get(pos).get("NEW_PRICE").toString());
		// When SHOP_NAME is missing or empty, the label shows only "店铺：".
		if(data.get(pos).get("SHOP_NAME")!=null&&!data.get(pos).get("SHOP_NAME").toString().equals("")){
			shopNameTxt.setText("店铺："+data.get(pos).get("SHOP_NAME").toString());
		}else{
			shopNameTxt.setText("店铺：");
		}
		
		// The tag copies the text so setItemOnclick can read the time back from the view; "--"
		// stands in for a missing or empty value in both.
		if(data.get(pos).get("LAST_START_TIME")!=null&&!data.get(pos).get("LAST_START_TIME").equals("")){
			endTimeTxt.setText(data.get(pos).get("LAST_START_TIME").toString());
			endTimeTxt.setTag(data.get(pos).get("LAST_START_TIME").toString());
		}else{
			endTimeTxt.setText("--");
			endTimeTxt.setTag("--");
		}
		// Both the button listener and setItemOnclick read the commodity id from this tag.
		detailBtn.setTag(data.get(pos).get("COMMODITY_ID").toString());
		detailBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				Intent intent = new Intent(MemberLowerPriceActivity.this, MemberLowerPriceDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("COMMODITY_ID", v.getTag().toString());
				startActivity(intent);	
			}
		});
		return view;
	}

	@Override
	public void setItemOnclick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the row passes both COMMODITY_ID and LAST_START_TIME, while the detail button
		// passes only COMMODITY_ID.
		Intent intent = new Intent(MemberLowerPriceActivity.this, MemberLowerPriceDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("COMMODITY_ID", view.findViewById(R.id.detailBtn).getTag().toString());
		intent.putExtra("LAST_START_TIME", view.findViewById(R.id.endTimeTxt).getTag().toString());
		startActivity(intent);	
	}
}
