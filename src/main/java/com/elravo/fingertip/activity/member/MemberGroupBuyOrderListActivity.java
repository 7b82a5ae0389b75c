/*
 * Lists the member's group-buy orders, which BaseList loads from the MEMBER_GROUP_BUY_ORDER_LIST
 * query into data, one map per row. getItemView fills a new or recycled row with the order ids,
 * time, amount paid, order and payment status, group-buy status and shop name. It also attaches a
 * click listener that opens GroupBuyOrderDetailActivity for that row's order. setItemOnclick is
 * empty, so that per-row listener is the only way to open an order.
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
import com.elravo.fingertip.activity.order.GroupBuyOrderDetailActivity;

//团购单单列表

public class MemberGroupBuyOrderListActivity extends BaseList {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_group_buy_order_list);
		setHeadName("团购订单列表");
		initHeadView();

		// 初始化查询接口
		setQueryParams(InfoConf.MEMBER_GROUP_BUY_ORDER_LIST, false);
		
		// Loading starts only after setQueryParams, so the first request uses the query set just
		// above.
		startLoadingData();

		addShopCartView(this);
	}

	@Override
	public void setItemOnclick(AdapterView<?> parent, View view, int position,long id) {	
	}

	public View getItemView(final int pos, View view, ViewGroup parent) {
		if (view == null) {
			// A recycled view keeps whatever the previous row set, so every field below is written
			// again on each bind.
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.member_group_buy_order_list_item, null);
		}
		TextView orderFormIdTxt = (TextView) view.findViewById(R.id.orderFormId);
		// Calling toString on a missing key throws a NullPointerException, so these fields must be
		// present in every row. PAY_STATE and IS_FINISH are the exception and default to 0 when
		// absent.
		orderFormIdTxt.setText(data.get(pos).get("ORDER_FORM_ID").toString());
		TextView orderId = (TextView) view.findViewById(R.id.orderId);
		orderId.setText(data.get(pos).get("OLD_ORDER_FORM_ID").toString());
		TextView orderTime = (TextView) view.findViewById(R.id.orderTime);
		orderTime.setText(data.get(pos).get("CREATE_TIME").toString());
		TextView payPrice = (TextView) view.findViewById(R.id.payPrice);
		payPrice.setText("￥"+ data.get(pos).get("PAY_MONEY").toString());
		LinearLayout payStateLayout= (LinearLayout) view.findViewById(R.id.payStateLY);
		// The layout starts hidden on every bind, because a recycled view may still be showing it
		// from an ONLINE row.
		payStateLayout.setVisibility(View.GONE);
		String businessCode=data.get(pos).get("BUSINESS_CODE").toString();		
		TextView orderPayState = (TextView) view.findViewById(R.id.payState);
		TextView orderState =(TextView) view.findViewById(R.id.orderState);
		TextView groupBuyState=(TextView) view.findViewById(R.id.groupBuyState);	
		// A STATE value that is not numeric throws NumberFormatException here.
		long state=Long.parseLong(data.get(pos).get("STATE").toString());
		orderState.setText(FingerTipUtil.getOrderStateStr(state));
		long payState;
		payState = data.get(pos).get("PAY_STATE") == null?0L:Long.parseLong(data.get(pos).get("PAY_STATE").toString());		
		long isFinish=data.get(pos).get("IS_FINISH") == null?0L:Long.parseLong(data.get(pos).get("IS_FINISH").toString());
		if(businessCode.equals("ONLINE") || businessCode=="ONLINE"){
			orderPayState.setText(FingerTipUtil.getOrderStateStr(payState));
			payStateLayout.setVisibility(View.VISIBLE);
		}
		// Only IS_FINISH equal to 1 gives "已起团"; any other value, including the default 0 for a
		// missing key, gives "未起团".
		if(isFinish==1){
			groupBuyState.setText("已起团");
			groupBuyState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_in));
		}else{
			groupBuyState.setText("未起团");
			groupBuyState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_abolish));
		}
		if (payState == 1) {
			orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_in));
    	} else {
    		orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_abolish));
    	}
    	// This runs after the ONLINE branch, so this text is what the label shows unless STATE is
    	// 1.
    	orderPayState.setText(FingerTipUtil.getOrderPayStateStr(payState));		
		// STATE 0 gets the in-progress background, 1 gets complete, and anything else gets
		// abolish.
		if(state == 0){			
			orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_in));
		}else if(state == 1 ){			
			orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_complete));
			// STATE 1 wins over the payment state. Example: STATE 1 with PAY_STATE 0 shows "已付款"
			// on the complete background instead of the abolish one.
			orderPayState.setText("已付款");
			orderPayState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_complete));
		}else{			
			orderState.setBackgroundDrawable(getResources().getDrawable(R.drawable.order_state_abolish));
		}
		TextView sName = (TextView) view.findViewById(R.id.supplierName);
		// Joining with "" turns a missing SHOP_NAME into the text "null" instead of throwing.
		sName.setText(data.get(pos).get("SHOP_NAME")+"");
		
		view.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(MemberGroupBuyOrderListActivity.this,GroupBuyOrderDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The id is read back from the tapped view's text rather than from pos. The text
				// is rewritten on every bind, so it always matches the row being shown.
				intent.putExtra("orderFormId", ((TextView)v.findViewById(R.id.orderFormId)).getText().toString());
				FingerTipUtil.toStartAcitivty(MemberGroupBuyOrderListActivity.this, intent, true);
			}
		});
		return view;
	}
}
