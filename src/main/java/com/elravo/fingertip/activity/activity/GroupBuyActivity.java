/*
 * Shows group-buy items in a list built on BaseList. onCreate sets the query name, a page size of
 * 50, automatic loading of more items and no generic item-click handling, all before
 * startLoadingData is called. getItemView fills each row from the inherited data list, queues the
 * main picture for loading, and opens the detail screen with the row's group-buy id when the row
 * is tapped.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.LoadImage;

/**
 * 团购商品列表
 */
public class GroupBuyActivity extends BaseList {

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_buy_list);
		
		//初始化视图
		initView();
		//设置查询接口
		setQueryParams("queryGroupBuyList", true);
		
		pageSize = 50;
		// 自动加载更多数据
		isAutoLoadMore = true;
		
		// 设置control_list样式 是否有点击事件处理；
		isItemClick = false;
		
		mListView.isPage = false;
		
		// 加载数据
		startLoadingData();
		
		//添加购物车控件
		addShopCartView(this);
		
		
		setHeadName("团购列表");
		
		initHeadView();
		
	}
	
	@Override
	public View getItemView(final int pos, View view, ViewGroup parent) {
        // Reuses the recycled row view when one is passed in. Texts, tag and click listener are
        // set again on every call, so a reused row shows the new position's data.
        if (view == null) {
            // 解析列表项
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_buy_item, null);
        }
        
        // 团购商品图片
        ImageView commodityImg = (ImageView) view.findViewById(R.id.groupBuyImg);

        
        // 团购商品名称
        TextView commodityName = (TextView) view.findViewById(R.id.commodityName);

        
        // 已出售该商品的人数
        TextView saleCount = (TextView) view.findViewById(R.id.saleCnt);
        
        // 出售团购商品的价格
        TextView salePrice = (TextView) view.findViewById(R.id.salePrice);
        
        //订单的数量
        TextView orderCount = (TextView) view.findViewById(R.id.orderCnt);
        
        //该产品在本店销售价格
        TextView commodityPriceTxt = (TextView) view.findViewById(R.id.commodityPriceTxt);
        
        //异步去加载图片
        LoadImage.getInstance().addTask(data.get(pos).get("MAIN_PIC").toString(), commodityImg, 0);
        
        //设置视图显示数据
        commodityName.setText(data.get(pos).get("GROUPBUY_NAME").toString());

        
        saleCount.setText(data.get(pos).get("SALE_COUNT").toString());
        
        salePrice.setText("￥" + data.get(pos).get("SALE_PRICE").toString());
        
        orderCount.setText(data.get(pos).get("ORDER_CNT").toString());
        
        // The click listener reads this tag back from the clicked row view, so the detail screen
        // receives the GROUPBUY_ID of whatever position the row currently shows.
        view.setTag(data.get(pos).get("GROUPBUY_ID"));
        
        
        //当此产品是为0时，显示为“--”
        if (data.get(pos).get("PRICE").toString().equals("0")) {
        	commodityPriceTxt.setText("--");
        }else{
        	commodityPriceTxt.setText(data.get(pos).get("PRICE").toString());
        }
        
        /**
		 * 团购列表页面item点击事件
		 */
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//将点击到的“团购ID”值传到详情界面
				Intent intent = new Intent(GroupBuyActivity.this,GroupBuyDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("GROUP_BUY_ID", v.getTag().toString());
				FingerTipUtil.toStartAcitivty(GroupBuyActivity.this, intent, true);
				
			}
		});
		
		
		// Only positions 0 to 9 call doTask; rows further down only queue their picture here.
		if (pos < 10) {
			LoadImage.getInstance().doTask();
		}
		
		return view;
	}

	
}
