/*
 * Lists the member's e-coupons through BaseList, which loads viewMyEcouponList into data and calls
 * getItemView for each row. getItemView fills each row's picture, name, end date, kind, number and
 * shop, and stores SHOP_ECOUPON_LOG_ID as the name view's tag. setItemOnclick reads that tag from
 * the tapped row and opens MemberGiftDetialActivity with it. That tag is what links a row to its
 * detail screen.
 */
package com.elravo.fingertip.activity.member;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.LoadImage;

/**
 *  我的礼券
 */
public class MemberGiftActivity extends BaseList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_gift_list);
		// The screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		TextView activityTitleTxt = (TextView) findViewById(R.id.titleTxt);
		activityTitleTxt.setSingleLine();
		activityTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
		
		Button backBtn = (Button)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 调用动态加载的方法
		setQueryParams("viewMyEcouponList",false);
		// Only automatic loading of more rows is switched on here. No query params or page size
		// are set.
		isAutoLoadMore = true;

		startLoadingData();
	}

	@Override
	public View getItemView(int pos, View view, ViewGroup parent) {

		if (view == null) {
			// Views are recycled, so every field below is set from the current row; the ones a
			// guard may skip are first put back to the layout's text.
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.member_gift_item_layout, null);
		}
		ImageView giftImg = (ImageView) view.findViewById(R.id.giftImg);
		TextView giftNameTxt = (TextView) view.findViewById(R.id.giftNameTxt);
		TextView giftUseTimeTxt = (TextView) view.findViewById(R.id.giftUseTimeTxt);
		TextView giftTypeTxt = (TextView) view.findViewById(R.id.giftTypeTxt);
		TextView giftNumberTxt = (TextView) view.findViewById(R.id.giftNumberTxt);
		TextView shopNameTxt = (TextView) view.findViewById(R.id.shopNameTxt);
		TextView giftNumTitleTxt = (TextView) view.findViewById(R.id.giftNumTitleTxt);

		// MAIN_PIC, ECOUPON_NAME, SHOP_ECOUPON_LOG_ID and USE_END_DATE are read without null
		// checks, so each row must carry them or the bind fails on toString. A load task is queued
		// and started on every bind.
		LoadImage.getInstance().addTask(data.get(pos).get("MAIN_PIC").toString(), giftImg, 1);
		LoadImage.getInstance().doTask();
		
		giftNameTxt.setText(data.get(pos).get("ECOUPON_NAME").toString());
		// This tag is the detail key that setItemOnclick reads back.
		giftNameTxt.setTag(data.get(pos).get("SHOP_ECOUPON_LOG_ID").toString());
		giftUseTimeTxt.setText(data.get(pos).get("USE_END_DATE").toString());
		
		giftTypeTxt.setText("");
		giftNumTitleTxt.setText("礼券号码：");
		giftNumberTxt.setText("");
		shopNameTxt.setText("");
		// A missing or empty TYPE leaves the type label empty. A non-numeric TYPE throws
		// NumberFormatException. Types 1 and 3 show ECOUPON_NO. Type 2 shows GIVE_PHONE under a
		// changed label. Other values show no type.
		if(data.get(pos).get("TYPE")!=null&&!data.get(pos).get("TYPE").toString().equals("")){
			int type = Integer.parseInt(data.get(pos).get("TYPE").toString());
			switch (type) {
			case 1:
				giftTypeTxt.setText("领取");
				// An empty ECOUPON_NO leaves the number blank, because it was cleared above.
				if(data.get(pos).get("ECOUPON_NO")!=null&&!data.get(pos).get("ECOUPON_NO").toString().equals("")){
					giftNumberTxt.setText(data.get(pos).get("ECOUPON_NO").toString());
				}
				break;

			case 2:
				giftTypeTxt.setText("赠送");
				giftNumTitleTxt.setText("赠送号码：");
				if(data.get(pos).get("GIVE_PHONE")!=null&&!data.get(pos).get("GIVE_PHONE").toString().equals("")){
					giftNumberTxt.setText(data.get(pos).get("GIVE_PHONE").toString());
				}
				break;
			case 3:
				giftTypeTxt.setText("激活");
				if(data.get(pos).get("ECOUPON_NO")!=null&&!data.get(pos).get("ECOUPON_NO").toString().equals("")){
					giftNumberTxt.setText(data.get(pos).get("ECOUPON_NO").toString());
				}
				break;
			default:
				break;
			}
		}
		
		// SHOP_NAME is optional. When it is missing or empty, the blank text set above stays.
		if(data.get(pos).get("SHOP_NAME")!=null&&!data.get(pos).get("SHOP_NAME").toString().equals("")){
			shopNameTxt.setText(data.get(pos).get("SHOP_NAME").toString());
		}

		return view;
	}
	
	// 点击详情
	@Override
	public void setItemOnclick(AdapterView<?> parent, View view, int position, long id){
    	// view is the tapped row's root, so this finds that row's own name view and the tag
    	// getItemView gave it.
    	TextView giftNameTxt = (TextView) view.findViewById(R.id.giftNameTxt);
    	System.out.println(giftNameTxt.getTag().toString());
    	// CLEAR_TOP reuses a detail screen already on the back stack, and the extra carries the
    	// coupon's log ID.
    	Intent intent = new Intent(this,MemberGiftDetialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SHOP_ECOUPON_LOG_ID",giftNameTxt.getTag().toString());
        startActivity(intent);
    }

}
