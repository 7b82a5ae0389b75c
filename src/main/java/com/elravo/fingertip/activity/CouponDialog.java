/*
 * Collects a recipient phone number and the user's name for the coupon given in the "couponId"
 * extra, checks them, then sends them to the coupon web service on a worker thread. The worker
 * keeps the service reply and posts a message text to a handler made on the UI thread, which shows
 * it as a toast and closes the dialog. Two controls close the dialog without sending.
 */
package com.elravo.fingertip.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @功能描述：分享优惠
 * @项目名称： NoahFingerTip
 */
public class CouponDialog extends Activity {

	private int couponId;
	private TextView sendPhone;
	private TextView sendName;
	private Map<String, Object> returnMap;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InfoConf.FIRST_ISRESUMN = false; 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupondialog);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Without the extra, couponId is -1, and that value is still sent as ECOUPON_ID.
		couponId = getIntent().getIntExtra("couponId", -1);
		sendPhone = (TextView) findViewById(R.id.sendPhone);
		sendName = (TextView) findViewById(R.id.sendName);

		ImageView couponCloseImg = (ImageView) findViewById(R.id.couponCloseImg);
		Button couponGoImg = (Button) findViewById(R.id.couponGoImg);
		couponCloseImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Built in onCreate on the UI thread, so handleMessage runs there; the worker thread hands
		// it the text instead of showing a toast or finishing the activity itself. Every reply,
		// success or failure, ends the dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FingerTipUtil.showToast(getApplicationContext(), msg.obj.toString());
				finish();
			}
		};
		couponGoImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = sendPhone.getText().toString();
				String username = sendName.getText().toString();
				// The phone must be non-empty and pass FingerTipUtil.isNumber, while the name only
				// has to be non-empty; failing either shows a toast and keeps the dialog open.
				if (phoneNum == null || "".equals(phoneNum) || !FingerTipUtil.isNumber(phoneNum)) {
					FingerTipUtil.showToast(getApplicationContext(),"请正确输入赠送者电话号码");
				} else if (username == null || "".equals(username)) {
					FingerTipUtil.showToast(getApplicationContext(),"请输入您的姓名");
				} else {
					final Map<String, Object> params = new HashMap<String, Object>();
					params.put("ECOUPON_ID", couponId);
					params.put("GIVE_PHONE", phoneNum);
					params.put("MY_NAME", username);
					new Thread() {
						public void run() {
							returnMap = WebserviceUtil
									.callWSMap(
											InfoConf.SEND_COUPON,
											params,
											FingerTipUtil.getPer(CouponDialog.this),
											getApplicationContext());
							Message msg = new Message();
							// Only a RESULT of "1" counts as success; any other value shows
							// RESULTMSG after the failure text.
							if (returnMap.get("RESULT").toString().equals("1")) {
								msg.obj = "赠送成功,请到会员中心查看赠送详情!";
							} else {
								msg.obj = "对不起操作失败," + returnMap.get("RESULTMSG").toString();
							}
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		});
		
		Button btn = (Button) super.findViewById(R.id.dialog_close);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
