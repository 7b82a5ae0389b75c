/*
 * First step of password recovery: sends the trimmed phone number to the "sendCode" web-service
 * call. When the result map has IS_SUCC "1", it opens ForgotPasswordCodeActivity with the returned
 * CODE and the number as extras. The network call runs on a background thread, and mHandler, owned
 * by the UI thread, switches the button label. IS_SUCC "-1" and "0" each show a toast, while any
 * other result, including a null map, shows nothing.
 */
package com.elravo.fingertip.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 * 
 */
public class ForgotPasswordPhoneActivity extends BaseActivity {

	private EditText phoneNumberTxt;
	private Button okBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_phone);
		phoneNumberTxt = (EditText) findViewById(R.id.phoneNumberTxt);
		okBtn = (Button) findViewById(R.id.okBtn);

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Message 1 goes to mHandler before the thread starts, which sets the sending
				// label on the UI thread.
				Message msgBegin = mHandler.obtainMessage();
				msgBegin.what = 1;
				msgBegin.sendToTarget();
				new Thread() {
					@Override
					public void run() {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("PHONE_NUMBER", phoneNumberTxt.getText()
								.toString().trim());
						Map<String, Object> resultMap = WebserviceUtil
								.callWSMap("sendCode", params, null,
										getApplicationContext());
						// The Looper is prepared only after the web call returns, just before the
						// branches that may show a toast from this thread.
						Looper.prepare();
						if (resultMap != null
								&& resultMap.get("IS_SUCC") != null
								&& resultMap.get("IS_SUCC").toString()
										.equals("1")) {
							Intent intent = new Intent(
									ForgotPasswordPhoneActivity.this,
									ForgotPasswordCodeActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The expected code travels to the next screen as an extra, and that
							// screen checks the input against it locally.
							intent.putExtra("CODE", resultMap.get("CODE")
									.toString().trim());
							intent.putExtra("PHONE_NUMBER", phoneNumberTxt
									.getText().toString().trim());
							startActivity(intent);

						} else if (resultMap != null
								&& resultMap.get("IS_SUCC") != null
								&& resultMap.get("IS_SUCC").toString()
										.equals("-1")) {
							FingerTipUtil.showToast(
									getApplicationContext(),
									"\u8f93\u5165\u7684\u624b\u673a\u53f7\u7801\u6ca1\u6709\u88ab\u6ce8\u518c\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u8f93\u5165\u6b63\u786e");
							Looper.myLooper().quit();
							Looper.loop();
						} else if (resultMap != null
								&& resultMap.get("IS_SUCC") != null
								&& resultMap.get("IS_SUCC").toString()
										.equals("0")) {
							FingerTipUtil.showToast(
									getApplicationContext(),
									"\u9a8c\u8bc1\u7801\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
							Looper.myLooper().quit();
							Looper.loop();
						}
					}
				}.start();
				// Message 2 is posted as soon as start() returns, not when the web call finishes,
				// so the label is restored without waiting for the result.
				Message msgBegin1 = mHandler.obtainMessage();
				msgBegin1.what = 2;
				msgBegin1.sendToTarget();
			}
		});

		// 设置标题名称
		setHeadName("\u627e\u56de\u5bc6\u7801");
		this.initHeadView();
	}

	/**
	 * This handler is built with the activity on the UI thread, so handleMessage runs there and
	 * may change okBtn. Message 1 marks the start of sending and message 2 the end.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				okBtn.setText("\u6b63\u5728\u53d1\u9001");
			} else if (msg.what == 2) {
				okBtn.setText("\u786e\u8ba4");
			}
			super.handleMessage(msg);
		}
	};

}
