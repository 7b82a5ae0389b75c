/*
 * Builds the member center screen. onCreate copies profile values held in static InfoConf fields
 * (nickname, sex, counts, score balance) into the views. It then wires click listeners that record
 * a Umeng event and open another member screen through FingerTipUtil.toStartAcitivty. The order
 * entry, the group-buy order entry and a header login button all branch on InfoConf.IS_AUTO_LOGIN:
 * a user whose value is not "0" is sent to LoginActivity with backActivity "1". Coupon activation
 * sends the typed code to the activeEcoupon web service on a worker thread and shows a toast
 * chosen by the ISFORCED reply value. A touch listener clears the code field when its right edge
 * is tapped.
 */
package com.elravo.fingertip.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.ScrollViewUtil;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MemberActivity extends BaseActivity {
	private Button updateMemberBtn;
	private LinearLayout activate_layout;// 激活礼券点击区域
	private LinearLayout activate_detail_layout;// 激活礼券内容
	private LinearLayout memberInnerLayout;
	private TextView activateIconImg;
	private EditText activeCodeTxt;
	private Button activateBtn;
	/**
	 * Holds the latest activeEcoupon reply; it is written from the activation worker thread, not
	 * the UI thread.
	 */
	private Map<String, Object> resultMap;
	private ScrollView memberScrollView;
	private TextView lowerCntTxt;
	private TextView assCntTxt;
	private TextView scoreBalanceTxt;
	private RelativeLayout lower_layout;
	private RelativeLayout assistant_layout;
	private RelativeLayout gift_layout;
	private RelativeLayout order_layout;
	private ImageView headImg;
	private LinearLayout group_buy_order_layout;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		headImg = (ImageView) findViewById(R.id.headImg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member);

		TextView memberNameTxt = (TextView) findViewById(R.id.memberNameTxt);
		memberNameTxt.setSingleLine();
		// With setSingleLine, a long nickname ends in an ellipsis.
		memberNameTxt.setEllipsize(TextUtils.TruncateAt.END);
		TextView memberSexTxt = (TextView) findViewById(R.id.memberSexTxt);
		memberScrollView = (ScrollView) findViewById(R.id.memberScrollView);
		scoreBalanceTxt = (TextView) findViewById(R.id.scoreBalance);
		memberInnerLayout = (LinearLayout) findViewById(R.id.memberInnerLayout);
		lowerCntTxt = (TextView) findViewById(R.id.lowerCntTxt);
		assCntTxt = (TextView) findViewById(R.id.assCntTxt);
		activate_detail_layout = (LinearLayout) findViewById(R.id.activate_detail_layout);
		lower_layout = (RelativeLayout) findViewById(R.id.lower_layout);
		assistant_layout = (RelativeLayout) findViewById(R.id.assistant_layout);
		activateIconImg = (TextView) findViewById(R.id.activateIconImg);
		activate_layout = (LinearLayout) findViewById(R.id.activate_layout);
		gift_layout = (RelativeLayout) findViewById(R.id.gift_layout);
		order_layout = (RelativeLayout) findViewById(R.id.order_layout);
		activateBtn = (Button) findViewById(R.id.activateBtn);
		activeCodeTxt = (EditText) findViewById(R.id.activeCodeTxt);
		updateMemberBtn = (Button) findViewById(R.id.updateMemberBtn);
		headImg = (ImageView) findViewById(R.id.headImg);
		group_buy_order_layout = (LinearLayout) findViewById(R.id.group_buy_order_layout);
		
		// IS_AUTO "1" labels the button as editing the profile ("修改资料"); any other value labels it
		// as completing it ("完善资料").
		if (InfoConf.IS_AUTO.equals("1")) {
			updateMemberBtn.setText("修改资料");
		} else {
			updateMemberBtn.setText("完善资料");
		}
		memberNameTxt.setText(InfoConf.NICKNAME);
		// Only "1" shows male; every other SEX value, including an empty one, shows female.
		memberSexTxt.setText(InfoConf.SEX.equals("1") ? "男" : "女");
		lowerCntTxt.setText(InfoConf.LOWPRICE_CNT);
		assCntTxt.setText(InfoConf.ASSISTANT_CNT);
		scoreBalanceTxt.setText(InfoConf.SCORE_BALANCE);
		// A count of "0" or a blank count is hidden with INVISIBLE rather than GONE, so the row
		// keeps its layout space.
		if (InfoConf.LOWPRICE_CNT.trim().equals("0") || InfoConf.LOWPRICE_CNT.trim().equals("")) {
			lowerCntTxt.setVisibility(View.INVISIBLE);
		}
		if (InfoConf.ASSISTANT_CNT.trim().equals("0") || InfoConf.ASSISTANT_CNT.trim().equals("")) {
			assCntTxt.setVisibility(View.INVISIBLE);
		}

		// 根据SEX的值进行修改头像
		if (InfoConf.SEX.equals("2")) {
			headImg.setImageResource(R.drawable.member_woman);
		} else if (InfoConf.SEX.equals("1")) {
			headImg.setImageResource(R.drawable.member_man);
		}

		// 激活礼券点击
		activate_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the activation form between GONE and VISIBLE and swaps the arrow to
				// match. The scroll to the bottom runs after either toggle.
				if (activate_detail_layout.getVisibility() == View.GONE) {
					activate_detail_layout.setVisibility(View.VISIBLE);
					activateIconImg.setBackgroundResource(R.drawable.arrow_top);// 修改箭头图片样式
				} else if (activate_detail_layout.getVisibility() == View.VISIBLE) {
					activate_detail_layout.setVisibility(View.GONE);
					activateIconImg.setBackgroundResource(R.drawable.arrow_right);
				}
				ScrollViewUtil.scrollToBottom(memberScrollView, memberInnerLayout);
			}
		});

		// 低价商品点击
		lower_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each entry logs its own Umeng event id before navigating; the ids are passed
				// through as given.
				MobclickAgent.onEvent(MemberActivity.this, "10013");
				Intent intent = new Intent(MemberActivity.this, MemberLowerPriceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FingerTipUtil.toStartAcitivty(MemberActivity.this, intent, true);
			}
		});

		// 我的采购助理点击
		assistant_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MemberActivity.this, "10014");
				Intent intent = new Intent(MemberActivity.this, MemberAssistantActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FingerTipUtil.toStartAcitivty(MemberActivity.this, intent, true);
			}
		});

		// 查看我的礼券点击
		gift_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MemberActivity.this, "10015");
				Intent intent = new Intent(MemberActivity.this, MemberGiftActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FingerTipUtil.toStartAcitivty(MemberActivity.this, intent, true);
			}
		});

		// 我的订单点击
		order_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MemberActivity.this, "10012");
				// Only a trimmed IS_AUTO_LOGIN of "0" opens the order list directly. Any other
				// value opens LoginActivity with backActivity "1" instead. The group-buy entry and
				// the header login button follow the same rule.
				if (InfoConf.IS_AUTO_LOGIN.trim().equals("0")) {
					Intent intent = new Intent(MemberActivity.this, MemberOrderListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					FingerTipUtil.toStartAcitivty(MemberActivity.this, intent, true);
				} else {
					Intent intent = new Intent(MemberActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("backActivity", "1");
					FingerTipUtil.toStartAcitivty(MemberActivity.this, intent, true);
				}
			}
		});
		
		// 团购订单列表点击
		group_buy_order_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (InfoConf.IS_AUTO_LOGIN.trim().equals("0")) {
					Intent intent = new Intent(MemberActivity.this, MemberGroupBuyOrderListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					FingerTipUtil.toStartAcitivty(MemberActivity.this, intent, true);
				} else {
					Intent intent = new Intent(MemberActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("backActivity", "1");
					FingerTipUtil.toStartAcitivty(MemberActivity.this, intent, true);
				}
			}
		});
		
		// 修改会员资料
		updateMemberBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MemberActivity.this, "10011");
				Intent intent = new Intent(MemberActivity.this, MemberMaterialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FingerTipUtil.toStartAcitivty(MemberActivity.this, intent, true);
			}
		});

		activateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MemberActivity.this, "10016");
				// The web service call runs off the UI thread. Looper.prepare must come before any
				// toast, so this worker thread has a message queue; the looper is quit before loop,
				// so the thread ends once the toast is posted.
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						Map<String, Object> params = new HashMap<String, Object>();
						// 激活码为空时提示，否则提交并根据服务端返回结果提示
						if (activeCodeTxt.getText() == null || activeCodeTxt.getText().toString().equals("")) {
							FingerTipUtil.showToast(getApplicationContext(), "请输入激活码");
							Looper.myLooper().quit();
							Looper.loop();
						} else {
							params.put("ACTIVE_CODE", activeCodeTxt.getText().toString());
							// This call blocks, which is why it runs on the worker thread.
							// ISFORCED "0" means success and also logs event 1001107; "1" means
							// failure; "2" means an invalid code. A missing value or any other
							// value shows no toast.
							resultMap = WebserviceUtil.callWSMap("activeEcoupon", params, null, getApplicationContext());
							if (resultMap.get("ISFORCED") != null && resultMap.get("ISFORCED").toString().equals("0")) {
								MobclickAgent.onEvent(MemberActivity.this, "1001107");
								FingerTipUtil.showToast(getApplicationContext(), "礼券激活成功！");
							} else if (resultMap.get("ISFORCED") != null && resultMap.get("ISFORCED").toString().equals("1")) {
								FingerTipUtil.showToast(getApplicationContext(), "礼券激活失败！");
							} else if (resultMap.get("ISFORCED") != null && resultMap.get("ISFORCED").toString().equals("2")) {
								FingerTipUtil.showToast(getApplicationContext(), "激活码无效，请重新输入！");
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
					}
				}.start();
			}
		});
		
		// Lets a tap near the field's right edge clear the typed code.
		activeCodeTxt.setOnTouchListener(activeCodeTxt_OnTouch);
		
		LinearLayout layout = (LinearLayout) getHeadView(R.id.headRightLayout);
		// The login button is built in code and added to the header's right layout. It is hidden
		// only when IS_AUTO_LOGIN is "0".
		TextView loginBtn = new TextView(this);
		loginBtn.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.login_button));
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("backActivity", "1");
				FingerTipUtil.toStartAcitivty(MemberActivity.this, intent, true);
			}
		});
		if (InfoConf.IS_AUTO_LOGIN.trim().equals("0")) {
			loginBtn.setVisibility(View.GONE);
		} else {
			loginBtn.setVisibility(View.VISIBLE);
		}

		addShopCartView(this);
		layout.addView(loginBtn);
		setHeadName("会员中心");
		initHeadView();
	}

	// 点击编辑框右侧区域时清空激活码
	private View.OnTouchListener activeCodeTxt_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isConsumed = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				if (curX > v.getWidth() - 38) {
					// Clearing happens only when there is text. Otherwise isConsumed stays false,
					// so the field handles the touch normally.
					if (!TextUtils.isEmpty(activeCodeTxt.getText())) {
						activeCodeTxt.setText("");
						// The event is still forwarded to the field's own handler. Setting the
						// input type to TYPE_NULL for that call keeps the soft keyboard from
						// opening, and the saved type is restored right after. Returning true
						// stops further handling of the event.
						int cacheInputType = activeCodeTxt.getInputType(); // backup the input type
						activeCodeTxt.setInputType(InputType.TYPE_NULL); // disable soft input
						activeCodeTxt.onTouchEvent(event); // call native handler
						activeCodeTxt.setInputType(cacheInputType); // restore input type
						isConsumed = true;
					}
				}
				break;

			default:
				break;
			}
			return isConsumed;

		}
	};

}
