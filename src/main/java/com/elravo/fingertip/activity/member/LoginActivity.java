/*
 * Login screen: prefills the username from InfoConf.USERNAME and the password from the
 * "defaultPassWord" entry in the "fingerConf" preferences. The login button validates the fields
 * and calls LoginOrRegService.toLogin on a background thread, sending the encodeToMD5 value of the
 * trimmed password. The remember checkbox writes or removes that preference entry and sets
 * isRemember, which is sent as IS_REMEMBER. The show checkbox switches the password field's input
 * type. A header button opens ForgotPasswordPhoneActivity, where recovery begins.
 */
package com.elravo.fingertip.activity.member;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.services.LoginOrRegService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity {

	private EditText userNameTxt;
	private EditText passwordTxt;
	private CheckBox remPassword;
	private CheckBox showPassword;
	private Button loginBtn;
	/**
	 * Becomes "1" only when the remember box is checked with a non-empty password, and returns to
	 * "0" when it is unchecked. It is sent as IS_REMEMBER.
	 */
	private String isRemember = "0";
	/**
	 * Holds the "backActivity" extra, or "" when it is absent. A value of "1" makes a successful
	 * login open MemberActivity before this screen closes.
	 */
	private String backString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		userNameTxt = (EditText) findViewById(R.id.userNameTxt);
		passwordTxt = (EditText) findViewById(R.id.passwordTxt);
		userNameTxt.setText(InfoConf.USERNAME);

		// 用户登录后需返回使用
		backString = getIntent().getStringExtra("backActivity") == null ? ""
				: getIntent().getStringExtra("backActivity");

		// The entry is read once at creation. An empty default means nothing is stored, and the
		// field is then left as the layout defines it.
		String defaultPassWord = getApplication().getSharedPreferences(
				"fingerConf", Context.MODE_PRIVATE).getString(
				"defaultPassWord", "");
		if (defaultPassWord != null && !"".equals(defaultPassWord)) {
			passwordTxt.setText(defaultPassWord);
		}
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						Map<String, Object> params = new HashMap<String, Object>();
						SharedPreferences pre = getApplicationContext()
								.getSharedPreferences("fingerConf", Context.MODE_PRIVATE);
						// Both fields are checked only for empty text. The username is sent as
						// typed, while the password is trimmed before encodeToMD5.
						if (userNameTxt.getText() == null
								|| userNameTxt.getText().toString().equals("")) {
							FingerTipUtil.showToast(
									getApplicationContext(),
									"\u8bf7\u8f93\u5165\u7528\u6237\u540d");
							Looper.myLooper().quit();
							Looper.loop();

							return;
						}
						if (passwordTxt.getText() == null
								|| passwordTxt.getText().toString().equals("")) {
							FingerTipUtil.showToast(
									getApplicationContext(),
									"\u8bf7\u8f93\u5165\u5bc6\u7801");
							Looper.myLooper().quit();
							Looper.loop();

							return;
						}
						params.put("USERNAME", userNameTxt.getText().toString());
						params.put("PASSWD", FingerTipUtil
								.encodeToMD5(passwordTxt.getText().toString()
										.trim()));
						// This screen always sends IS_AUTO_LOGIN "0". The preferences object is
						// handed to toLogin together with the parameters.
						params.put("IS_AUTO_LOGIN", "0");
						params.put("IS_REMEMBER", isRemember);
						boolean isLoginSucc = LoginOrRegService.toLogin(pre,
								params, getApplicationContext());
						if (isLoginSucc) {
							MobclickAgent.onEvent(LoginActivity.this, "10017");
							FingerTipUtil.showToast(
									getApplicationContext(),
									"\u767b\u5f55\u6210\u529f\uff01");
							// Only "1" redirects to MemberActivity. Any other value just finishes,
							// returning to whatever lies beneath in the task.
							if (backString.trim().equals("1")) {
								Intent intent = new Intent(LoginActivity.this,
										MemberActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
							// On success the activity finishes from this background thread after
							// the toast and any redirect have been issued.
							LoginActivity.this.finish();
							Looper.myLooper().quit();
							Looper.loop();
						} else {
							FingerTipUtil
									.showToast(
											getApplicationContext(),
											"\u767b\u5f55\u5931\u8d25\uff01\u8bf7\u786e\u8ba4\u7528\u6237\u540d\u548c\u5bc6\u7801\u6b63\u786e\u540e\u91cd\u8bd5");
						}
						Looper.myLooper().quit();
						Looper.loop();
					}
				}.start();
			}
		});
		remPassword = (CheckBox) findViewById(R.id.remPassword);
		remPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box saves the trimmed password at once, before any login
						// attempt. If the field is empty, only a toast appears: the box stays
						// checked, but isRemember keeps its previous value.
						if (isChecked) {
							// 检查密码框密码是否非空
							if (passwordTxt == null
									|| passwordTxt.getText() == null) {
								FingerTipUtil.showToast(
										getApplicationContext(),
										"\u8bf7\u8f93\u5165\u5bc6\u7801\uff01");
							} else {
								// 检查密码框中已存在密码
								String passWord = passwordTxt.getText()
										.toString().trim();
								if (passWord.length() > 0) {
									isRemember = "1";
									SharedPreferences pre = getApplication()
											.getSharedPreferences("fingerConf",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor edit = pre
											.edit();
									edit.putString("defaultPassWord", passWord);
									// commit writes synchronously, so the entry is in place before
									// this listener returns.
									edit.commit();
								} else {
									FingerTipUtil.showToast(
											getApplicationContext(),
											"\u8bf7\u8f93\u5165\u5bc6\u7801\uff01");
								}
							}
						}
						// Unchecking resets the flag and deletes the stored entry, so the next
						// launch does not prefill the password.
						if (!isChecked) {
							isRemember = "0";
							getApplication().getSharedPreferences("fingerConf", Context.MODE_PRIVATE).edit().remove("defaultPassWord").commit();
						}
					}
				});
		// 显示密码
		showPassword = (CheckBox) findViewById(R.id.showPassword);
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Both input types keep TYPE_CLASS_TEXT and differ only in the visible versus
					// hidden password variation.
					passwordTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				if (!isChecked) {
					passwordTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		// The forgot-password button is a TextView built in code, with a drawable as its
		// background, and added to the header's right-hand layout.
		LinearLayout layout = (LinearLayout) getHeadView(R.id.headRightLayout);
		TextView forgotPasswordBtn = new TextView(this);
		@SuppressWarnings("deprecation")
		Drawable btnDrawable = getApplicationContext()
				.getResources()
				.getDrawable(R.drawable.forgot_password_button);
		forgotPasswordBtn.setBackgroundDrawable(btnDrawable);
		forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgotPasswordPhoneActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		layout.addView(forgotPasswordBtn);
		// As on the other screens, the header name is set before initHeadView runs.
		setHeadName("\u767b\u5f55\u6307\u5c16\u5546\u57ce");
		this.initHeadView();
	}
}
