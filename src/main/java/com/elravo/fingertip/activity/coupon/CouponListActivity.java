/*
 * Lists the coupons of one shop and opens CouponDetailActivity for a tapped row. onCreate sets the
 * query and its SHOP_ID, turns on auto-load-more and starts the load. getItemView binds each row
 * from the data list and queues that row's image with LoadImage. The tapped row's id reaches the
 * detail screen through a hidden TextView.
 */
package com.elravo.fingertip.activity.coupon;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.member.MemberActivity;
import com.elravo.fingertip.pic.LoadImage;

public class CouponListActivity extends BaseList {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final TextView activityTitleTxt =(TextView) getHeadView(R.id.titleTxt);
		activityTitleTxt.setSingleLine();
		activityTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
		setHeadName("礼券领取");
		initHeadView();
		setQueryParams(InfoConf.COUPON_LIST, false);
		// SHOP_ID is put after setQueryParams and before loading starts, so the first request
		// already filters by shop. A missing shopId extra sends 0.
		params.put("SHOP_ID", getIntent().getIntExtra("shopId", 0));
		isAutoLoadMore = true;
        startLoadingData() ;
		
		 ImageView imgView =addRightImageView(getResources().getDrawable(
	                R.drawable.member_head_button));
	        imgView.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                CouponListActivity.this.startActivity(new Intent(CouponListActivity.this, MemberActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	            }
	        });
		
	}

	@Override
    public void setItemOnclick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }
	
	@Override
	public View getItemView(int pos, View view, ViewGroup parent) {
		// Rows are recycled: a null view is inflated, and otherwise every field below is
		// overwritten for the new position.
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.coupon_item_layout, null);
		}
		ImageView couponListImg  = (ImageView)view.findViewById(R.id.couponListImg);
		TextView couponId = (TextView)view.findViewById(R.id.couponId);
		// The id is kept in the row's couponId view, so the click listener can read it back from
		// the tapped view.
		couponId.setText(data.get(pos).get("ECOUPON_ID").toString());
		couponListImg.setTag(R.id.img_effects_type, 1);
		couponListImg.setTag(R.id.img_effects_type_value, 10);
		LoadImage.getInstance().addTask(data.get(pos).get("MAIN_PIC").toString(), couponListImg, 1);
		 // Every row queues its image, but only positions 0 to 10 start the queue here.
		 if (pos <= 10) {
	            LoadImage.getInstance().doTask();
	        }
		TextView sName = (TextView)view.findViewById(R.id.supplierName);
		sName.setText(""+data.get(pos).get("SHOP_NAME"));
		Button btn = (Button)view.findViewById(R.id.activityName);
		String activityName = (String) data.get(pos).get("ECOUPON_NAME");
		// A null or empty ECOUPON_NAME hides the button. The else branch makes it visible again,
		// because a recycled row may have been hidden.
		if(activityName==null || "".equals(activityName)){
			btn.setVisibility(View.GONE);
		}else{
			btn.setVisibility(View.VISIBLE);
			btn.setText(activityName);
		}
	    view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CouponListActivity.this, CouponDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The id is passed as a String extra, which CouponDetailActivity parses as a Long.
				intent.putExtra("couponId",((TextView)v.findViewById(R.id.couponId)).getText().toString());
				FingerTipUtil.toStartAcitivty(CouponListActivity.this, intent, true);
			}
	    });
		
		
			return view;
}
}
