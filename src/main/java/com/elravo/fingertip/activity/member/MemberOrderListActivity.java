/*
 * Shows the logged-in member's orders as a list. Fetching and paging come from BaseList, set up by
 * setQueryParams and started by startLoadingData. Each row is built in getItemView from one map in
 * the inherited data list: order ids, time, amount paid, order and payment state, and shop.
 * Tapping a row opens OrderDetailActivity for that order's ORDER_FORM_ID.
 */
package com.elravo.fingertip.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.order.OrderDetailActivity;

public class MemberOrderListActivity extends BaseList {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_order_list);
		this.setHeadName("订单列表");
		this.initHeadView();
		// The query uses the InfoConf.MEMBER_ORDER_LIST endpoint and must be configured before
		// startLoadingData begins fetching.
		this.setQueryParams(InfoConf.MEMBER_ORDER_LIST, false);
		startLoadingData();
		
		addShopCartView(this);
	}
	/**
	 * Left empty because each row view gets its own click listener in getItemView.
	 */
	@Override
	public void setItemOnclick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}
	@Override
	public View getItemView(final int pos, View view, ViewGroup parent) {
		if (view == null) {
			// A recycled row is reused and only inflated when the list passes none, so every field
			// below must be set on every call to clear old values.
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.member_order_list_item, null);
		}
		TextView orderFormIdTxt = (TextView) view.findViewById(R.id.orderFormId);
		orderFormIdTxt.setText(data.get(pos).get("ORDER_FORM_ID").toString());
		
		TextView orderId = (TextView) view.findViewById(R.id.orderId);
		orderId.setText(data.get(pos).get("OLD_ORDER_FORM_ID").toString());
		
		TextView orderTime = (TextView) view.findViewById(R.id.orderTime);
		orderTime.setText(data.get(pos).get("CREATE_TIME").toString());
		
		TextView payPrice = (TextView) view.findViewById(R.id.payPrice);
		// The score part is added only when PAY_SCORE is present and not "0". For example,
		// PAY_MONEY 25 with PAY_SCORE "300" shows "￥25 + 300分", and with "0" it shows "￥25".
		payPrice.setText("￥" + data.get(pos).get("PAY_MONEY").toString() + (data.get(pos).get("PAY_SCORE") == null || data.get(pos).get("PAY_SCORE").equals("0") ? "" : " + " + data.get(pos).get("PAY_SCORE") + "分"));
		
		LinearLayout payStateLayout = (LinearLayout) view.findViewById(R.id.payStateLY);
		// The payment-state row is hidden first, because recycled views may still show it from an
		// earlier ONLINE order.
		payStateLayout.setVisibility(View.GONE);

		String businessCode = data.get(pos).get("BUSINESS_CODE").toString();

		TextView orderPayState = (TextView) view.findViewById(R.id.payState);

		TextView orderState = (TextView) view.findViewById(R.id.orderState);
		
		long state = Long.parseLong(data.get(pos).get("STATE").toString());
		orderState.setText(FingerTipUtil.getOrderStateStr(state));

		long payState;
		// A missing PAY_STATE is treated as 0, so it takes the non-1 branch below.
		if(data.get(pos).get("PAY_STATE") == null) {
			payState = 0;
		}else {
			payState = Long.parseLong(data.get(pos).get("PAY_STATE").toString());
		}

		// Only orders whose BUSINESS_CODE is "ONLINE" show the payment-state row.
		if(businessCode.equals("ONLINE") || (businessCode == "ONLINE")){
			orderPayState.setText(FingerTipUtil.getOrderStateStr(payState));
			payStateLayout.setVisibility(View.VISIBLE);
		}

		if(payState == 1) {
			orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_in));
		}else {
			orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_abolish));
		}
		// The pay-state text is always set here from getOrderPayStateStr, whatever the business
		// code; only the row's visibility depends on ONLINE.
		orderPayState.setText(FingerTipUtil.getOrderPayStateStr(payState));

		// STATE 0 gets the "in" background and 1 the "complete" one; every other value gets
		// "abolish".
		if(state == 0) {
			orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_in));
		}else if(state == 1) {
			orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_complete));
			//如果已交易的支付也为已支付
			orderPayState.setText("已付款");
			orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_complete));
		} else {
			orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_abolish));
		}
		
		TextView sName = (TextView) view.findViewById(R.id.supplierName);
		sName.setText("" + data.get(pos).get("SHOP_NAME"));
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberOrderListActivity.this,OrderDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The order id is read back from the row's orderFormId TextView, so it depends on
				// the text set from ORDER_FORM_ID earlier in this method.
				intent.putExtra("orderFormId", ((TextView)(v.findViewById(R.id.orderFormId))).getText().toString());
				
				FingerTipUtil.toStartAcitivty(MemberOrderListActivity.this, intent, true);
			}
		});
		return view;
	}

}
