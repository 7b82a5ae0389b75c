/*
 * Shows one coupon's details and lets the user claim it or send it on. onCreate reads the coupon
 * id from the launching intent and stores it as a tag on the claim and send buttons. It then wires
 * the header and buttons and asks the base class to load "queryEcouponDetail" for that id.
 * fillView takes the returned map and fills the image, the HTML description and the shop name, or
 * closes the screen when the lookup failed. Claiming makes a web service call on a worker thread
 * and, on success, raises the shared gift counter in InfoConf.
 */
package com.elravo.fingertip.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.CouponDialog;
import com.elravo.fingertip.activity.member.MemberActivity;
import com.elravo.fingertip.pic.NewLoadImage;

import java.util.HashMap;
import java.util.Map;

public class CouponDetailActivity extends AsyncDataActivity implements OnClickListener{
    /**
     * These three views are filled in fillView, so onCreate looks them up before the data load
     * starts.
     */
    private WebView desc;
    private ImageView couponDetailImg;
    private Button supplierBtn;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final TextView activityTitleTxt =(TextView) getHeadView(R.id.titleTxt);
		activityTitleTxt.setSingleLine();
		activityTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
		setHeadName("礼券详情");
		initHeadView();
		// Must be a decimal string, because Long.valueOf below throws on null or non-numeric text.
		// CouponListActivity sets it from the row's ECOUPON_ID.
		String couponId = getIntent().getStringExtra("couponId");
		couponDetailImg = (ImageView)findViewById(R.id.couponDetailImg);
		Button giveBtn = (Button)findViewById(R.id.couponGiveBtn);
		Button sendBtn = (Button)findViewById(R.id.couponSendBtn);
		desc =(WebView)findViewById(R.id.coupon_detail_desc);
		// The id travels on the buttons' tags, so each listener reads it back from the clicked
		// view.
		giveBtn.setTag(couponId);
		sendBtn.setTag(couponId);
		supplierBtn = (Button)findViewById(R.id.supplierName);
		
		giveBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String hidCouponId = v.getTag().toString();
				final HashMap<String, Object> params = new HashMap<String ,Object>();
			    params.put("ECOUPON_ID", Long.valueOf(hidCouponId));
			    // The GET_COUPON call is network work, so it runs off the main thread.
			    new Thread() {
	                public void run() {
	                    Map<String,Object> returnMap =
	                            WebserviceUtil.callWSMap(InfoConf.GET_COUPON, params, null, CouponDetailActivity.this);
	                    Looper.prepare();
	                    if (returnMap.get("RESULT").toString().equals("1")) {
	                        // GIFT_CNT is kept as a decimal string, so it is parsed, incremented
	                        // and written back; for example "3" becomes "4".
	                        InfoConf.GIFT_CNT =  String.valueOf(Integer.parseInt(InfoConf.GIFT_CNT)+1);
	                        FingerTipUtil.showToast(CouponDetailActivity.this, "领取成功,请到会员中心我的礼券查看礼券和使用详情!");
	                    } else {
	                            FingerTipUtil.showToast(CouponDetailActivity.this,
	                                    "操作失败," + returnMap.get("RESULTMSG"));
	                        }
	                    // The toast is posted to the main thread, so the loop is quit before it runs
	                    // and returns at once: the thread ends.
	                    Looper.myLooper().quit();
	                    Looper.loop();
	                }
	            }
	            .start();
			
			}
		});
		
		
		 ImageView imgView =addRightImageView(getResources().getDrawable(
	                R.drawable.member_head_button));
	        imgView.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                // FLAG_ACTIVITY_CLEAR_TOP reuses a MemberActivity already in the task and
	                // closes the activities above it, rather than stacking a new copy.
	                CouponDetailActivity.this.startActivity(new Intent(CouponDetailActivity.this, MemberActivity.class).addFlags(
	                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
	            }
	        });
	        
	        
	       
	       
	       sendBtn.setOnClickListener(new OnClickListener(){
	            @Override
	            public void onClick(View v) {
	                Context context = getApplicationContext();
	                String hidCouponId = v.getTag().toString();
	                Intent intent = new Intent();
	                intent.setClass(context, CouponDialog.class);
	                // Sent as an Integer extra, unlike the String extra this screen receives. An
	                // id above Integer.MAX_VALUE therefore throws here, while claiming accepts it
	                // as a Long.
	                intent.putExtra("couponId", Integer.valueOf(hidCouponId));
	                CouponDetailActivity.this.startActivity(intent);
	            }
	        });
	        Map<String, Object> param = new HashMap<String, Object>();
		 
		 
		 param.put("COUPON_ID", Long.valueOf(couponId));
		 // The base class performs the load; fillView reads RESULT, MAIN_PIC, ECOUPON_DESC and
		 // SHOP_NAME from the map it is given.
		 startDataLoad("queryEcouponDetail", param);

	}
	
	
	
	@Override
    public void fillView(Map<String, Object> data) {
	    // Anything other than RESULT "1", including a null map, goes to the else branch, which
	    // shows a toast and closes the screen.
	    if(data!=null && "1".equals(data.get("RESULT").toString())){
               // An empty MAIN_PIC shows the bundled placeholder instead of starting a download.
               if(FingerTipUtil.getDataAsString(data,"MAIN_PIC").equals("")){//判断图片是否为空
                 couponDetailImg.setImageDrawable(getResources().getDrawable(R.drawable.noimg));
               }
               else{
                NewLoadImage.getInstance().loadImage(FingerTipUtil.getDataAsString(data,"MAIN_PIC"),0,couponDetailImg,imageHandler);
               }
               desc.getSettings().setDefaultTextEncodingName("utf-8");
  		       desc.requestFocus();
  		       desc.getSettings().setBuiltInZoomControls(false);
  		       desc.getSettings().setUseWideViewPort(false);
  		       desc.setBackgroundColor(Color.TRANSPARENT);
		       // This call comes after the transparent one, so the gray background is the one that
		       // remains.
		       desc.setBackgroundColor(getResources().getColor(R.color.gray_bg));
               desc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
               String htmlDesc = (data.get("ECOUPON_DESC")).toString();
               // With a null base URL, relative links in the description have no host to resolve
               // against.
               desc.loadDataWithBaseURL(null, htmlDesc, "text/html", "utf-8", null);
               // String.valueOf turns a missing SHOP_NAME into the text "null".
               supplierBtn.setText(String.valueOf(data.get("SHOP_NAME")));
	    }else{
        		FingerTipUtil.showToast(getApplicationContext(), "没有找到相应的礼券数据!");
        		finish();
	    }
	       
	}

	/**
	 * The interface requires this method, but none of the views set up in onCreate is given this
	 * activity as its listener.
	 */
	@Override
	public void onClick(View v) {
	}
	
	
	
}
