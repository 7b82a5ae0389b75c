/*
 * Shows the details of one activity whose ACTIVITY_ID comes in as a string intent extra. onCreate
 * starts the asynchronous "queryActivityDetail" load, and AsyncDataActivity later passes the
 * result map to fillView. fillView fills the shop name, picture, HTML description and click count.
 * It also keeps the map in detailInfo so the join button can open ACTIVITY_URL in another app. A
 * header icon opens the member screen.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.member.MemberActivity;
import com.elravo.fingertip.pic.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ShopAcDetailActivity extends AsyncDataActivity{
	/**
	 * Displays CLICK_COUNT from the loaded detail.
	 */
	private TextView  partInNum;

	/**
	 * Join button; hidden when the activity has no ACTIVITY_URL, otherwise it opens that URL.
	 */
	private Button partIn;
	//供应商名称
	private Button supplierBtn;
	
	private WebView desc;
	
	/**
	 * Set only in fillView, so goToAcUrl can read ACTIVITY_URL only after the data has arrived.
	 */
	private Map<String, Object> detailInfo;
	//专场图片
	private ImageView acImg;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_ac_detail);
		
		//设置方向
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setHeadName("活动详情");
		//初始化头部控件
		this.initHeadView();
		
		//初始化控件
		this.desc                       = (WebView)this.findViewById(R.id.ac_detail_desc);
		this.partIn                     = (Button)this.findViewById(R.id.partInBtn);
		this.partInNum                  = (TextView)this.findViewById(R.id.partNum);
		this.supplierBtn                = (Button)this.findViewById(R.id.supplierName);
		this.acImg                      = (ImageView)this.findViewById(R.id.acImg);
		
		Map<String, Object> params=new HashMap<String, Object>();
		// ACTIVITY_ID must be numeric text: Long.valueOf throws if the extra is missing or not a
		// number.
		params.put("ACTIVITY_ID", Long.valueOf(this.getIntent().getStringExtra("ACTIVITY_ID")));
		
		this.startDataLoad("queryActivityDetail", params);
		
		ImageView imgView = this.addRightImageView(this.getResources().getDrawable(R.drawable.member_head_button));
		imgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 startActivity(new Intent(ShopAcDetailActivity.this, MemberActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
	}

	@Override
	public void fillView(Map<String, Object> data)
	{	
		detailInfo = data;
		// String.valueOf turns a missing SHOP_NAME into the text "null" rather than throwing.
		supplierBtn.setText(String.valueOf(data.get("SHOP_NAME")));
        
        // The picture is queued and its load starts at once, since there is only one image on this
        // screen.
        LoadImage.getInstance().addTask(detailInfo.get("MAIN_PIC").toString(), acImg, 1);
        LoadImage.getInstance().doTask();
		desc.getSettings().setDefaultTextEncodingName("utf-8");
		desc.requestFocus();
		desc.setPadding(0, 5, 0, 5);
		desc.getSettings().setBuiltInZoomControls(false);
		desc.getSettings().setUseWideViewPort(false);
		desc.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		// This call comes after the transparent one, so the gray_bg color is the one the page
		// keeps.
		desc.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		desc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
		// ACTIVITY_DESC is rendered as UTF-8 HTML with no base URL, so relative links in the
		// markup have nothing to resolve against.
		desc.loadDataWithBaseURL(null, detailInfo.get("ACTIVITY_DESC").toString(), "text/html", "utf-8", null);
		// The listener is attached before the URL check; when the URL is missing the button is
		// hidden, so it cannot be tapped.
		partIn.setOnClickListener(new goToAcUrl());
		
		partInNum.setText(detailInfo.get("CLICK_COUNT").toString());
		// Button is hidden when ACTIVITY_URL is missing or the empty string.
		if (detailInfo.get("ACTIVITY_URL") == null || "".equals(detailInfo.get("ACTIVITY_URL"))) {
			partIn.setVisibility(View.GONE);
		}
	}
	 /**
	  * Opens ACTIVITY_URL with ACTION_VIEW, so the system picks the app, usually a browser, after
	  * the analytics event is logged.
	  */
	 class goToAcUrl implements OnClickListener      
	 {    
         @Override    
  
         public void onClick(View v)    
         {    
        	MobclickAgent.onEvent(ShopAcDetailActivity.this, "10301");
         Uri uri = Uri.parse(detailInfo.get("ACTIVITY_URL").toString());     
         Intent it = new Intent(Intent.ACTION_VIEW, uri);     
         startActivity(it);    
             
         }    
  
     } 

}
