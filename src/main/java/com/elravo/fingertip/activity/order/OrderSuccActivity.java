/*
 * Shows the order-placed screen from intent extras (order id, amount, points, shop coupon text),
 * wires the navigation buttons, and then starts payment according to channelCode. For ZHIFUBAO
 * with a shop id, it copies the merchant settings from the extras into the static
 * YesGuoAlipayConfig fields and shows the pay button. On click, that button builds and signs an
 * order string and hands it to MobileSecurePayer, whose result comes back to mHandler as message
 * 1. For YINLIAN, UPPayAssistEx.startPay runs at once, an install prompt appears when the plugin
 * is missing or outdated, and the outcome is read in onActivityResult. Payment starts only when
 * orderFormIds passes FingerTipUtil.isNumber.
 */
package com.elravo.fingertip.activity.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.GroupBuyActivity;
import com.elravo.fingertip.activity.member.MemberActivity;
import com.elravo.fingertip.dialog.ConfirmDialog;
import com.elravo.fingertip.dialog.IHintDialog;
import com.elravo.fingertip.pay.alipay.AlipayUtil;
import com.elravo.fingertip.pay.alipay.MobileSecurePayHelper;
import com.elravo.fingertip.pay.alipay.MobileSecurePayer;
import com.elravo.fingertip.pay.alipay.ResultChecker;
import com.elravo.fingertip.pay.alipay.config.YesGuoAlipayConfig;
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;

public class OrderSuccActivity extends BaseActivity {

	/**
	 * Compared against the return value of UPPayAssistEx.startPay. Only the not-installed and
	 * need-upgrade codes trigger the install prompt; PLUGIN_VALID is never checked.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_VALID = 0;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	
	private LinearLayout commodityItemContent; // 订单内容
	private String shopId = "";
	private String orderInfo = ""; // 商户订单信息
	private String signType = ""; // 签名类型
	private String strsign = ""; // 签名后的字符串
	private String info = ""; // 发送给平台的支付信息
	private Button onliePay; // 立即支付
	private String orderFormIds = ""; // 订单号
	private String orderMoney = ""; // 支付金额
	private String channelCode = ""; // 支付渠道
	private String outTradeNo = ""; // 交易单号
	private String type = ""; // 标志位:来源是否是团购
	private String getScore=""; // 订单可获得的积分
	private String shopeCouponCount=""; // 店铺优惠券信息
	private String shopEouponStr=""; // 店铺优惠券信息
	// 获取商户信息用的参数
	private String partner;
	private String seller;
	private String rsaPrivate;
	private String rsaAlipayPublic;
	private String alipayPluginName;
	
	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
	 */
	private String mMode="00";// 产品模式
	public ConfirmDialog dialog;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_succ);
		/* 获取订单数据 */
		Intent intent = getIntent();
		orderFormIds = intent.getStringExtra("orderFormIds");
		shopeCouponCount = intent.getStringExtra("shopeCouponCount");
		shopEouponStr = intent.getStringExtra("shopEouponStr");
		orderMoney = intent.getStringExtra("orderMoney");
		channelCode = intent.getStringExtra("channelCode");
		outTradeNo = intent.getStringExtra("outTradeNo");
		getScore = intent.getStringExtra("getScore");
		shopId = intent.getStringExtra("shopId");
		type = intent.getStringExtra("type");
		// Only the exact value "groupBuy" changes behaviour; a missing extra becomes "" here.
		type = type == null ? "" : type;
		// 获取商户信息用的参数
		partner = intent.getStringExtra("PARTNER");
		seller = intent.getStringExtra("SELLER");
		rsaPrivate = intent.getStringExtra("RSA_PRIVATE");
		rsaAlipayPublic = intent.getStringExtra("RSA_ALIPAY_PUBLIC");
		alipayPluginName = intent.getStringExtra("ALIPAY_PLUGIN_NAME");
		onliePay = (Button) findViewById(R.id.onliePay);

		((TextView) findViewById(R.id.orderId)).setText(orderFormIds);
		String desc = "";
		String look = "";
		// The text is split on '&': piece 0 goes to shop_ecount_desc, piece 1 goes to
		// shop_ecount_look, and later pieces are dropped. For example, "A&B&C" shows "A" and "B",
		// while "A" alone shows "A" and an empty look view, since both views are made visible
		// whenever the string is non-empty.
		if(shopEouponStr != null && !"".equals(shopEouponStr)){
			String[] str = shopEouponStr.split("&");
			for(int i =0 ; i < str.length ; i++){
				if(i == 0){
					desc = str[i];
				}else if(i == 1){
					look = str[i];
				}
			}
			((TextView) findViewById(R.id.shop_ecount_desc)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_ecount_look)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_ecount_desc)).setText(desc);
			((TextView) findViewById(R.id.shop_ecount_look)).setText(look);
		}
		
		((TextView) findViewById(R.id.orderMoney)).setText(orderMoney);
		((TextView) findViewById(R.id.getScore)).setText(FingerTipUtil.isNumber(getScore)?getScore:"0");

		((Button) findViewById(R.id.gotoIndex))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(OrderSuccActivity.this,
								MemberActivity.class));
						finish();
					}
				});
		/*
		 * 来自团购频道
		 */
		if ("groupBuy".equals(type)) {
			Button btn = (Button) findViewById(R.id.gotoCart);
			btn.setText("返回团购列表");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderSuccActivity.this,
							GroupBuyActivity.class));
					finish();
				}
			});
		} else {
			((Button) findViewById(R.id.gotoCart))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(OrderSuccActivity.this,
									ShoppingCartActivity.class));
							finish();
						}
					});
		}

		setHeadName("下单成功");
		initHeadView();

		// 判断支付类型
		if (channelCode != null && !"".equals(channelCode)) {
			if (FingerTipUtil.isNumber(orderFormIds)) { // 当订单编号是数字时做支付处理
				if (channelCode.equals("ZHIFUBAO") || "ZHIFUBAO" == channelCode) {

					// Without a shop id, the pay button is never made visible or given a listener
					// here.
					if (shopId != null && !shopId.equals("")) {
						// 获取商户信息用的参数
						YesGuoAlipayConfig.PARTNER = partner;
						YesGuoAlipayConfig.SELLER = seller;
						YesGuoAlipayConfig.RSA_PRIVATE = rsaPrivate;
						YesGuoAlipayConfig.RSA_ALIPAY_PUBLIC = rsaAlipayPublic;
						YesGuoAlipayConfig.ALIPAY_PLUGIN_NAME = alipayPluginName;
	
						// 配置支付宝
						MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
								this);
						onliePay.setVisibility(View.VISIBLE);
						onliePay.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
	
								// The order string is rebuilt on every click, with subject and
								// body both set to the amount text. The sign is URL-encoded and
								// quoted, giving orderInfo&sign="<encoded>"&<signType>. Any
								// exception is only printed, so a failed click shows nothing.
								try {
									// 开始支付
									// 商户订单信息
									orderInfo = AlipayUtil.getOrderInfo("指尖商城订单,总计:￥"
											+ orderMoney, "指尖商城订单,总计:￥"
											+ orderMoney, orderMoney,
											outTradeNo);
									// 签名类型
									signType = AlipayUtil.getSignType();
									// 调用签名方法
									// 签名后的字符串
									strsign = AlipayUtil.sign(signType,
											orderInfo);
									// 仅需对sign 做URL编码
									strsign = URLEncoder.encode(strsign);
									// 完整的符合支付宝参数规范的订单信息
									info = orderInfo + "&sign=" + "\""
											+ strsign + "\"" + "&" + signType;
	
									// 获取安全支付单例并启动安全服务行为
									MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
											OrderSuccActivity.this);
									boolean isMobile_spExist = mspHelper
											.detectMobile_sp();
									// When detectMobile_sp returns false, this click starts no
									// payment.
									if (isMobile_spExist) {
										MobileSecurePayer msp = new MobileSecurePayer();
										msp.pay(info,
												mHandler, 1,
												OrderSuccActivity.this);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
	
						// detectMobile_sp is also called once at creation, before any click,
						// separately from the call made inside the click handler.
						mspHelper.detectMobile_sp();
					}
				} else if (channelCode.equals("YINLIAN") || "YINLIAN" == channelCode) {
					// UnionPay starts as soon as the screen is created rather than on a button
					// press, using outTradeNo as the transaction number.
					int ret = UPPayAssistEx.startPay(this, null, null,
							outTradeNo, mMode);
					if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
						builder.setTitle("提示");
						builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
						// The button labelled confirm is registered as the negative button and
						// calls installUPPayPlugin; the cancel label sits on the positive button
						// and only dismisses.
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										UPPayAssistEx.installUPPayPlugin(OrderSuccActivity.this);
									}
								});
	
						builder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}
			}	
		}
	}

	// 处理支付宝支付结果
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;

				switch (msg.what) {
				case 1:
					try {
						// Extracts the text between "resultStatus={" and "};memo=". For
						// "resultStatus={abc};memo=", the start is 0 plus 14 = 14 and the end is
						// 17, giving "abc". If either marker is missing, substring throws, the
						// inner catch prints it, and no dialog appears.
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						int imemoEnd = 0;
						imemoStart += tradeStatus.length();
						imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						// The field is replaced on every result, and the IHintDialog callbacks
						// read the field, so they act on the newest dialog.
						dialog = new ConfirmDialog(
								OrderSuccActivity.this);
						ResultChecker resultChecker = new ResultChecker(strRet);
						// The sign check wins: a failed check shows failure whatever the status
						// is. Success is shown only when the check passes and the status equals
						// "9000".
						if (resultChecker.checkSign() == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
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
				default:
					break;
				}
				// Reached for every message, after any result handling.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/*
	 * 银联支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent shows no dialog.
		if (data == null) {
			return;
		}
		String msg = "";
			/*
			 * 支付控件返回字符串:success、fail、cancel
			 * 分别代表支付成功，支付失败，支付取消
			 */
		String str = data.getExtras().getString("pay_result");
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
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
