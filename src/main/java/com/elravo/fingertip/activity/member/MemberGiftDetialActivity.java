/*
 * Shows one e-coupon and lets the member delete it. onCreate reads SHOP_ECOUPON_LOG_ID from the
 * intent, puts it on the delete button as a tag and starts viewMyEcouponDetail through
 * AsyncDataActivity. fillView takes the loaded map, fills the views and replaces the tag with the
 * server's log ID. The delete button opens showDeleteDialog. Its confirm button calls
 * deleteMyEcoupon on a worker thread, lowers the shared GIFT_CNT on success and returns to
 * MemberGiftActivity.
 */
package com.elravo.fingertip.activity.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.NewLoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

// 我的礼券详情页面
public class MemberGiftDetialActivity extends AsyncDataActivity {
	private ImageView giftImg;// 礼券图片
	private TextView giftNameTxt;// 礼券名称
	private TextView giftCodeTxt;// 礼券号码
	private TextView endTimeTxt;// 结束时间
	public WebView giftDescTxt;// 礼券说明
	private Button deleteBtn;// 删除礼券按钮
	private Map<String, Object> resultMap;// 询问删除后返回的map值
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_gift_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		TextView activityTitleTxt = (TextView) findViewById(R.id.titleTxt);
		activityTitleTxt.setSingleLine();
		activityTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
		giftImg = (ImageView)findViewById(R.id.giftImg);
		giftNameTxt = (TextView)findViewById(R.id.giftNameTxt);
		giftCodeTxt = (TextView)findViewById(R.id.giftCodeTxt);
		endTimeTxt = (TextView)findViewById(R.id.endTimeTxt);
		giftDescTxt = (WebView)findViewById(R.id.giftDescTxt);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		
		//要请求服务器的参数（ID）
		String logId = getIntent().getStringExtra("SHOP_ECOUPON_LOG_ID");
		
		// The tag is set from the extra so deletion already works before the detail has loaded.
		deleteBtn.setTag(logId);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tag holds the log ID as a string. A non-numeric value makes parseLong throw
				// here on the UI thread.
				showDeleteDialog(Long.parseLong(v.getTag().toString()));
			}
		});
		
		Button backBtn = (Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Map<String, Object> param = new HashMap<String, Object>();
		// Long.valueOf throws NumberFormatException for both a missing and a non-numeric extra, so
		// the screen needs a numeric ID to open.
		param.put("SHOP_ECOUPON_LOG_ID", Long.valueOf(logId));
		startDataLoad("viewMyEcouponDetail", param);
		MobclickAgent.onEvent(this, "1001105");

	}
	
	// 弹出删除框
	protected void showDeleteDialog(final Long id) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("礼券删除");
		builer.setMessage("确认删除礼券？");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(MemberGiftDetialActivity.this, "1001106");
				new Thread(){
					public void run(){
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("SHOP_ECOUPON_LOG_ID", id);
						resultMap = WebserviceUtil.callWSMap("deleteMyEcoupon", params, null, getApplicationContext());
						// A Looper is prepared so the toasts below can run on this worker thread.
						// This thread calls loop() without quit(), so it keeps waiting after the
						// toast.
						Looper.prepare();
						if (resultMap.get("RESULT") != null && resultMap.get("RESULT").toString().equals("1")) {
							// 减一
							InfoConf.GIFT_CNT = (Integer.parseInt(InfoConf.GIFT_CNT) - 1)+"";
							FingerTipUtil.showToast(MemberGiftDetialActivity.this, "删除成功");
							// CLEAR_TOP brings an existing list screen to the front, so the
							// deleted coupon's detail screen is closed.
							Intent intent = new Intent(MemberGiftDetialActivity.this,MemberGiftActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FingerTipUtil.toStartAcitivty(MemberGiftDetialActivity.this,intent,true);
						} else {
							FingerTipUtil.showToast(MemberGiftDetialActivity.this, "删除失败!");
						}
						Looper.loop();
					}
				}.start();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	@Override
	public void fillView(Map<String, Object> data) {
		// getDataAsString gives "" for a missing or empty MAIN_PIC, and the placeholder image is
		// shown. The other keys are read directly and must be present.
		if(FingerTipUtil.getDataAsString(data, "MAIN_PIC").equals("")){
			giftImg.setImageDrawable(getResources().getDrawable(R.drawable.noimg));// 礼券图片
		}else{
			NewLoadImage.getInstance().loadImage(data.get("MAIN_PIC").toString(), 0, giftImg, imageHandler);
		}
		giftNameTxt.setText(data.get("ECOUPON_NAME").toString());// 礼券名称
		giftCodeTxt.setText(data.get("ECOUPON_NO").toString());// 礼券号码
		endTimeTxt.setText(data.get("USE_END_DATE").toString());// 结束时间
		// The server's log ID replaces the one set from the intent, so a later delete uses the
		// loaded record's ID.
		deleteBtn.setTag(data.get("SHOP_ECOUPON_LOG_ID").toString());// 礼券log_id
		
		// 设置编码
		giftDescTxt.getSettings().setDefaultTextEncodingName("utf-8");
		// 设置字体大小
		giftDescTxt.getSettings().setDefaultFontSize(14);
		// 设置webview透明
		giftDescTxt.setBackgroundColor(Color.TRANSPARENT);
		// This call comes after the transparent one, so the gray background is the one that shows.
		giftDescTxt.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		// 隐藏滚动条
		giftDescTxt.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 判断是否有数据
		if(data.get("ECOUPON_DESC")!=null&&!data.get("ECOUPON_DESC").toString().equals("")){
			giftDescTxt.loadData("<font color='silver'>" + data.get("ECOUPON_DESC").toString()+ "</font>", "text/html", "utf-8");
		}else{
			giftDescTxt.loadData("<font color='silver'>" + "--"+ "</font>", "text/html", "utf-8");
		}
	}
	
}
