/*
 * Lets the user type feedback and submits it as CONTENT to the SAVE_FEEDBACK web service on a
 * worker thread. A toast reports the result either way, and the screen closes on success.
 */
package com.elravo.fingertip.activity.help;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {
	
	private EditText feedBackContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		feedBackContent=(EditText)findViewById(R.id.feedBackContent);
		formatHeadName(titleMode.SINGLELINE_END);
		setHeadName("意见反馈");
		initHeadView();
		Button button = (Button)findViewById(R.id.goFeed);
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Only an empty box is rejected; text made only of spaces is still sent.
				if(feedBackContent.getText()==null || "".equals(feedBackContent.getText().toString())){
					FingerTipUtil.showToast(getApplicationContext(), "请输入反馈内容!");
				}else{
					// The call is network work, so it runs off the main thread; the text is read
					// from the EditText when the thread runs.
					new Thread(){
						public void run() {
							final HashMap<String ,Object> params =new HashMap<String ,Object>();
							params.put("CONTENT",feedBackContent.getText().toString());
							Map<String, Object> infoMap = WebserviceUtil.callWSMap(InfoConf.SAVE_FEEDBACK, params, FingerTipUtil.getPer(FeedBackActivity.this), getApplicationContext());
							// The toasts below are created on this worker thread, so it is given a
							// Looper first.
							Looper.prepare();
							// Only RESULT "1" counts as success and closes the screen; after a
							// failure the user stays on the screen and can retry.
							if(infoMap.get("RESULT").toString().equals("1")){
								FingerTipUtil.showToast(getApplicationContext(), "反馈成功,谢谢您的反馈!");
								finish();
							}else{
								FingerTipUtil.showToast(getApplicationContext(), "对不起,反馈提交操作失败!");
							}
							Looper.loop();
						};
					} .start();
				}
			}
		});
	}
}
