/*
 * Shows one points-commodity detail page. onCreate reads the id from the ScoreCommodityId extra
 * and starts an async QUERY_SCORE load. fillView takes the result map and fills the text fields,
 * the delivery row, the picture carousel and the description button. It then turns the same map
 * into selectCommodity and calls dispOrderButton. That method builds the cart item and either
 * enables the order and cart buttons or makes them show a toast, depending on the online flag. The
 * fields infoMap, selectCommodity, bigList, shopId, online and item are shared between these steps
 * and the click listeners.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.ui.control.CbImageShow;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.order.ShoppingCartActivity;
import com.elravo.fingertip.entity.ShoppingCartItem;
import com.elravo.fingertip.services.ShoppingCartService;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品页面
 *
 */
public class CommodityScoreActivity extends AsyncDataActivity {
	private Map<String,Object> infoMap = new HashMap<String, Object>();
	private CbImageShow imageShow;
	private View btnCar;
	private View btnOrder;
	private View btnView;
	private boolean online = false;
	private TextView commodityName;
	private TextView thPrice;
	private TextView shopName;
	private TextView oldPrice;
	private TextView leftCount;
	private LinearLayout deliveryOrgLayout;
	private long shopId;
	
	private String commodityScoreId;
	private Map<String,Object> selectCommodity;
	/**
	 * Filled only by dispOrderButton when the commodity is online, and added to the cart by both
	 * the order and cart buttons.
	 */
	private ShoppingCartItem item = new ShoppingCartItem();
	/**
	 * Holds the large-picture URLs used by the carousel. The description button reads it again at
	 * click time.
	 */
	List<String> bigList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commodity_score_detail);
		
		TextView activityTitleTxt = (TextView) this.findViewById(R.id.titleTxt);
		activityTitleTxt.setSingleLine();
		activityTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
		
		deliveryOrgLayout = (LinearLayout) this.findViewById(R.id.deliveryOrgLayout);
		
		commodityName = (TextView) this.findViewById(R.id.tvCommodityName);
		thPrice = (TextView) this.findViewById(R.id.tvCommodityPrice);
		shopName = (TextView) this.findViewById(R.id.shopName);
		imageShow = (CbImageShow) this.findViewById(R.id.imageShow);
		
		btnView = this.findViewById(R.id.btnView);
		btnOrder = this.findViewById(R.id.btnOrder);
		btnCar = this.findViewById(R.id.btnCar);
		
		oldPrice = (TextView) this.findViewById(R.id.oldPrice);
		leftCount = (TextView) this.findViewById(R.id.leftCount);
		
		this.setHeadName("积分商品详情");
		this.initHeadView();
		
		this.addShopCartView(this);
		
		commodityScoreId = this.getIntent().getStringExtra("ScoreCommodityId");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The extra must be a decimal string, because Long.valueOf throws on null or non-numeric
		// input.
		params.put("COMMODITY_SCORE_ID",Long.valueOf(commodityScoreId));
		this.startDataLoad(InfoConf.QUERY_SCORE,params);
	}
	
	@Override
	public void fillView(Map<String,Object> data) {
		// infoMap, data and later selectCommodity all refer to the same map object.
		infoMap = data;
		commodityName.setText(infoMap.get("COMMODITY_NAME").toString());
		// Price and points are joined into one label. For example, PRICE 9.9 and SCORE 200 give
		// "9.9 + 200分".
		thPrice.setText(infoMap.get("PRICE").toString() + " + " +data.get("SCORE") + "分");
		shopName.setText(infoMap.get("SHOP_NAME").toString());
		oldPrice.setText(infoMap.get("OLD_PRICE") == null ? "" : infoMap.get("OLD_PRICE").toString());
		leftCount.setText(infoMap.get("INNAGE") == null ? "": infoMap.get("INNAGE").toString());
		
		// SHOP_ID is parsed from its string form and defaults to 0. The delivery click listener
		// reads this field when it runs.
		shopId = data.get("SHOP_ID") != null ? Long.valueOf(data.get("SHOP_ID").toString()) : 0L;
		
		String deliveryName = "";
		if(data.get("DELIVERY_NAME") != null) {
			deliveryName = data.get("DELIVERY_NAME").toString();
		}		
		// An empty DELIVERY_NAME is treated like a missing one, and both cases get the toast
		// listener instead.
		if (!"".equals(deliveryName)) {
			//配送方式
			((TextView)this.findViewById(R.id.tvSendType)).setText(data.get("DELIVERY_NAME").toString());
			
			deliveryOrgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CommodityScoreActivity.this,ShopDeliveryOrgActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("SHOP_ID", shopId);
					startActivity(intent);
				}
			});	
		} else {
			deliveryOrgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					FingerTipUtil.showToast(getApplicationContext(),"此商家暂无配送方式!");
				}
			});	
		}
		
		if(data.get("PIC_LIST") != null && ((List)data.get("PIC_LIST")).size() > 0) {
			List<String> normallList = (List<String>)data.get("PIC_LIST");
			bigList = (List<String>)data.get("BIGPIC_LIST");
			// Large pictures are used only when BIGPIC_LIST matches PIC_LIST in size, so that
			// index i pairs each thumbnail with its large version. Otherwise the thumbnails also
			// serve as the large images.
			if (bigList == null || normallList.size() != bigList.size()) {
				bigList = (List<String>)data.get("PIC_LIST");
			}
			int i = 0;
			for (String url : normallList) {
				if(url != null) {
					imageShow.addImageUrl(url,bigList.get(i));
				}
				// i advances even for null URLs, which keeps the two lists aligned by index.
				i++;
			}
			imageShow.startShow(this, true, 200, 200);
		}
		
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CommodityScoreActivity.this,CommodityDescActivity.class);
				intent.putExtra("ESHOP_URL", (String)data.get("ESHOP_URL"));
				String desc = (String)data.get("REMARK");
				// The description is REMARK followed by one HTML-encoded img tag per large
				// picture. For example, REMARK "abc" with one picture a.jpg gives "abc<br/><img
				// src='a.jpg' /><br/>". With no pictures, REMARK is passed unchanged and may be
				// null.
				if (bigList != null && bigList.size() > 0) {
					if (desc == null || "".equals(desc))
						desc = "";
					desc += "<br/>";
					for (String imgUrl : bigList) {
						desc += ("<img src='"+TextUtils.htmlEncode(imgUrl)+"' /><br/>");
					}
				}
				intent.putExtra("DESC", desc);
				startActivity(intent);
			}
		});
		
		//是否网上在售
		if(data.get("ONLINE") != null && ((Integer)data.get("ONLINE")) == 1) {
			online = true;			
		} else {
			online = false;	
		}
		
		selectCommodity = data;
		// Because selectCommodity is data itself, SCORE_MAP points back to the same map that holds
		// it.
		selectCommodity.put("SCORE_MAP", data);
		// Stored as a string so that dispOrderButton can parse it with BigDecimal.
		selectCommodity.put("NEW_PRICE", infoMap.get("PRICE").toString());
		if (selectCommodity.get("PIC_LIST") != null && ((List)selectCommodity.get("PIC_LIST")).size() > 0) {
			//默认第一个图片
			selectCommodity.put("MAIN_PIC",  ((List)selectCommodity.get("PIC_LIST")).get(0));
		} else {
			selectCommodity.put("MAIN_PIC", "");
		}
		
		dispOrderButton();
	}
	
	/**
	 * Sets a new background and click listener on both buttons in each branch, so it depends on
	 * online and selectCommodity already being set by fillView.
	 */
	private void dispOrderButton()
	{
		if(online) {
			item.setAmount(1);
			item.setCommodityId(FingerTipUtil.getValue(selectCommodity,"COMMODITY_ID",0L));//商品id
			item.setOldcommodityId(FingerTipUtil.getValue(selectCommodity,"OLD_COMMODITY_ID",0L));//原商品id
			item.setCommodityName(FingerTipUtil.getValue(selectCommodity,"COMMODITY_NAME", ""));//商品名
			item.setCreateTime(new Date());//创建时间
			item.setInnage(FingerTipUtil.getValue(selectCommodity,"INNAGE",0L).intValue());
			item.setPicUrl(FingerTipUtil.getValue(dataMap,"MAIN_PIC",""));//图片url
			// The price string goes through BigDecimal before becoming a double. For example,
			// "9.90" becomes 9.9, and a missing value becomes 0.
			item.setPrice(new BigDecimal(FingerTipUtil.getValue(selectCommodity,"NEW_PRICE", "0")).doubleValue());//商品单价	
			item.setShopId(FingerTipUtil.getValue(selectCommodity,"SHOP_ID",0L));// 商家id
			item.setShopName(FingerTipUtil.getValue(selectCommodity,"SHOP_NAME",""));//商家名
			
			item.setScoreMap((Map<String, Object>) selectCommodity.get("SCORE_MAP"));
			
			btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_big_btn));
			btnOrder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ShoppingCartService shopcart = new ShoppingCartService();
					Map<String,Object> getInfo = shopcart.addOrApdateItem(item);
					// A null code or code 1 counts as success. Any other code shows the returned
					// info text. On success, ordering opens the cart with REORDER_TO_FRONT, so an
					// existing cart screen is brought forward rather than stacked again.
					if(getInfo.get("code") == null || (Integer)getInfo.get("code") == 1) {
						MobclickAgent.onEvent(CommodityScoreActivity.this, "10207");
						Intent intent = new Intent(CommodityScoreActivity.this,ShoppingCartActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else  {
						FingerTipUtil.showToast(CommodityScoreActivity.this, (String)getInfo.get("info"));
					}
				}
			});
			
			btnCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_big_btn));
			btnCar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ShoppingCartService shopcart = new ShoppingCartService();
					// Adds the same item as the order button, but stays on this page and confirms
					// with a toast.
					Map<String,Object> getInfo = shopcart.addOrApdateItem(item);
					if(getInfo.get("code") == null || (Integer)getInfo.get("code") == 1) {
						MobclickAgent.onEvent(CommodityScoreActivity.this, "10208");
						FingerTipUtil.showToast(CommodityScoreActivity.this,"已成功加入购物车");
					} else {
						FingerTipUtil.showToast(CommodityScoreActivity.this, (String)getInfo.get("info"));
					}
				}
			});
		} else {
			// When offline, the buttons only look disabled and stay clickable, explaining with a
			// toast why nothing can be bought.
			btnOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_big_btn_disable));
			btnOrder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FingerTipUtil.showToast(CommodityScoreActivity.this,"此商品已下架或当前商场暂未开通网上购买");
				}
			});
			
			btnCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_big_btn_disable));	
			btnCar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FingerTipUtil.showToast(CommodityScoreActivity.this,"此商品已下架或当前商场暂未开通网上购买");
				}
			});
		}
	}
}
