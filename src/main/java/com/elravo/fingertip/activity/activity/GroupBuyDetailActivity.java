/*
 * Shows one group buy. onCreate binds the views and requests "queryGroupBuyDetail" with the id
 * from the intent; fillView then fills the texts and picture carousel, starts a countdown and
 * wires both buttons. A Timer thread posts the remaining seconds once a second to a Handler, which
 * splits them into days, hours, minutes and seconds on the UI thread. At zero the Handler cancels
 * the timer and replaces the order action with an "ended" toast. Placing an order depends on the
 * InfoConf flags: it opens settlement directly, or asks the user to complete profile data, or asks
 * the user to log in.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.ui.control.CbImageShow;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.member.LoginActivity;
import com.elravo.fingertip.activity.member.MemberMaterialActivity;
import com.elravo.fingertip.activity.order.GroupBuyOrderSettleActivity;
import com.elravo.fingertip.dialog.ConfirmDialog;
import com.elravo.fingertip.dialog.IHintDialog;
import com.elravo.fingertip.entity.GroupBuy;
import com.elravo.fingertip.entity.ShoppingCart;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 团购详情页面
 */
public class GroupBuyDetailActivity extends AsyncDataActivity {

	//按钮视图
	private View btnOrder;
	//团购名称
	private TextView groupBuyNameView;
	//团购价格
	private TextView groupBuyPriceView;
	//原价
	private TextView oldPriceView;
	//已售数量
	private TextView saleCntView;
	//销售价格
	private TextView salePriceView;
	//每期团购人数
	private TextView orderCntView;
	//倒计时天数
	private TextView dayView;
	//倒计时小时
	private TextView hourView;
	//倒计时分钟
	private TextView minuteView;
	//倒计时秒数
	private TextView secondView;
	//简单介绍
	private TextView contentView;
	//产品简介；
	private TextView commodityInfoView;
	
	private LinearLayout btnView;
	
	private CbImageShow imageShow;
	
	//提示对话框
	public ConfirmDialog dialog;
	
	//剩余秒数
	private int surpluSecond;
	
	//Timer内部定义了一个Thread，处理一些延时任务。
	 Timer timer = new Timer();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_buy_detail);
		
		//团购名称
		groupBuyNameView = (TextView)findViewById(R.id.groupBuyName);
		//商品价格；
		groupBuyPriceView = (TextView)findViewById(R.id.groupBuyPrice);
		oldPriceView = (TextView) findViewById(R.id.oldPrice);
		//已售数量
		saleCntView = (TextView)findViewById(R.id.saleCnt);
		//销售价格
		salePriceView = (TextView)findViewById(R.id.salePrice);
		//订单人数
		orderCntView = (TextView)findViewById(R.id.peopleCnt);
		//倒计时天数
		dayView = (TextView)findViewById(R.id.day);
		//倒计时小时
		hourView = (TextView)findViewById(R.id.hour);
		//倒计时分钟
		minuteView = (TextView)findViewById(R.id.minute);
		//倒计时秒数
		secondView = (TextView)findViewById(R.id.second);
		//简单介绍
		contentView = (TextView)findViewById(R.id.groupBuyContent);
		//产品简介；
		commodityInfoView = (TextView)findViewById(R.id.commodityInfo);
		
		btnView = (LinearLayout) findViewById(R.id.btnView);
		btnOrder = findViewById(R.id.btnOrder);
		
		imageShow = (CbImageShow) findViewById(R.id.imageShow);
		
		setHeadName("团购详情");
		initHeadView();
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		// The GROUP_BUY_ID extra must be a decimal number string; Long.valueOf throws
		// NumberFormatException otherwise.
		params.put("GROUP_BUY_ID", Long.valueOf(getIntent().getStringExtra("GROUP_BUY_ID")));
		startDataLoad("queryGroupBuyDetail", params);
	}

	@Override
	public void fillView(final Map<String, Object> data) {
		
		//团购名称
		groupBuyNameView.setText((String) data.get("GROUPBUY_NAME"));
		//商品价格；
		groupBuyPriceView.setText((String) data.get("PRICE"));
		//已售数量
		saleCntView.setText((String) data.get("SALE_COUNT"));
		//销售价格
		salePriceView.setText("￥" + (String) data.get("SALE_PRICE"));
		//订单人数
		orderCntView.setText((String) data.get("ORDER_CNT"));
		//简单介绍
		contentView.setText((String) data.get("SHORT_CONTENT"));
		//产品简介；
		commodityInfoView.setText((String) data.get("COMMODITY_INFO"));
		//市场价格
		oldPriceView.setText((String) data.get("OLD_PRICE"));
		
		
		//剩余秒数；
		surpluSecond = (Integer) data.get("SURPLU_SECOND");
		
		List<String> normallList = (List<String>) data.get("PIC_LIST");
		List<String> bigList = (List<String>) data.get("BIGPIC_LIST");
		// Same fallback as the commodity screen: when the large pictures are missing or their
		// count differs, the normal list is used so the indexes line up.
		if (bigList == null || normallList.size() != bigList.size()) {
			bigList = (List<String>) data.get("PIC_LIST");
		}
		int i = 0;
		for (String url : normallList) {
			if (url != null) {
				imageShow.addImageUrl(url, bigList.get(i));
			}
			i++;
		}

        imageShow.startShow(this, true, 200, 200);
		
		// The first tick comes after one second and then one per second. With zero or fewer
		// seconds no timer starts, and this code never sets the countdown views.
		if (surpluSecond > 0) {
			timer.schedule(new TimerTask() {
	            @Override
				public void run() {				
	                Message msg = handler.obtainMessage();
	                msg.what = surpluSecond;
	                handler.sendEmptyMessage(msg.what);
	                surpluSecond--;
				}
	        }, 1000, 1000); 
		}
		
		
		btnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupBuyDetailActivity.this, CommodityDescActivity.class);
				intent.putExtra("ESHOP_URL", "http://203.0.113.10:7005");
				String desc = (String)data.get("CONTENT");
				intent.putExtra("DESC", desc);
				startActivity(intent);

			}
			
		});
		
		
		btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new ConfirmDialog(GroupBuyDetailActivity.this);//显示提示的对话框

				/**
				 * 首先判断是否登录成功
				 * */
				if (InfoConf.IS_AUTO.trim().equals("1") && InfoConf.IS_AUTO_LOGIN.trim().equals("0")) {
							
						Intent intent = new Intent(GroupBuyDetailActivity.this, GroupBuyOrderSettleActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						// GROUP_BUY_ID, COMMODITY_ID and SHOP_ID must arrive as Integer, and PRICE
						// as a numeric string, or the casts and parsing throw.
						GroupBuy groupBuy = new GroupBuy(
								(Integer)data.get("GROUP_BUY_ID"),
								(String)data.get("GROUPBUY_NAME"),
								(String)data.get("COMMODITY_NAME"),
								Double.valueOf((String)data.get("PRICE")),
								(Integer)data.get("COMMODITY_ID"),
								(Integer)data.get("SHOP_ID")
						);
						
						// The group buy reaches the settlement screen through this static field,
						// not through the intent.
						ShoppingCart.gourpBuy = groupBuy;
						startActivity(intent);

				} else if (!InfoConf.IS_AUTO.equals("1")) {

					dialog.showDialog("去完善资料?",
							new IHintDialog() {

								@Override
								public void showWindowDetail(Window window) {
									/**
									 * 初始化窗体对话框控件
									 */
									Button btnOk = (Button) window.findViewById(R.id.dialog_ok);
									
									btnOk.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismissDialog();
											
											Intent intent = new Intent(GroupBuyDetailActivity.this, MemberMaterialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											FingerTipUtil.toStartAcitivty(GroupBuyDetailActivity.this, intent, true);
											
											if (dialog != null) {
												dialog.dismissDialog();
											}
										}
										
									});
								}

							});

					dialog.BindingCloseBtnCancel();
				}
				// 去登录界面；
				else if (!InfoConf.IS_AUTO_LOGIN.equals("0")) {

					dialog.showDialog("马上登录?",
							new IHintDialog() {

								@Override
								public void showWindowDetail(Window window) {
									/**
									 * 初始化窗体对话框控件
									 */
									Button btnOk = (Button) window.findViewById(R.id.dialog_ok);
									
									btnOk.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											MobclickAgent.onEvent(GroupBuyDetailActivity.this, "10105");
											dialog.dismissDialog();
											
											Intent intent = new Intent(GroupBuyDetailActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											FingerTipUtil.toStartAcitivty(GroupBuyDetailActivity.this, intent, true);
											
											if (dialog != null) {
												dialog.dismissDialog();
											}

										}
										
									});
								}

							});

					dialog.BindingCloseBtnCancel();

				}
			}
		});
	}

	/**
	 *倒计时ui变更 
	 */
	Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        // msg.what holds the seconds at send time; it detects the end and is broken down below,
	        // since the timer thread decrements the surpluSecond field right after sending.
	        if (msg.what <= 0) {
	        	//当时间为0时，停止计时
	        	timer.cancel();
	        	
	        	dayView.setText("0");
				hourView.setText("0");
				minuteView.setText("0");
				secondView.setText("0");	
				
				//当时间为0时
				btnOrder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//提示用户商品时间已过了
						FingerTipUtil.showToast(GroupBuyDetailActivity.this, "对不起，本期团购已结束！");																									
					}
				});
	        			
	        } else {
	        	// Integer division already truncates. Example: 90061 s gives day 1 (90061/86400),
	        	// hour 1 (3661/3600), minute 1 (61/60) and second 1.
	        	int day = (int) Math.floor(msg.what/60/60/24),
        		hour = (int) Math.floor((msg.what - day * 24 * 60 * 60) / 60 / 60),
        		minute = (int) Math.floor((msg.what - day * 24 * 60 * 60 - hour * 60 * 60) / 60),
        		second = msg.what - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60;
				dayView.setText(day + "");
				hourView.setText(hour + "");
				minuteView.setText(minute + "");
				secondView.setText(second + "");	
	        }  
	    } 
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a timer the handler already cancelled at zero has no effect; clearing the
		// field stops later use of it.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
