/*
 * Lets a member complete or edit their profile, then submits it to the server and shows the
 * outcome. onCreate fills the form from the values cached in InfoConf. It locks fields that
 * already hold data, and InfoConf.IS_AUTO picks the mode: "0" completes a profile and requires a
 * password, "1" edits one and makes the password optional. Pressing OK runs the checks and the
 * LoginOrRegService call on a new worker thread. The result code decides whether
 * ModificationCompletionActivity opens or a toast is shown. The caller's "type" extra is handed on
 * so the completion screen knows where to go back to.
 */
package com.elravo.fingertip.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Title: 会员修改、完善资料
 */
public class MemberMaterialActivity extends BaseActivity {
	private EditText usernameTxt;
	private TextView usernameTitle;
	
	private EditText memberNameTxt;
	
	private RadioGroup sexradiogroup;
	private RadioButton sexmanRadio;
	private RadioButton sexWumanRadio;
	
	private CheckBox showPassword;
	
	private EditText memberPasswordTxt;
	private EditText configPasswordTxt;
	private EditText phoneTxt;
	private TextView phoneTitle;
	private EditText emailTxt;
	private TextView emailTitle;
	private Button okBtn;
	
	/**
	 * Read from the launching intent's "type" extra and passed unchanged as "TYPE" to
	 * ModificationCompletionActivity, which treats "shopCart" specially.
	 */
	private String type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_update);
		
		this.sexradiogroup = (RadioGroup) findViewById(R.id.sexradiogroup);
		this.usernameTxt = (EditText) findViewById(R.id.usernameTxt);
		this.usernameTitle = (TextView) findViewById(R.id.usernameTitle);
		this.memberNameTxt = (EditText) findViewById(R.id.memberNameTxt);
		this.sexmanRadio = (RadioButton) findViewById(R.id.sexmanRadio);
		this.sexWumanRadio = (RadioButton) findViewById(R.id.sexWumanRadio);
		
		this.showPassword = (CheckBox)findViewById(R.id.showPassword);
		
		this.memberPasswordTxt = (EditText) findViewById(R.id.memberPasswordTxt);
		this.configPasswordTxt = (EditText) findViewById(R.id.configPasswordTxt);
		this.phoneTxt = (EditText) findViewById(R.id.phoneTxt);
		this.phoneTitle = (TextView) findViewById(R.id.phoneTitle);
		this.emailTxt = (EditText) findViewById(R.id.emailTxt);
		this.emailTitle = (TextView) findViewById(R.id.emailTitle);
		this.okBtn = (Button) findViewById(R.id.okBtn);
		Button backBtn = (Button) findViewById(R.id.backBtn);
		
		// The form is filled from the session values cached in InfoConf, so the user only changes
		// what differs.
		this.usernameTxt.setText(InfoConf.USERNAME);
		this.memberNameTxt.setText(InfoConf.NICKNAME);
		this.phoneTxt.setText(InfoConf.PHONE);
		this.emailTxt.setText(InfoConf.EMAIL);
		this.type = getIntent().getStringExtra("type");
		
		if(InfoConf.SEX.equals("1")) {
			this.sexmanRadio.setChecked(true);
		} else if(InfoConf.SEX.equals("2")) {
			this.sexWumanRadio.setChecked(true);
		}
		
		
		
		// In edit mode the username can no longer be changed: a null key listener blocks typing,
		// and the grey colour shows the field is locked.
		if(InfoConf.IS_AUTO.equals("1")){
			this.usernameTxt.setKeyListener(null);
			this.usernameTitle.setTextColor(getResources().getColor(R.color.gray_price));
			this.usernameTxt.setTextColor(getResources().getColor(R.color.gray_price));
		}
		
		
		// A phone or email that is already on file is locked the same way. The test is trimmed
		// length > 1, so a one-character value such as "x" stays editable.
		if(InfoConf.PHONE.trim().length() > 1){
			this.phoneTxt.setKeyListener(null);
			this.phoneTitle.setTextColor(getResources().getColor(R.color.gray_price));
			this.phoneTxt.setTextColor(getResources().getColor(R.color.gray_price));
		}
		if(InfoConf.EMAIL.trim().length() > 1){
			this.emailTxt.setKeyListener(null);
			this.emailTitle.setTextColor(getResources().getColor(R.color.gray_price));
			this.emailTxt.setTextColor(getResources().getColor(R.color.gray_price));
		}		
		
		// The header text and initHeadView depend on IS_AUTO; for a value other than "0" or "1"
		// neither call is made.
		if(InfoConf.IS_AUTO.trim().equals("0")){  //完善资料
			this.setHeadName("完善资料");
			this.initHeadView();
		}else if(InfoConf.IS_AUTO.trim().equals("1")){//修改资料
			this.setHeadName("修改资料");
			this.initHeadView();
		}	
		
		// Both password fields switch together between visible and masked text, so the two entries
		// always look the same.
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					memberPasswordTxt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
					configPasswordTxt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
				}else if(!isChecked){
					memberPasswordTxt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); 
					configPasswordTxt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); 
				}
			}
		});
		
		this.okBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The analytics event is sent on the UI thread before validation, so it counts
				// every press of OK, including presses that fail a check.
				MobclickAgent.onEvent(MemberMaterialActivity.this,
						"1001101");

				// Validation, the network call and navigation all happen on this new thread,
				// keeping the blocking updatePassword call off the UI thread.
				Thread t = new Thread(){
					@Override
					public void run() {
						// A looper is prepared so FingerTipUtil.showToast can be called from this
						// worker thread. Every exit path then calls quit() before loop(), so
						// loop() returns at once and the thread can finish.
						Looper.prepare();
						
						Map<String,Object> memberInfo = new HashMap<String,Object>();
						
						// Checks run in a fixed order and only the first failure is reported, each
						// with its own toast followed by a return.
						if(usernameTxt.getText() == null || usernameTxt.getText().toString().equals("")){
							FingerTipUtil.showToast(getApplicationContext(), "请输入用户名!");
							Looper.myLooper().quit();
							Looper.loop();
							return;
						}
						
						if(memberNameTxt.getText() == null || memberNameTxt.getText().toString().equals("")){
							FingerTipUtil.showToast(getApplicationContext(), "请输入昵称!");
							Looper.myLooper().quit();
							Looper.loop();
							return;
						}
						
						// In edit mode ("1") the password may stay empty, but if typed it must be
						// 6 to 16 characters. For example, "abc" (3) is rejected, while "abcdef"
						// (6) passes.
						if(memberPasswordTxt.getText() != null && !memberPasswordTxt.getText().toString().equals("") && InfoConf.IS_AUTO.trim().equals("1")) {
							if(memberPasswordTxt.getText().toString().length() > 16 || memberPasswordTxt.getText().toString().length() < 6) {
								FingerTipUtil.showToast(getApplicationContext(), "密码长度为6-16位字符，请重新输入!");
								Looper.myLooper().quit();
								Looper.loop();
								return;
							}
						}else if(InfoConf.IS_AUTO.trim().equals("0")){
							if(memberPasswordTxt.getText() == null || memberPasswordTxt.getText().toString().equals("")){
								FingerTipUtil.showToast(getApplicationContext(), "请输入密码!");
								Looper.myLooper().quit();
								Looper.loop();
								return;
							}else if(memberPasswordTxt.getText().toString().length() > 16 || memberPasswordTxt.getText().toString().length() < 6) {
								FingerTipUtil.showToast(getApplicationContext(), "密码长度为6-16位字符，请重新输入!");
								Looper.myLooper().quit();
								Looper.loop();
								return;
							}
						}
						
						// The confirmation field follows exactly the same rules as the password,
						// depending on the mode.
						if(configPasswordTxt.getText() != null && !configPasswordTxt.getText().toString().equals("") && InfoConf.IS_AUTO.trim().equals("1")) {
							if(configPasswordTxt.getText().toString().length() > 16 || configPasswordTxt.getText().toString().length() < 6) {
								FingerTipUtil.showToast(getApplicationContext(), "确认密码长度为6-16位字符，请重新输入!");
								Looper.myLooper().quit();
								Looper.loop();
								return;
							}
						}else if (InfoConf.IS_AUTO.trim().equals("0")) {
							if(configPasswordTxt.getText() == null || configPasswordTxt.getText().toString().equals("")){
								FingerTipUtil.showToast(getApplicationContext(), "请输入确认密码!");
								Looper.myLooper().quit();
								Looper.loop();
								return;
							}else if(configPasswordTxt.getText().toString().length() > 16 || configPasswordTxt.getText().toString().length() < 6) {
								FingerTipUtil.showToast(getApplicationContext(), "确认密码长度为6-16位字符，请重新输入!");
								Looper.myLooper().quit();
								Looper.loop();
								return;
							}
						}
						
						// Both fields must be equal. In edit mode two empty fields count as equal,
						// which is how the old password is kept.
						if(!memberPasswordTxt.getText().toString().equals(configPasswordTxt.getText().toString())){
							FingerTipUtil.showToast(getApplicationContext(), "两次密码输入不一致，请重新输入!");
							Looper.myLooper().quit();
							Looper.loop();
							return;
						}
						
						// The phone number is required, but email is sent without any check.
						if(phoneTxt.getText() == null || phoneTxt.getText().toString().equals("")){
							FingerTipUtil.showToast(getApplicationContext(), "请输入手机号!");
							Looper.myLooper().quit();
							Looper.loop();
							return;
						}
						
						memberInfo.put("USERNAME",usernameTxt.getText().toString());
						memberInfo.put("NICKNAME",memberNameTxt.getText().toString());
						// A typed password is sent as an MD5 digest from
						// FingerTipUtil.encodeToMD5. An empty one sends InfoConf.PWD, the value
						// already stored for the session.
						if(memberPasswordTxt.getText().toString().length() > 0) {
							memberInfo.put("PASSWD",FingerTipUtil.encodeToMD5(memberPasswordTxt.getText().toString()));
						} else {
							memberInfo.put("PASSWD",InfoConf.PWD);
						}
						memberInfo.put("IS_AUTO",InfoConf.IS_AUTO);
						memberInfo.put("PHONE",phoneTxt.getText().toString());
						memberInfo.put("EMAIL",emailTxt.getText().toString());
						// SEX is sent as 1 when the male button is checked and as 2 in every other
						// case, including when nothing is selected.
						memberInfo.put("SEX",sexradiogroup.getCheckedRadioButtonId()==R.id.sexmanRadio?1:2);
						
						LoginOrRegService loginOrRegservice = new LoginOrRegService();
						// The whole profile map goes to updatePassword, which returns a map whose
						// IS_SUCC value decides what happens next.
						Map<String,Object> resultMap = loginOrRegservice.updatePassword(memberInfo,getApplicationContext());

						// IS_SUCC "1" and "0" both open the completion screen with that flag, and
						// only "1" also shows a toast. "-1", "-2" and "-3" show specific toasts. A
						// null map or any other code shows nothing.
						if(resultMap!=null&&resultMap.get("IS_SUCC")!=null&&resultMap.get("IS_SUCC").toString().equals("1")) {
							FingerTipUtil.showToast(getApplicationContext(), "修改成功!");
							
							Intent intent = new Intent(MemberMaterialActivity.this,ModificationCompletionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("IS_SUCC","1");
							intent.putExtra("TYPE", type);
							startActivity(intent);
						} else if(resultMap!=null&&resultMap.get("IS_SUCC")!=null&&resultMap.get("IS_SUCC").toString().equals("0")) {
							
							Intent intent = new Intent(MemberMaterialActivity.this, ModificationCompletionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("IS_SUCC", "0");
							intent.putExtra("TYPE", type);
							startActivity(intent);
						} else if(resultMap !=null&&resultMap.get("IS_SUCC")!=null && resultMap.get("IS_SUCC").toString().equals("-1")) {
							FingerTipUtil.showToast(MemberMaterialActivity.this, "用户未登录");
						} else if(resultMap != null && resultMap.get("IS_SUCC") != null && resultMap.get("IS_SUCC").toString().equals("-2")) {
							FingerTipUtil.showToast(MemberMaterialActivity.this, "此用户名已经被注册");
						} else if(resultMap != null && resultMap.get("IS_SUCC") != null && resultMap.get("IS_SUCC").toString().equals("-3")) {
							FingerTipUtil.showToast(MemberMaterialActivity.this, "此手机号已经被注册");
						}
						// The same looper shutdown as on the validation paths, so the worker
						// thread ends after the result is handled.
						Looper.myLooper().quit();
						Looper.loop();
					}
				};
				t.start();
			}
		});
		
		
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MemberMaterialActivity.this.finish();
			}
		});		

	}
}
