/*
 * Second step of password recovery: checks the code the user types against the "CODE" extra from
 * the previous screen and, on a match, opens ForgotPasswordResetActivity, passing the
 * "PHONE_NUMBER" extra along. The check runs on a background thread that prepares its own Looper
 * so that FingerTipUtil.showToast can be called from it. The back button raises a confirmation
 * dialog, and its positive button returns to ForgotPasswordPhoneActivity.
 */
package com.elravo.fingertip.activity.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;

/**
 * 忘记密码，校验验证码
 * 
 */
public class ForgotPasswordCodeActivity extends BaseActivity {

	private EditText codeTxt;
	private Button okBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_code);
		codeTxt = (EditText) findViewById(R.id.codeTxt);
		okBtn = (Button) findViewById(R.id.okBtn);

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check runs off the UI thread, and Looper.prepare below gives this thread the
				// message queue that Android toasts need on a non-main thread.
				new Thread() {
					@Override
					public void run() {
						// Both values come from the launching intent. When "CODE" is absent it is
						// null, and equals(null) is false, so the mismatch branch below rejects
						// every input.
						String code = getIntent().getStringExtra("CODE");
						String number = getIntent().getStringExtra(
								"PHONE_NUMBER");
						Looper.prepare();
						// Empty or whitespace-only input gets its own toast and returns before any
						// comparison.
						if (codeTxt.getText() == null
								|| codeTxt.getText().toString().trim().length() <= 0) {
							FingerTipUtil.showToast(
									getApplicationContext(),
									"\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
							Looper.loop();

							return;
						}
						// The input is trimmed before comparing, so " 1234 " matches a stored
						// "1234". The comparison is exact and case sensitive.
						if (codeTxt.getText() == null
								|| codeTxt.getText().toString().equals("")
								|| !codeTxt.getText().toString().trim()
										.equals(code)) {
							FingerTipUtil.showToast(
									getApplicationContext(),
									"\u9a8c\u8bc1\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
						} else {
							// With CLEAR_TOP, if the reset screen is already in the task, the
							// activities above it are closed instead of a second copy being
							// stacked.
							Intent intent = new Intent(
									ForgotPasswordCodeActivity.this,
									ForgotPasswordResetActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("PHONE_NUMBER", number);
							startActivity(intent);
						}
						Looper.loop();

					}
				}.start();

			}
		});

		// 设置标题名称
		setHeadName("\u8f93\u5165\u9a8c\u8bc1\u7801");
		this.initHeadView();
	}

	/**
	 * 初始化头部控件.
	 */
	@Override
	protected void initHeadView() {
		Button toback = (Button) findViewById(R.id.backBtn);
		toback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBackDialog();
			}
		});
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 系统自带的提示.
	 */
	protected void showBackDialog() {
		// 创建返回对话框
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("\u4fee\u6539\u5bc6\u7801");
		builer.setMessage("\u8fd4\u56de\u4e0a\u4e00\u754c\u9762\uff0c\u5f53\u524d\u53d1\u9001\u7684\u9a8c\u8bc1\u7801\u5c06\u65e0\u6548");

		builer.setPositiveButton("\u8fd4\u56de",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// CLEAR_TOP brings back the phone-entry screen when it lies below this
						// one, which closes this screen. A new code must then be requested.
						Intent intent = new Intent(
								ForgotPasswordCodeActivity.this,
								ForgotPasswordPhoneActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
		// The negative button only lets the dialog dismiss itself.
		builer.setNegativeButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示提示框
		AlertDialog dialog = builer.create();
		dialog.show();
	}
}
