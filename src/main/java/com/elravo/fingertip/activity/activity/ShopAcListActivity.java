/*
 * Lists activities, filtered by shop type, shop and brand and sorted by a chosen order. Numeric
 * filters arrive as string intent extras and go into the query params, with -1 meaning no filter.
 * Two SelectWindow pop-ups, opened from the "all" and "order" tabs by choiceOnclick, let the user
 * change the type or the order. toSearch then rebuilds the params and reloads from page one. Each
 * row holds its activity id in a TextView, and tapping the row opens ShopAcDetailActivity with
 * that id.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.control.SelectWindow;
import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.member.MemberActivity;
import com.elravo.fingertip.pic.LoadImage;

import java.util.HashMap;

public class ShopAcListActivity extends BaseList
{
	/**
	 * -1 means no type filter and is sent as a null SORT_ID; it is also the initial selection in
	 * the type pop-up.
	 */
	private Long shopTypeId = -1L;
	/**
	 * 1 is the default order; it is sent as ORDERTYPE 0, and any other value is sent as 1.
	 */
	private Long orderType = 1L;
	private Long shopId = -1L;
	private Long brandId = -1L;
	// 类型列表弹出框
	private SelectWindow shopTypeSelectWindow;
	// 排序弹出框
	private SelectWindow orderTypeSelectWindow;
	LinearLayout allLinearLayout;
	LinearLayout orderLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_ac_list);
		this.setHeadName("商场活动");
		this.initHeadView();
		Intent it = this.getIntent();
		// 获取传入参数
		this.shopTypeId = it.getStringExtra("shopTypeId") != null ? Long.valueOf(it.getStringExtra("shopTypeId")) : shopTypeId;
		this.orderType = it.getStringExtra("orderType") != null ? Long.valueOf(it.getStringExtra("orderType")) : orderType;
		this.shopId = it.getStringExtra("shopId") != null ? Long.valueOf(it.getStringExtra("shopId")) : shopId;
		this.brandId = it.getStringExtra("brandId") != null ? Long.valueOf(it.getStringExtra("brandId")) : brandId;
		allLinearLayout = (LinearLayout) findViewById(R.id.allLinearLayout);
		orderLinearLayout = (LinearLayout) findViewById(R.id.orderLinearLayout);
		allLinearLayout.setOnClickListener(new choiceOnclick());
		orderLinearLayout.setOnClickListener(new choiceOnclick());
		// The pop-ups are built after the fields are read, so each one starts with the current
		// type and order selected.
		this.initPopSelect();
		// 初始化查询参数
		params.put("KEY", "");
		// Each -1 default becomes null, so the query has no filter on that field; for example
		// shopId 7 sends SHOP_ID 7 and shopId -1 sends null.
		params.put("SHOP_ID", shopId == -1 ? null : shopId);
		params.put("BRAND_ID", brandId == -1 ? null : brandId);
		params.put("SORT_ID", shopTypeId == -1 ? null : shopTypeId);
		// For example orderType 1 gives ORDERTYPE 0, and orderType 2 gives ORDERTYPE 1.
		params.put("ORDERTYPE", orderType == 1 ? 0 : 1);
		// The params map is filled before this call and the first load.
		this.setQueryParams(InfoConf.QUERY_SHOP_AC, false);
		this.isAutoLoadMore = true;
		this.startLoadingData();
		ImageView imgView = this.addRightImageView(this.getResources().getDrawable(R.drawable.member_head_button));
		imgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 startActivity(new Intent(ShopAcListActivity.this, MemberActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
	}

	private void initPopSelect()
	{
		// 点击所有标签时弹出框显示的小图片
		ImageView allBigImg = (ImageView) findViewById(R.id.allBigImg);
		// 点击所有标签时弹出框上的标签文字变色
		TextView allText = (TextView) findViewById(R.id.allText);
		// 点击排序标签时弹出框显示尖角图片
		ImageView orderBigImg = (ImageView) findViewById(R.id.orderBigImg);
		// 点击排序标签时弹出框显示的文字变色
		TextView orderText = (TextView) findViewById(R.id.orderText);
		// Both windows use the same toSearch listener; toSearch tells them apart by the unique_id2
		// tag on the tapped option, with "1" meaning the type window.
		shopTypeSelectWindow = new SelectWindow(this, InfoConf.initShopType(), shopTypeId.toString(), R.drawable.choice_all_bg);
		shopTypeSelectWindow.setPViewInfo(allBigImg, allText);
		shopTypeSelectWindow.setOnclick(new toSearch());
		shopTypeSelectWindow.initData("1");
		orderTypeSelectWindow = new SelectWindow(this, InfoConf.initOrderType(), orderType.toString(), R.drawable.choice_order_bg);
		orderTypeSelectWindow.setPViewInfo(orderBigImg, orderText);
		orderTypeSelectWindow.setOnclick(new toSearch());
		orderTypeSelectWindow.initData("2");
	}

	@Override
	public View getItemView(int pos, View v, ViewGroup parent)
	{
		// A reused row keeps its old content, so each field below, including the button's
		// visibility, is set for every position.
		if (v == null)
			v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.shop_ac_list_item, null);
		// 活动id
		TextView acId = (TextView) v.findViewById(R.id.acid);
		ImageView shopAcImg = (ImageView)v.findViewById(R.id.shopAcImg);
		// The activity id is kept in this TextView's text because the click handler reads it back
		// from there.
		acId.setText(data.get(pos).get("ACTIVITY_ID").toString());

		shopAcImg.setTag(R.id.img_effects_type, 1);
		shopAcImg.setTag(R.id.img_effects_type_value, 15);
		
		LoadImage.getInstance().addTask(data.get(pos).get("MAIN_PIC").toString(), shopAcImg, 1);
		
		// With <= the first eleven rows, positions 0 to 10, start image loading at once; later
		// rows are only queued.
		if (pos <= 10)
			LoadImage.getInstance().doTask();
			
		TextView sName = (TextView) v.findViewById(R.id.supplierName);
		// Appending "" shows a missing SHOP_NAME as "null" rather than throwing.
		sName.setText(data.get(pos).get("SHOP_NAME") + "");
		Button btn = (Button)v.findViewById(R.id.activityName);
		String activityName = (String)data.get(pos).get("ACTIVITY_NAME");
		
		// ACTIVITY_NAME must be a String or null, or the cast throws; an empty or missing name
		// hides the button entirely.
		if (activityName == null || "".equals(activityName)) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setText(activityName);
		}
		v.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(ShopAcListActivity.this, ShopAcDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtra("ACTIVITY_ID", ((TextView)v.findViewById(R.id.acid)).getText().toString());
				FingerTipUtil.toStartAcitivty(ShopAcListActivity.this, it, true);
			}
		});
		return v;
	}

	// 根据点击的控件判断弹出哪个弹出框,点击所有标签时弹出类型弹出框,点击排序标签时弹出排序弹出框
	class choiceOnclick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.allLinearLayout)
			{
				// Both pop-ups are sized to the width of their tab; only the horizontal offset
				// differs, 2 for the type window and -1 for the order window.
				shopTypeSelectWindow.show(findViewById(R.id.allLinearLayout), 2, 0, allLinearLayout.getWidth());
			} else if (v.getId() == R.id.orderLinearLayout)
			{
				orderTypeSelectWindow.show(findViewById(R.id.orderLinearLayout), -1, 0, orderLinearLayout.getWidth());
			}
		}
	}
	// 点击排序弹出框或点击类型弹出框后的操作
	class toSearch implements OnClickListener
	{
		/**
		 * The tapped option's default tag holds the option id as a String, and its unique_id2 tag
		 * holds the window type.
		 */
		@Override
		public void onClick(View v)
		{
			// Params are rebuilt from the current fields.
			params = new HashMap<String, Object>();
			params.put("KEY", "");
			params.put("SHOP_ID", shopId == -1 ? null : shopId);
			params.put("BRAND_ID", brandId == -1 ? null : brandId);
			params.put("SORT_ID", shopTypeId == -1 ? null : shopTypeId);
			params.put("ORDERTYPE", orderType == 1 ? 0 : 1);
			// Paging restarts, so the reload replaces the list from the first page instead of
			// adding to it.
			pageNum = 1;
			String type = (String) v.getTag(R.id.unique_id2);
			String id = (String) v.getTag();
			// For example a type option with id "-1" sets shopTypeId to -1 and SORT_ID to null,
			// and an order option with id "2" sets ORDERTYPE to 1.
			if (type.equals("1"))
			{
				shopTypeId = Long.valueOf(id);
				// The selection is marked with the option view's id before the window closes, so
				// the new choice is highlighted when the window reopens.
				shopTypeSelectWindow.setOnSelected(v.getId());
				shopTypeSelectWindow.dismiss();
				params.put("SORT_ID", shopTypeId == -1 ? null : shopTypeId);
			} else
			{
				orderType = Long.valueOf(id);
				orderTypeSelectWindow.setOnSelected(v.getId());
				orderTypeSelectWindow.dismiss();
				params.put("ORDERTYPE", orderType == 1 ? 0 : 1);
			}
			startLoadingData();
		}
	}

}
