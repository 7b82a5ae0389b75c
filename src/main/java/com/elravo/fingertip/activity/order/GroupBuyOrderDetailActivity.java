/*
 * Shows one group-buy order's details and lets the user pay the remaining balance through Alipay.
 * onCreate asks for the order by id, and the async framework hands each response to fillView.
 * fillView builds the detail screen, or starts a payment when the response's TYPE is ONLINEPAY.
 * The pay button sends its "onlinePay" request through the same startDataLoad path, so fillView
 * must tell the two responses apart by TYPE alone. The payment client reports back through
 * mHandler, which parses the result string and shows a success or failure dialog.
 */
package com.elravo.fingertip.activity.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.dialog.ConfirmDialog;
import com.elravo.fingertip.dialog.IHintDialog;
import com.elravo.fingertip.pay.alipay.AlipayUtil;
import com.elravo.fingertip.pay.alipay.MobileSecurePayHelper;
import com.elravo.fingertip.pay.alipay.MobileSecurePayer;
import com.elravo.fingertip.pay.alipay.ResultChecker;
import com.elravo.fingertip.pay.alipay.config.YesGuoAlipayConfig;
import com.elravo.fingertip.pic.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBuyOrderDetailActivity extends AsyncDataActivity {
	/**
	 * Parsed from the "orderFormId" string extra. If the extra is missing or not numeric,
	 * Long.valueOf throws and onCreate fails.
	 */
	private Long orderId ;
	/**
	 * This field is replaced on every payment result. The anonymous IHintDialog callbacks read the
	 * field, not a local, so they act on the newest dialog.
	 */
	public ConfirmDialog dialog;
	
	/**
	 * Stays null until the first detail response sets it. The pay button's click handler reads it
	 * when clicked.
	 */
	Long fingerOrderId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_buy_order_form_detail);
		setHeadName("订单详情");
		initHeadView();
		orderId = Long.valueOf(getIntent().getStringExtra("orderFormId") );
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ORDER_FORM_ID", orderId);
		// The response comes back through fillView, where a missing TYPE selects the detail
		// branch.
		startDataLoad("queryGroupBuyOrderCommodity", param);
		
		addShopCartView(this);
		MobclickAgent.onEvent(this, "10102");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fillView(Map<String, Object> data) {

		String type = (String) data.get("TYPE");

		// A null TYPE, or any value other than ONLINEPAY, is treated as order-detail data.
		if (type == null || !"ONLINEPAY".equals(type)) {
			List<Map<String, Object>> commodityList = (List<Map<String, Object>>) data
					.get("COMMODITY_LIST");

			TextView orderIdText = (TextView) findViewById(R.id.orderId);
			TextView orderTime = (TextView) findViewById(R.id.orderTime);
			TextView payPrice = (TextView) findViewById(R.id.payPrice);
			TextView supplierName = (TextView) findViewById(R.id.supplierName);
			TextView orderState = (TextView) findViewById(R.id.orderState);
			TextView orderPayState = (TextView) findViewById(R.id.payState);
			LinearLayout payStateLayout = (LinearLayout)findViewById(R.id.payStateLayout);
			TextView recvName = (TextView) findViewById(R.id.recvName);
			TextView recvAddr = (TextView) findViewById(R.id.recvAddr);
			TextView recvPhone = (TextView) findViewById(R.id.recvPhone);
			TextView orderNote = (TextView) findViewById(R.id.orderNote);
			TextView groupBuyState = (TextView) findViewById(R.id.groupBuyState);
			TextView deliveryFree = (TextView) findViewById(R.id.deliveryFree);
			TextView getScore = (TextView) findViewById(R.id.getScore);

			// These keys are read with toString and no null check, so a missing key throws
			// NullPointerException.
			orderIdText.setText(data.get("ORDER_FORM_ID").toString());
			orderTime.setText(data.get("CREATE_TIME").toString());
			payPrice.setText("￥" + data.get("MONEY").toString());
			supplierName.setText(data.get("SHOP_NAME").toString());
			deliveryFree.setText("￥"+(data.get("DELIVERY_FEE")!=null?data.get("DELIVERY_FEE").toString():"0"));
			getScore.setText((data.get("GET_SCORE")==null?"0":data.get("GET_SCORE").toString()));
			payStateLayout.setVisibility(View.GONE);
			// Missing numeric fields default to 0. Text that is not a whole number makes parseLong
			// throw.
			long payState = (data.get("PAY_STATE")==null) ?0:Long.parseLong(data.get("PAY_STATE").toString());
			long state = (data.get("STATE")==null)? 0:Long.parseLong(data.get("STATE").toString());
			long isFinish = (data.get("IS_FINISH")==null)?0:Long.parseLong(data.get("IS_FINISH").toString());
			// FINGER_ORDER_FORM_ID and LEFT_MONEY are required here. The saved id is what the pay
			// request sends later.
			this.fingerOrderId = Long.parseLong(data.get("FINGER_ORDER_FORM_ID").toString());
			
			double leftMoney = Double.parseDouble(data.get("LEFT_MONEY").toString());

			orderState.setText(FingerTipUtil.getOrderStateStr(state));
			orderPayState.setText(FingerTipUtil.getOrderPayStateStr(payState));
			// A pay state of 1 gets the in-progress background. Every other value, including the
			// default 0, gets the abolish background.
			if(payState == 1l){
				orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_in));
			}else{
				orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_abolish));
			}
			if(isFinish == 1 ){
				groupBuyState.setText("已起团");
				groupBuyState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_in));
			}else{
				groupBuyState.setText("未起团");
				groupBuyState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_abolish));
			}
			
			// This must run after the pay-state block, because state 1 overwrites that block's
			// text and background. For example, state 1 with PAY_STATE 0 ends up showing "已付款" on
			// the complete drawable.
			if (state == 0l) {// 待处理
				orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_in));
			} else if (state == 1l) {// 成功
				orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_complete));
				orderPayState.setText("已付款");
				orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_complete));
			} else {// 失败
				orderState.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.order_state_abolish));
			}
			recvName.setText(data.get("RECV_NAME").toString());
			recvAddr.setText(data.get("RECV_ADDR").toString());
			recvPhone.setText(data.get("RECV_PHONE").toString());
			orderNote.setText(data.get("NOTE").toString());

			// The button is hidden by default. It is shown only when BUSINESS_CODE is ONLINE and
			// LEFT_MONEY is above zero, so "0.00" keeps it hidden.
			Button onliePayBtn = (Button)findViewById(R.id.onliePay);
			onliePayBtn.setVisibility(View.GONE);
			
			String businessCode = data.get("BUSINESS_CODE").toString();
			if (businessCode.equals("ONLINE")
					|| "ONLINE" == businessCode) {
				payStateLayout.setVisibility(View.VISIBLE);
				orderPayState.setVisibility(View.VISIBLE);
				if(leftMoney >0) {
                    onliePayBtn.setVisibility(View.VISIBLE);
                    onliePayBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							HashMap<String, Object> params = new HashMap<String, Object>();
							// fingerOrderId is read when the button is clicked, not when the
							// listener is created.
							params.put("FINGER_ORDER_FORM_ID", fingerOrderId);
							startDataLoad("onlinePay", params);
						}
					});
				}
			}
			
			LinearLayout itemContent = (LinearLayout) findViewById(R.id.allLayout);

			// COMMODITY_LIST must be non-null. Each entry inflates one row that is appended to
			// allLayout.
			for (Map<String, Object> shoppingCartItem : commodityList) {
				View itemView = LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.order_form_item, null);

				ImageView commPic = (ImageView) itemView
						.findViewById(R.id.commPic);
				TextView commName = (TextView) itemView
						.findViewById(R.id.commName);
				TextView price = (TextView) itemView.findViewById(R.id.price);
				TextView buyAmount = (TextView) itemView
						.findViewById(R.id.count);
				TextView spec = (TextView) itemView.findViewById(R.id.spec);

				// Rows without PICTURE_URL get no image task. The queued tasks start only at the
				// doTask call after the loop.
				if (shoppingCartItem.get("PICTURE_URL") != null) {
					LoadImage.getInstance().addTask(
							shoppingCartItem.get("PICTURE_URL").toString(),
							commPic,0);
				}
				commName.setText(shoppingCartItem.get("COMMODITY_NAME")
						.toString());
				price.setText("￥"
						+ shoppingCartItem.get("PRICE").toString());
				buyAmount.setText(shoppingCartItem.get("COUNT").toString());
				// When SPEC is null or empty, both the TextView05 label and the value are hidden.
				if (shoppingCartItem.get("SPEC") != null
						&& !"".equals(shoppingCartItem.get("SPEC"))) {
					spec.setText(shoppingCartItem.get("SPEC").toString());
				} else {
					itemView.findViewById(R.id.TextView05).setVisibility(View.GONE);
					spec.setVisibility(View.GONE);
				}
				itemContent.addView(itemView);
			}
            
			LoadImage.getInstance().doTask();
		} else {
			// Only an Integer equal to 1 continues to payment. A null RESULT, or any other value,
			// falls through to the toast.
			Integer result = (Integer) data.get("RESULT");
			if (result != null && result.equals(1)) {
				String channelCode = (String)data.get("CHANNEL_CODE");
				String outTradeNo = (String)data.get("OUT_TRADE_NO");
				// In this branch LEFT_MONEY must already be a String. The detail branch instead
				// calls toString on it.
				String leftMoney = (String)data.get("LEFT_MONEY");
				
				if(Double.parseDouble(leftMoney) >0) {
					
					// Only the ZHIFUBAO channel is handled. Any other channel does nothing here.
					if((channelCode.equals("ZHIFUBAO") ||"ZHIFUBAO".equals(channelCode)) ){
						// These are static fields, so the values from the response replace the
						// configuration for the whole process, not just this order.
						if(data.get("PARTNER") != null){
							YesGuoAlipayConfig.PARTNER = data.get("PARTNER").toString();
							YesGuoAlipayConfig.SELLER = data.get("SELLER").toString();
							YesGuoAlipayConfig.RSA_PRIVATE = data.get("RSA_PRIVATE").toString();
							YesGuoAlipayConfig.RSA_ALIPAY_PUBLIC = data.get("RSA_ALIPAY_PUBLIC").toString();
							YesGuoAlipayConfig.ALIPAY_PLUGIN_NAME = data.get("ALIPAY_PLUGIN_NAME").toString();
						}
						MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			        	// If the secure-pay client is not detected, the method ends without any
			        	// message.
			        	boolean isMobile_spExist = mspHelper.detectMobile_sp();
			        	if(isMobile_spExist){
			        		// The same text is used for the subject and the body. The amount is
			        		// the LEFT_MONEY string exactly as received.
			        		String info = AlipayUtil.getOrderInfo("指尖商城订单,总计:￥"+leftMoney, "指尖商城订单,总计:￥"+leftMoney, leftMoney, outTradeNo);
			           		String signType = AlipayUtil.getSignType();
			        		// The signature is URL-encoded, then appended in quotes followed by
			        		// the sign-type string.
			        		String strsign = URLEncoder.encode(AlipayUtil.sign(signType, info));
			        	    info += "&sign="+"\""+ strsign + "\"" +"&"+signType;
			        	    
			        	   MobileSecurePayer msp = new MobileSecurePayer();
			        	   // The value 1 passed here becomes msg.what, which matches case 1 in
			        	   // mHandler.
			        	   msp.pay(info, mHandler, 1, GroupBuyOrderDetailActivity.this);
			        	}
					}
				} else {
					FingerTipUtil.showToast(this, "暂未发现订单或已经支付完毕!");
				}
			} else {
				FingerTipUtil.showToast(this, "暂未发现订单或已经支付完毕!");
			}
		}
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so results are handled on the
	 * UI thread, where showing dialogs is allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try{
				String strRet = (String)msg.obj;
				switch (msg.what) {
	
				case 1: {
					try {
						// For a result starting "resultStatus={9000};memo=", indexOf returns 0.
						// Adding the 14 characters of "resultStatus={" gives 14, "};memo=" is
						// found at 18, and substring(14,18) yields "9000". If either marker is
						// missing, substring throws and the inner catch handles it.
						String tradeStatus="resultStatus={";
						int imemoStart=strRet.indexOf("resultStatus=");
						imemoStart+=tradeStatus.length();
						int imemoEnd=strRet.indexOf("};memo=");
						tradeStatus=strRet.substring(imemoStart,imemoEnd);
						 dialog=new ConfirmDialog(GroupBuyOrderDetailActivity.this);
						ResultChecker resultChecker = new ResultChecker(strRet);
						// A failed signature check shows failure whatever the status is. Otherwise
						// only status "9000" shows success.
						int retVal = resultChecker.checkSign();
						if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
							 dialog.showDialog("支付失败!", new IHintDialog() {
									@Override
									public void showWindowDetail(Window window) {
										dialog.BindingOkBtnCancel();
										dialog.hideView(R.id.dialog_close);
									}
								});
						} else {
							if (tradeStatus.equals("9000")) {
								 dialog.showDialog("支付成功!", new IHintDialog() {
										@Override
										public void showWindowDetail(Window window) {
											dialog.BindingOkBtnCancel();
											dialog.hideView(R.id.dialog_close);
										}
									});
							} else {
								 dialog.showDialog("支付失败!", new IHintDialog() {
										@Override
										public void showWindowDetail(Window window) {
											dialog.BindingOkBtnCancel();
											dialog.hideView(R.id.dialog_close);
										}
									});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				}
				super.handleMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

}
