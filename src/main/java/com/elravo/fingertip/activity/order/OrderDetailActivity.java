/*
 * Shows one order's details and starts online payment for any amount still owed. onCreate starts
 * the "queryOrderCommodity" load. fillView has two branches: by default it renders the order and
 * its items, and when the map's TYPE is "ONLINEPAY" it launches either the Alipay or the UnionPay
 * payment plugin. The pay button starts an "onlinePay" load using fingerOrderId, which the detail
 * branch stores. The Alipay result comes back to mHandler as message 1, and the UnionPay result
 * comes back through onActivityResult.
 */
package com.elravo.fingertip.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends AsyncDataActivity {
	/**
	 * Return codes compared against UPPayAssistEx.startPay in fillView.
	 */
	private final static int PLUGIN_VALID = 0;
	private final static int PLUGIN_NOT_INSTALLED = -1;
	private final static int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
	 */
	private String mMode = "00";
	private Long orderId;
	private String shopId;
	public ConfirmDialog dialog;
	/**
	 * Set from FINGER_ORDER_FORM_ID while the details are rendered, and read later by the pay
	 * button's click handler.
	 */
	Long fingerOrderId;
	
	/**
	 * Receives the Alipay result string in msg.obj; the what value 1 matches the one given to
	 * msp.pay in fillView.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet;
				strRet = (String) msg.obj;
				switch (msg.what) {
				case 1:
					try {
						// Example: for strRet "resultStatus={9000};memo={...}", the start is the
						// index of "resultStatus=" plus the 14 characters of "resultStatus={", and
						// the end is the index of "};memo=", so tradeStatus becomes "9000". If
						// either marker is missing, substring throws, the inner catch logs it, and
						// no dialog is shown.
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						dialog = new ConfirmDialog(OrderDetailActivity.this);
						ResultChecker resultChecker = new ResultChecker(strRet);
						// 1 表示签名校验失败
						if (resultChecker.checkSign() == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
							dialog.showDialog("支付失败!", new IHintDialog() {
								public void showWindowDetail(Window window) {
									// Each result dialog binds its OK button to close it and hides
									// the close icon, leaving OK as the only way out.
									dialog.BindingOkBtnCancel();
									dialog.hideView(R.id.dialog_close);
								}
							});
						} else if(tradeStatus.equals("9000")){
							dialog.showDialog("支付成功!", new IHintDialog() {
								public void showWindowDetail(Window window) {
									dialog.BindingOkBtnCancel();
									dialog.hideView(R.id.dialog_close);
								}
							});
						}else{
							dialog.showDialog("支付失败!", new IHintDialog() {
								public void showWindowDetail(Window window) {
									dialog.BindingOkBtnCancel();
									dialog.hideView(R.id.dialog_close);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_form_detail);
		setHeadName("订单详情");
		initHeadView();
		Intent intent = this.getIntent();
		// Precondition: the launching Intent must carry a numeric "orderFormId" string.
		orderId = Long.valueOf(intent.getStringExtra("orderFormId"));
		Map param = new HashMap();
    	param.put("ORDER_FORM_ID", orderId);
    	startDataLoad("queryOrderCommodity",param);
    	
    	addShopCartView(OrderDetailActivity.this);
    	MobclickAgent.onEvent(OrderDetailActivity.this, "10102" );
	}

	@Override
	public void fillView(Map<String, Object> data) {
		// TYPE separates a payment response ("ONLINEPAY") from the order-detail response handled
		// in the else branch.
		String type = (String)data.get("TYPE");
		// SHOP_ID must be present, since toString is called on it; an empty value is stored as
		// "-1".
		shopId = data.get("SHOP_ID").toString().equals("")?"-1":data.get("SHOP_ID").toString();
		if(type!=null && "ONLINEPAY".equals(type)){
			Integer result = (Integer)data.get("RESULT");
			// RESULT must be the Integer 1; a missing or different value shows a toast and starts
			// no payment.
			if(result == null || !result.equals(1)){
				FingerTipUtil.showToast(OrderDetailActivity.this,"暂未发现订单或已经支付完毕!");
				return;
			}
			String channelCode = (String)data.get("CHANNEL_CODE");
			String outTradeNo = (String)data.get("OUT_TRADE_NO");
			String leftMoney = (String)data.get("LEFT_MONEY");
			// LEFT_MONEY arrives here as a numeric string. Payment starts only when more than zero
			// is still owed; otherwise the user gets the same toast as a missing order.
			if (Double.parseDouble(leftMoney) > 0){
				if(channelCode.equals("ZHIFUBAO") || "ZHIFUBAO".equals(channelCode)){
					if(shopId==null || shopId.equals("")){
						return;
					}
					// When the response carries PARTNER, the static Alipay config fields are
					// overwritten from it; otherwise the values already there are used.
					if(data.get("PARTNER") != null){
						YesGuoAlipayConfig.PARTNER = data.get("PARTNER").toString();
						YesGuoAlipayConfig.SELLER = data.get("SELLER").toString();
						YesGuoAlipayConfig.RSA_PRIVATE = data.get("RSA_PRIVATE").toString();
						YesGuoAlipayConfig.RSA_ALIPAY_PUBLIC = data.get("RSA_ALIPAY_PUBLIC").toString();
						YesGuoAlipayConfig.ALIPAY_PLUGIN_NAME = data.get("ALIPAY_PLUGIN_NAME").toString();
					}					
					// 检测安全支付服务是否安装
					MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(OrderDetailActivity.this);
					// Payment stops here when the helper reports false.
					if (!mspHelper.detectMobile_sp()) {
						return;
					}
					try {
						// The remaining amount is used as the subject, the body and the price,
						// tied to the server's OUT_TRADE_NO.
						String orderInfo = AlipayUtil.getOrderInfo("指尖商城订单,总计:￥" + leftMoney, "指尖商城订单,总计:￥" + leftMoney, leftMoney,outTradeNo);
						/**
						 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
						 */
						String signType = AlipayUtil.getSignType();
						// The one-argument URLEncoder.encode uses the platform default charset.
						String strsign = URLEncoder.encode(AlipayUtil.sign(signType, orderInfo));
						// 仅需对sign 做URL编码
						final String info = orderInfo + "&sign=" + "\""+ strsign + "\"" + "&" + signType;
						MobileSecurePayer msp = new MobileSecurePayer();
						msp.pay(info, mHandler, 1, OrderDetailActivity.this);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else if(channelCode.equals("YINLIAN") || "YINLIAN".equals(channelCode)){
					// Starts the UnionPay plugin with OUT_TRADE_NO as its transaction number; the
					// returned code says whether the plugin can run.
					int ret = UPPayAssistEx.startPay(OrderDetailActivity.this, null, null, outTradeNo,mMode);
					if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
						// 需要重新安装控件
						AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
						builder.setTitle("提示");
						builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
						// Button roles: the negative button dismisses the dialog and launches the
						// plugin install, while the positive one only dismisses.
						builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								UPPayAssistEx.installUPPayPlugin(OrderDetailActivity.this);
							}
						});
						builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
				
			}else{
				FingerTipUtil.showToast(OrderDetailActivity.this,"暂未发现订单或已经支付完毕!");
				return;
			}
		}else{
			// COMMODITY_LIST must be present, since the item loop below iterates over it directly.
			List<Map<String, Object>> commodityList = (List<Map<String, Object>>)data.get("COMMODITY_LIST");
			TextView orderIdText = (TextView)findViewById(R.id.orderId);
			TextView orderTime = (TextView)findViewById(R.id.orderTime);
			TextView payPrice = (TextView)findViewById(R.id.payPrice);
			TextView supplierName = (TextView)findViewById(R.id.supplierName);
			TextView orderState = (TextView)findViewById(R.id.orderState);
			TextView orderPayState = (TextView)findViewById(R.id.payState);	
			LinearLayout payStateLayout = (LinearLayout)findViewById(R.id.payStateLayout);
			TextView recvName = (TextView)findViewById(R.id.recvName);
			TextView recvAddr = (TextView)findViewById(R.id.recvAddr);
			TextView recvPhone = (TextView)findViewById(R.id.recvPhone);
			TextView orderNote = (TextView)findViewById(R.id.orderNote);
			TextView deliveryFree = (TextView)findViewById(R.id.deliveryFree);
			TextView getScore = (TextView)findViewById(R.id.getScore);
			
		
			orderIdText.setText(data.get("ORDER_FORM_ID").toString());
			orderTime.setText(data.get("CREATE_TIME").toString());
			payPrice.setText("￥" + data.get("MONEY").toString());
			supplierName.setText(data.get("SHOP_NAME").toString());
			// A missing DELIVERY_FREE is shown as "￥0".
			deliveryFree.setText("￥"+(data.get("DELIVERY_FREE") != null ? data.get("DELIVERY_FREE").toString() : 0));
			getScore.setText(data.get("GET_SCORE") == null ? "0" : data.get("GET_SCORE").toString());
			
			
			long payState,state;
			double leftMoney;
			// The pay-state row starts hidden and is shown only for orders whose business code is
			// ONLINE.
			payStateLayout.setVisibility(View.GONE);
			// A missing PAY_STATE or STATE counts as 0; present values are parsed from their
			// string form.
			payState = ((data.get("PAY_STATE") == null) ? 0 : Long.parseLong(data.get("PAY_STATE").toString()));
			state = ((data.get("STATE") == null) ? 0 : Long.parseLong(data.get("STATE").toString()));
			fingerOrderId = Long.parseLong(data.get("FINGER_ORDER_FORM_ID").toString());
			leftMoney = Double.parseDouble(data.get("LEFT_MONEY").toString());
			orderState.setText(FingerTipUtil.getOrderStateStr(state));
			orderPayState.setText(FingerTipUtil.getOrderPayStateStr(payState));
			if(payState == 1){
				orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_in));
			}else{
				orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_abolish));
			}
			// 0：下单  1：完成 2：作废
			if(state == 0){
				orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_in));
			}else if(state == 1){
				orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_complete));
				// A state of 1 overrides the pay-state text and background set just above,
				// whatever PAY_STATE said.
				orderPayState.setText("已付款");
				orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_complete));
			}else{
				orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_abolish));
			}
		
			recvName.setText(data.get("RECV_NAME").toString());
			recvAddr.setText(data.get("RECV_ADDR").toString());
			recvPhone.setText(data.get("RECV_PHONE").toString());
			orderNote.setText(data.get("NOTE").toString());
			
			Button onliePayBtn = (Button)findViewById(R.id.onliePay);
			onliePayBtn.setVisibility(View.GONE);
			String businessCode = data.get("BUSINESS_CODE").toString();
			// The payment UI appears only for ONLINE orders.
			if(businessCode.equals("ONLINE") || "ONLINE" == businessCode){
				payStateLayout.setVisibility(View.VISIBLE);
				orderPayState.setVisibility(View.VISIBLE);
				 
				// The pay button appears only while money is owed. Its click sends fingerOrderId
				// to the "onlinePay" load, and fillView's TYPE check routes an "ONLINEPAY"
				// response to the payment branch above.
				if(leftMoney>0){
					onliePayBtn.setVisibility(View.VISIBLE);
					onliePayBtn.setOnClickListener( new View.OnClickListener() {       
			        	  @Override       
			        	  public void onClick(View v) {    
			        		  	HashMap<String, Object> params = new HashMap<String, Object>();
			        		  	params.put("FINGER_ORDER_FORM_ID", fingerOrderId);
			        		  	startDataLoad("onlinePay",params);				        		  	
			        	  }     
		        	});
				}
			}
			
			LinearLayout itemContent = (LinearLayout)findViewById(R.id.allLayout);
		
			for(Map<String, Object> shoppingCartItem : commodityList){
				View itemView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.order_form_item,null);
				ImageView commPic = (ImageView)itemView.findViewById(R.id.commPic);
				TextView commName = (TextView)itemView.findViewById(R.id.commName);
				TextView price = (TextView)itemView.findViewById(R.id.price);
				TextView buyAmount = (TextView)itemView.findViewById(R.id.count);
				TextView spec = (TextView)itemView.findViewById(R.id.spec);
				
				if(shoppingCartItem.get("PICTURE_URL") != null){
					// Image loads are queued per row with addTask; doTask is called once, after
					// all rows are added.
					LoadImage.getInstance().addTask(shoppingCartItem.get("PICTURE_URL").toString(), commPic, 0);
				}
				commName.setText(shoppingCartItem.get("COMMODITY_NAME").toString());
				// Example: a PRICE of 12.5 with a SCORE of 30 shows "￥12.5 + 30分"; with no SCORE
				// it shows just "￥12.5".
				price.setText("￥" + shoppingCartItem.get("PRICE").toString() + (shoppingCartItem.get("SCORE") == null ? "":" + "+shoppingCartItem.get("SCORE") + "分"));
				buyAmount.setText(shoppingCartItem.get("COUNT").toString());
				
				// An empty or missing SPEC hides both the value and its label (TextView05).
				if(shoppingCartItem.get("SPEC") == null || "".equals(shoppingCartItem.get("SPEC"))){
					itemView.findViewById(R.id.TextView05).setVisibility(View.GONE);
					spec.setVisibility(View.GONE);
				}else{
					spec.setText(shoppingCartItem.get("SPEC").toString());
				}
				itemContent.addView(itemView);
			}
			LoadImage.getInstance().doTask();
		}
	}

	/*************************************************
	 * 通过协议接收插件返回的数据
	 *************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a result Intent, no dialog is shown.
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// Comparisons ignore case. Any other value leaves msg empty, and the dialog is still
		// shown, with an empty message.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	
}
