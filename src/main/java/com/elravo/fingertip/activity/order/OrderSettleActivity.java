/*
 * Builds the order confirmation screen for one shop's cart. loadView reads the shop and address
 * ids from the launching intent, leaves if the shared in-memory cart has nothing for that shop,
 * and requests the settle info. fillView then renders the address, the cart lines, the default
 * delivery and payment choices and the totals. Dialogs switch delivery or payment by rewriting the
 * shared fields deliveryId, deliveryPrice, payChannelId and channelCode. toCompleteOrder checks
 * those fields and sends the order on a worker thread; completeHandler restores the submit button
 * when the order fails.
 */
package com.elravo.fingertip.activity.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.CommodityDetailActivity;
import com.elravo.fingertip.dialog.IHintDialog;
import com.elravo.fingertip.dialog.OrderDeliveryDialog;
import com.elravo.fingertip.entity.ShoppingCart;
import com.elravo.fingertip.entity.ShoppingCartItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderSettleActivity extends AsyncDataActivity {
	private LinearLayout hasAddr;
	private LinearLayout hasAddr1;
	private LinearLayout addressLayout;
	private LinearLayout commodityItemContent;
	private ImageView deliverySetImg;
	private ImageView channelSetImg;
	private EditText noteText;
	private TextView deliveryNameText;
	private TextView deliveryPriceText;
	private TextView payNameText;
	private TextView totalMoney;
	private Button subBtn;
	
	/**
	 * Starts from the intent and is replaced by the first address the server returns; while it is
	 * null, submission is refused.
	 */
	private Long addressId;
	private Long shopId;
	private Long payChannelId;
	private String channelCode;//支付渠道编码
	
	/**
	 * price and score are reset and summed from the cart in fillView; deliveryPrice stays 0.0 when
	 * the shop offers no delivery method.
	 */
	private Double price=0.0;
	private Double score=0.0;//商品积分
	private Double deliveryPrice=0.0;//配送费用
	/**
	 * Null until a delivery method is defaulted or picked; submission is refused while it is null.
	 */
	private Long deliveryId;/** 当前配送方式*/
	
	/**
	 * Both dialogs are recreated on every tap, so the item handlers always dismiss the dialog that
	 * is currently shown.
	 */
	private OrderDeliveryDialog deliveryDialog;
	private OrderDeliveryDialog payDialog;
    @Override
	protected void onRestart() {
		super.onRestart();
		loadView();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			loadView();
	}
	/**
	 * 状态分歧
	 */
	public void loadView() {
		// Replacing the content view discards the old hierarchy, so a second run of loadView
		// starts with an empty commodity list instead of appending duplicate rows.
		setContentView(R.layout.order_settle);
		setHeadName("提交订单");
		initHeadView();
		/**读取店铺及地址参数*/
		Intent intent = getIntent();
		// The shopId extra must be present and numeric; Long.valueOf throws for a missing or
		// malformed value.
		shopId = Long.valueOf(intent.getStringExtra("shopId"));
		// A missing addressId stays null and is sent as is in the query.
		addressId =intent.getStringExtra("addressId")!=null?
				Long.valueOf(intent.getStringExtra("addressId")):null;
		// Returning here, before any view is bound or data is requested, means fillView never runs
		// for a shop with an empty cart.
		if(ShoppingCart.shoppCart ==null || ShoppingCart.shoppCart.isEmpty() || shopId ==null 
				|| ShoppingCart.shoppCart.get(shopId) ==null){
			FingerTipUtil.showToast(getApplicationContext(), "此店铺购物车为空");
			finish();
			return;
		}
		addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
		commodityItemContent = (LinearLayout) findViewById(R.id.commodityItemContent);
		deliverySetImg =(ImageView) findViewById(R.id.deliverySetImg);
		channelSetImg =(ImageView) findViewById(R.id.channelSetImg);
		noteText = (EditText) findViewById(R.id.noteText);
		totalMoney= (TextView) findViewById(R.id.totalMoney);
		subBtn = (Button) findViewById(R.id.subBtn);
		
		deliveryPriceText =(TextView) findViewById(R.id.deliveryPrice);
		deliveryNameText =(TextView) findViewById(R.id.deliveryName);
		payNameText =(TextView) findViewById(R.id.payName);
		
		/**用于区分是否有存在的地址*/
		hasAddr = (LinearLayout) findViewById(R.id.hasAddr);
		hasAddr1 = (LinearLayout) findViewById(R.id.hasAddr1);
		
		/**读取地址及组装订单门店商品*/
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("SHOP_ID", shopId);
		param.put("DELIVERY_ADDR_ID", addressId);
		
		startDataLoad("queryOrderSettleInfo", param);
	}
	/**
	 * 填充数据
	 */
	@Override
	public void fillView(Map<String, Object> resultMap) {
		// Any of these lists may be null or empty; only the first entry of each is used as the
		// default.
		final List<Map<String, Object>> address = (List)resultMap.get("ADDRESS");
		final List<Map<String, Object>> channels = (List)resultMap.get("CHANNELS");
		final List<Map<String, Object>> delierys = (List)resultMap.get("DELIVERYS");
		// Without an address, addressId keeps its intent value (possibly null) and the
		// empty-address layout is shown.
		if(address==null || address.size()==0){
			hasAddr.setVisibility(View.VISIBLE);
			hasAddr1.setVisibility(View.GONE);
		}else{
			hasAddr.setVisibility(View.GONE);
			hasAddr1.setVisibility(View.VISIBLE);
			Map<String, Object> addr = address.get(0);
			((TextView)findViewById(R.id.recieverName)).setText(addr.get("RECEIVER_NAME").toString());
			((TextView)findViewById(R.id.tel)).setText(addr.get("RECEIVER_TEL").toString());
			((TextView)findViewById(R.id.address)).setText(addr.get("ADDR").toString());
			
			// Taking the id from the displayed address makes the submitted address match what the
			// user sees.
			addressId =Long.valueOf(addr.get("DELIVERY_ADDR_ID").toString());
		}
		
		addressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderSettleActivity.this, OrderAddressActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("shopId", shopId.toString());
				startActivity(intent);
			}
		});
		/**开始填充商品*/
		score = 0.0;
		price=0.0;
		for (final ShoppingCartItem shoppingCartItem : ShoppingCart.shoppCart.get(shopId)) {
			View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_settle_item, null);
			TextView commodityName = (TextView) itemView.findViewById(R.id.commodityName);
			TextView amount = (TextView) itemView.findViewById(R.id.amount);
			TextView commodityPrice = (TextView) itemView.findViewById(R.id.commodityPrice);
			LinearLayout cItemView = (LinearLayout) itemView.findViewById(R.id.itemView);
			
			// The ids travel as view tags, and the click handler reads them back from the tapped
			// view.
			cItemView.setTag(shoppingCartItem.getShopId());
			commodityName.setTag(shoppingCartItem.getCommodityId());
			commodityName.setText(shoppingCartItem.getNameSpec());
			amount.setText(""+shoppingCartItem.getAmount());
			// Score items also add scorePrice × amount to score; for example, scorePrice 50 and
			// amount 2 add 100 points. The cash price below is added for every item.
			if(shoppingCartItem.isScore()){
				commodityPrice.setText("￥"+shoppingCartItem.getPrice().toString()+" + "+shoppingCartItem.getScorePrice()+"分");
				score+=FingerTipUtil.mulDouble(shoppingCartItem.getScorePrice(),shoppingCartItem.getAmount());
			}else{
				commodityPrice.setText("￥"+shoppingCartItem.getPrice().toString());
			}
			// For example, items priced 12.5 × 2 and 3 × 1 give price 28.0, with each product
			// computed by FingerTipUtil.mulDouble.
			price+=FingerTipUtil.mulDouble(shoppingCartItem.getPrice(),shoppingCartItem.getAmount());
			
			cItemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderSettleActivity.this, CommodityDetailActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("commodityId", v.findViewById(R.id.commodityName).getTag().toString());
					intent.putExtra("shopId", v.findViewById(R.id.itemView).getTag().toString());
					startActivity(intent);
				}
			});
			
			commodityItemContent.addView(itemView);
		}
		((TextView) findViewById(R.id.cTotalMoney)).setText("￥"+price);
		
		/** 配送方式 */
		if(delierys !=null && delierys.size()>0){
			// The first delivery method becomes the default, so deliveryId is set without opening
			// the dialog.
			final Map<String, Object> delMap = delierys.get(0);
			deliveryId=Long.valueOf(delMap.get("DELIVERY_ORG_ID").toString());
			deliveryNameText.setText(delMap.get("DELIVERY_NAME").toString());
			
			Double oldDelPrice = Double.valueOf(delMap.get("DELIVERY_PRICE").toString());
			// Delivery is free once the goods total reaches FREE_PRICE, inclusive. With
			// DELIVERY_PRICE 5 and FREE_PRICE 30, a price of 28.0 gives 5 and a price of 30.0
			// gives 0.
			deliveryPrice = price >= Double.valueOf(delMap.get("FREE_PRICE").toString())?0:oldDelPrice;
			deliveryPriceText.setText(""+deliveryPrice);
			
			deliverySetImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deliveryDialog = new OrderDeliveryDialog(OrderSettleActivity.this);
					deliveryDialog.showDialog("选择配送方式",new IHintDialog() {
						@Override
						public void showWindowDetail(Window window) {
							LinearLayout content =(LinearLayout) window.findViewById(R.id.content); 
							// The dialog lists every delivery method with its base price, not the
							// free-adjusted one.
							for (final Map<String, Object> map : delierys) {
								View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_delivery_item, null);
								((TextView)itemView.findViewById(R.id.itemName)).setText(map.get("DELIVERY_NAME").toString());
								((TextView)itemView.findViewById(R.id.itemPrice)).setText("￥"+map.get("DELIVERY_PRICE"));
								((TextView)itemView.findViewById(R.id.itemDesc)).setText(map.get("NOTE").toString());
								LinearLayout itemViewlayout = (LinearLayout)itemView.findViewById(R.id.itemView);
								itemViewlayout.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										MobclickAgent.onEvent(OrderSettleActivity.this, "10108");
										deliveryId=Long.valueOf(map.get("DELIVERY_ORG_ID").toString());
										deliveryNameText.setText(map.get("DELIVERY_NAME").toString());
										Double oldDelPrice = Double.valueOf(map.get("DELIVERY_PRICE").toString());
										// The free-delivery rule is applied again to the picked
										// method, using the price summed in fillView.
										deliveryPrice = price >= Double.valueOf(map.get("FREE_PRICE").toString())?0:oldDelPrice;
										deliveryPriceText.setText(""+deliveryPrice);					
										// The total is rewritten as cash only: price plus the new
										// deliveryPrice.
										totalMoney.setText(""+(price+deliveryPrice));
										deliveryDialog.dismissDialog();
									}
								});
								content.addView(itemView);
							}
						}
					});
				}
			});
		}else{
			// deliveryId is not assigned on this path, so on a first load it stays null and
			// submission asks for a delivery method.
			deliverySetImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					FingerTipUtil.showToast(getApplicationContext(), "此店铺暂无配送方式");
				}
			});
		}
		
		/**支付方式*/
		if(channels !=null && channels.size()>0){
			// The first channel becomes the default; its code is sent with the order and passed on
			// to the success screen.
			final Map<String, Object> channelMap = channels.get(0);
			payChannelId = Long.valueOf(channelMap.get("PAY_CHANNEL_ID").toString());
			channelCode =channelMap.get("CHANNEL_CODE").toString();
			payNameText.setText(channelMap.get("NAME").toString());
			
			channelSetImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					payDialog = new OrderDeliveryDialog(OrderSettleActivity.this);
					payDialog.showDialog("选择支付方式", new IHintDialog() {
						@Override
						public void showWindowDetail(Window window) {
							LinearLayout content =(LinearLayout) window.findViewById(R.id.content);
							for (final Map<String, Object> map : channels) {
								View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_pay_item, null);
								((TextView)itemView.findViewById(R.id.itemName)).setText(map.get("NAME").toString());
								((TextView)itemView.findViewById(R.id.itemDesc)).setText(map.get("NOTE").toString());
								
								LinearLayout itemViewlayout = (LinearLayout)itemView.findViewById(R.id.itemView);
								itemViewlayout.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										MobclickAgent.onEvent(OrderSettleActivity.this, "10109");
										payChannelId = Long.valueOf(map.get("PAY_CHANNEL_ID").toString());
										channelCode =map.get("CHANNEL_CODE").toString();
										payNameText.setText(map.get("NAME").toString());
										
										payDialog.dismissDialog();
									}
								});
								content.addView(itemView);
							}
						}
					});
				}
			});
		}else{
			channelSetImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					FingerTipUtil.showToast(getApplicationContext(), "此店铺暂无支付方式");
				}
			});
		}
		
		// For example, price 28.0, deliveryPrice 5.0 and score 100.0 show "33.0 积分:100.0". When
		// score is 0.0 the suffix is dropped.
		totalMoney.setText(""+(price+deliveryPrice)+(score==0.0?"":(" 积分:"+score)));

		subBtn.setOnClickListener(new toCompleteOrder());
		
		// Built while loadView runs on the main thread, so handleMessage runs there too; the
		// worker thread sends a message to restore the button text and listener after a failed
		// submit.
		completeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				subBtn.setText("提交订单");
				subBtn.setOnClickListener(new toCompleteOrder());
			}
		};
	}
	@SuppressLint("HandlerLeak")
	private Handler completeHandler;
	
	/**
	 * 完成订单
	 */
	class toCompleteOrder implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			Context context =getApplicationContext();
			// The checks run in the order address, delivery, payment, and only the first missing
			// choice is reported.
			if(addressId ==null){
				FingerTipUtil.showToast(context, "请选择送货地址");
			}else if(deliveryId==null){
				FingerTipUtil.showToast(context, "请选择配送方式");
			}else if(payChannelId==null){
				FingerTipUtil.showToast(context, "请选择支付方式");
			}else{
				// Removing the listener while the request is in flight prevents a second
				// submission; only the failure path puts it back.
				subBtn.setText("订单提交中...");
				subBtn.setOnClickListener(null);
				// The network call runs off the main thread.
				new Thread(){
					@Override
					public void run() {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("SHOP_ID", shopId);
						params.put("DELIVERY_ADDR_ID", addressId);
						params.put("DELIVERY_ORG_ID", deliveryId);
						params.put("PAY_CHANNEL", payChannelId);
						params.put("CHANNEL_CODE", channelCode);
						params.put("NOTE", ""+noteText.getText());
						
						// The cart is read when the order is sent, so it must still hold this
						// shop's items at that point.
						List<ShoppingCartItem> commItems = ShoppingCart.shoppCart.get(shopId);
						List<Map<String,Object>> commMaps = new ArrayList<Map<String,Object>>();
						for (ShoppingCartItem item : commItems) {
							Map<String, Object> map = new HashMap<String, Object>();
							// COMMODITY_ID carries the item's old id and NEW_COMMODITY_ID its
							// current id.
							map.put("COMMODITY_ID", item.getOldcommodityId());
							map.put("NEW_COMMODITY_ID", item.getCommodityId());
							map.put("COMMODITY_NAME", item.getCommodityName());
							map.put("COUNT", item.getAmount());
							map.put("PRICE", item.getPrice());
							// SCORE is added only for score items; other items have no such key.
							if(item.isScore()){
								map.put("SCORE", item.getScorePrice());
							}
							map.put("INNAGE", item.getInnage());
							map.put("REMARK", item.getNote());
							
							commMaps.add(map);
						}
						
						params.put("COMM_ITEMS", commMaps);
						// 订单请求
						Looper.prepare();
						Map<String, Object> resultMap = WebserviceUtil.callWSMap("saveOrder", params,FingerTipUtil.getPer(getApplicationContext()),getApplicationContext());
						// Only RESULT "1" counts as success; any other value takes the failure
						// branch.
						if(resultMap.get("RESULT").toString().equals("1")){
							Intent intent = new Intent(OrderSettleActivity.this, OrderSuccActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Optional response fields default to an empty string (and the coupon
							// count to "0"), while ORDER_FORM_IDS, MONEY and OUT_TRADE_NO are read
							// without a null check.
							intent.putExtra("PARTNER", (resultMap.get("PARTNER")==null?"":resultMap.get("PARTNER")).toString());  
							intent.putExtra("SELLER", (resultMap.get("SELLER")==null?"":resultMap.get("SELLER")).toString());  
							intent.putExtra("RSA_PRIVATE", (resultMap.get("RSA_PRIVATE")==null?"":resultMap.get("RSA_PRIVATE")).toString());  
							intent.putExtra("RSA_ALIPAY_PUBLIC", (resultMap.get("RSA_ALIPAY_PUBLIC")==null?"":resultMap.get("RSA_ALIPAY_PUBLIC")).toString());  
							intent.putExtra("ALIPAY_PLUGIN_NAME", (resultMap.get("ALIPAY_PLUGIN_NAME")==null?"":resultMap.get("ALIPAY_PLUGIN_NAME")).toString());  
							intent.putExtra("shopId", shopId.toString()); 
							intent.putExtra("shopeCouponCount", (resultMap.get("SHOPE_COUPON_COUNT")==null?"0":resultMap.get("SHOPE_COUPON_COUNT")).toString());	
							intent.putExtra("shopEouponStr", (resultMap.get("SHOPE_COUPON_STR")==null?"":resultMap.get("SHOPE_COUPON_STR")).toString());	
							intent.putExtra("orderFormIds", resultMap.get("ORDER_FORM_IDS").toString());
							intent.putExtra("orderMoney", resultMap.get("MONEY").toString());
							intent.putExtra("payChannelId", ""+payChannelId);
							intent.putExtra("channelCode", channelCode);
							intent.putExtra("outTradeNo", resultMap.get("OUT_TRADE_NO").toString());
							/** 本单获得积分*/
							intent.putExtra("getScore", FingerTipUtil.isNumber((String)resultMap.get("GET_SCORE"))?(String)resultMap.get("GET_SCORE"):"0");
							/** 当前积分余额*/
							if(resultMap.get("SCORE_BALANCE")!=null && FingerTipUtil.isNumber(resultMap.get("SCORE_BALANCE").toString()))
								InfoConf.SCORE_BALANCE = resultMap.get("SCORE_BALANCE").toString();
							/** 删除此店铺的购物车*/
							ShoppingCart.shoppCart.remove(shopId);
							// The shop's cart entry is removed just before this, so a return to
							// this screen would take the empty-cart exit in loadView.
							startActivity(intent);
							finish();
							MobclickAgent.onEvent(OrderSettleActivity.this, "10110");
						}else{
							// The button is restored through the handler so that the change runs
							// on the main thread.
							completeHandler.sendMessage(new Message());
							FingerTipUtil.showToast(getApplicationContext(), "订单提交失败" + resultMap.get("RESULTMSG"));
							MobclickAgent.onEvent(OrderSettleActivity.this, "10111");
						}
						Looper.myLooper().quit();
						Looper.loop();
					}
				}.start();
				
			}
		}
	}
}
