/*
 * Last step of password recovery: validates the new password and its confirmation on a background
 * thread. If both pass, it calls "resetPassword" with the new password and the PHONE_NUMBER extra
 * from ForgotPasswordCodeActivity. On IS_SUCC "1" it shows a toast and moves to LoginActivity. Any
 * other result, including a null map, shows a failure toast. Each failed check shows one toast and
 * returns, so only the first problem found is reported.
 */
package com.elravo.fingertip.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
 * 重新设置新的密码
 * 
 */
public class ForgotPasswordResetActivity extends BaseActivity {

	private EditText newPasswordTxt;
	private EditText conPasswordTxt;
	private Button okBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_reset);
		newPasswordTxt = (EditText) findViewById(R.id.newPasswordTxt);
		conPasswordTxt = (EditText) findViewById(R.id.conPasswordTxt);
		okBtn = (Button) findViewById(R.id.okBtn);

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						// The Looper is prepared first because every branch below may show a toast
						// from this thread.
						Looper.prepare();
						if (newPasswordTxt.getText() == null
								|| newPasswordTxt.getText().toString()
										.equals("")) {
							FingerTipUtil.showToast(
									getApplicationContext(),
									"\u8bf7\u8f93\u5165\u5bc6\u7801");
							Looper.myLooper().quit();
							Looper.loop();

							return;
						}
						// Length is measured on the untrimmed text with inclusive bounds, so 6 and
						// 16 characters pass while 5 and 17 fail. Spaces count toward the length.
						if (newPasswordTxt.getText().toString().length() < 6
								|| newPasswordTxt.getText().toString().length() > 16) {
							FingerTipUtil.showToast(
									getApplicationContext(),
									"\u5bc6\u7801\u957f\u5ea6\u5fc5\u987b\u662f6-16\u4f4d\u5b57\u7b26\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
							Looper.myLooper().quit();
							Looper.loop();
							return;
						}
						if (conPasswordTxt.getText() == null
								|| conPasswordTxt.getText().toString()
										.equals("")) {
							FingerTipUtil.showToast(
									getApplicationContext(),
									"\u8bf7\u8f93\u5165\u786e\u8ba4\u5bc6\u7801");
							Looper.myLooper().quit();
							Looper.loop();

							return;
						}
						// The confirmation uses the same 6 to 16 bounds. Only after that are the
						// two raw texts compared, so "abcdef " and "abcdef" count as different.
						if (conPasswordTxt.getText().toString().length() < 6
								|| conPasswordTxt.getText().toString()
										.length() > 16) {
							FingerTipUtil
									.showToast(
											getApplicationContext(),
											"\u786e\u8ba4\u5bc6\u7801\u957f\u5ea6\u5fc5\u987b\u662f6-16\u4f4d\u5b57\u7b26\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
							Looper.myLooper().quit();
							Looper.loop();
							return;
						} else if (!(newPasswordTxt.getText().toString())
								.equals(conPasswordTxt.getText().toString())) {
							FingerTipUtil
									.showToast(
											getApplicationContext(),
											"\u4e24\u6b21\u8f93\u5165\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
							Looper.myLooper().quit();
							Looper.loop();
							return;
						} else {
							Map<String, Object> params = new HashMap<String, Object>();
							// The value sent is trimmed, while the checks above used the raw text.
							// For example, "abcdef " passes at 7 characters and is sent as the
							// 6-character "abcdef".
							params.put("PASSWORD", newPasswordTxt.getText()
									.toString().trim());
							// The phone number is taken unchanged from the intent that opened this
							// screen.
							params.put("PHONE_NUMBER", getIntent()
									.getStringExtra("PHONE_NUMBER"));
							Map<String, Object> resultMap = WebserviceUtil
									.callWSMap("resetPassword", params, null,
											getApplicationContext());
							if (resultMap != null
									&& resultMap.get("IS_SUCC") != null
									&& resultMap.get("IS_SUCC").toString()
											.equals("1")) {
								FingerTipUtil.showToast(
										getApplicationContext(),
										"\u5bc6\u7801\u4fee\u6539\u6210\u529f");
								// CLEAR_TOP returns to an existing LoginActivity in the task and
								// closes the recovery screens stacked above it.
								Intent intent = new Intent(
										ForgotPasswordResetActivity.this,
										LoginActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								FingerTipUtil.toStartAcitivty(
										ForgotPasswordResetActivity.this,
										intent, true);
							} else {
								FingerTipUtil.showToast(
										getApplicationContext(),
										"\u5bc6\u7801\u4fee\u6539\u5931\u8d25");
							}

						}
						// Success and failure of the web call both end here. Validation failures
						// have already returned above.
						Looper.myLooper().quit();
						Looper.loop();
					}
				}.start();
			}
		});

		// 设置标题名称
		setHeadName("\u8bbe\u7f6e\u65b0\u5bc6\u7801");
		this.initHeadView();
	}

}
