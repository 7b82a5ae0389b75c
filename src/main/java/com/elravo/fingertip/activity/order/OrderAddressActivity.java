/*
 * Lets the user choose a saved delivery address or add a new one, then hands the chosen address id
 * back to an order-settle screen. loadView reads shopId and type from the launching Intent and
 * starts the "queryAddress" load. fillView then rebuilds one row per address, each with a select
 * handler and a delete handler. Selecting a row or saving a new address both open
 * GroupBuyOrderSettleActivity when type is "groupBuy" and OrderSettleActivity otherwise, passing
 * addressId and shopId, and then finish this screen.
 */
package com.elravo.fingertip.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.JSONArray;
import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.dialog.ConfirmDialog;
import com.elravo.fingertip.dialog.IHintDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAddressActivity extends AsyncDataActivity{
	
	private LinearLayout addAddressLayout;
	private LinearLayout addressContent;
	private EditText recieverName;
	private EditText tel;
	private EditText address;
	/**
	 * Parsed from the "shopId" String extra in loadView and sent back as a string with every
	 * result and delete request.
	 */
	private Long shopId;
	/**
	 * Normalised to "" in loadView; only the exact value "groupBuy" routes results to the
	 * group-buy settle screen.
	 */
	private String type; 
	/**
	 * Holds the most recent delete confirmation so that its OK handler can dismiss it after
	 * starting the delete.
	 */
	public ConfirmDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView();
	}
	
	@SuppressWarnings("unchecked")
	public void loadView() {
		setContentView(R.layout.order_address);
		setHeadName("选择送货地址");
		initHeadView();
		addressContent = (LinearLayout)findViewById(R.id.addressContent);
		recieverName = (EditText)findViewById(R.id.recieverName);
		tel = (EditText)findViewById(R.id.tel);
		address = (EditText)findViewById(R.id.address);
		addAddressLayout = (LinearLayout)findViewById(R.id.addAddressLayout);
		Intent intent = this.getIntent();
		// Precondition: the launching Intent must carry a numeric "shopId" string, or Long.valueOf
		// throws NumberFormatException and the screen fails to open.
		shopId = Long.valueOf(intent.getStringExtra("shopId"));
		type = intent.getStringExtra("type");
		type=type==null?"":type;
		// The address query is started with an empty parameter map; this screen adds no filter of
		// its own.
		Map param = new HashMap();
		startDataLoad("queryAddress",param);
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void fillView(final Map<String, Object> data) {
		// A missing DATALIST is passed to the parser as an empty string rather than null.
		final List<Map<String, Object>> addresss = JSONArray.toListMapFromJson(((data.get("DATALIST")==null?"":data.get("DATALIST").toString())),false);
		// Clearing first means a repeated fillView replaces the rows rather than appending to
		// them.
		addressContent.removeAllViews();
		// Each map is final so that the listeners created for this row capture this row's address,
		// not the last one in the list.
		for(final Map<String, Object> map : addresss){
			View itemView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.order_address_item,null);
			((TextView)itemView.findViewById(R.id.reciverName)).setText(map.get("RECEIVER_NAME").toString());
			((TextView)itemView.findViewById(R.id.tel)).setText(map.get("RECEIVER_TEL").toString());
			((TextView)itemView.findViewById(R.id.addr)).setText(map.get("ADDR").toString());
			
			((LinearLayout)itemView.findViewById(R.id.gotoShopp)).setOnClickListener(new View.OnClickListener() {  
			    public void onClick(View v) {  
			    	MobclickAgent.onEvent(OrderAddressActivity.this, "10106" );
			    	Intent intent;
			    	if("groupBuy".equals(type)){
			    		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing settle-screen instance in
			    		// the back stack and clears the activities above it.
			    		intent= new Intent(OrderAddressActivity.this,GroupBuyOrderSettleActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	}else{
			    		intent= new Intent(OrderAddressActivity.this,OrderSettleActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	}
		        	// DELIVERY_ADDR_ID must be present in every address row, or toString throws
		        	// when the row is tapped.
		        	intent.putExtra("addressId",map.get("DELIVERY_ADDR_ID").toString());
		        	intent.putExtra("shopId", shopId.toString());
		        	startActivity(intent);
		        	// Finishing here keeps Back from returning to the address list after a choice.
		        	finish();
			    }
			});
			
			itemView.findViewById(R.id.delAddrBtn).setOnClickListener(new View.OnClickListener() {  
			    public void onClick(View v) {  
			    	// A new dialog is built for each tap, and the dialog field is overwritten each
			    	// time.
			    	dialog = new ConfirmDialog(OrderAddressActivity.this);
					dialog.showDialog("确认删除此地址薄?", new IHintDialog() {
						public void showWindowDetail(Window window) {
							((TextView)window.findViewById(R.id.dialog_title)).setText("确认删除此地址薄?");
							Button btnOk = (Button)window.findViewById(R.id.dialog_ok);
							btnOk.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Map param = new HashMap();
							    	// The delete request sends the row's address id together with
							    	// the shop id, both as strings.
							    	param.put("addressId", map.get("DELIVERY_ADDR_ID").toString());
							    	param.put("shopId", shopId.toString());
							    	startDataLoad("delAddress",param);
									dialog.dismissDialog();
								}
							});
						}
					});
			    	dialog.BindingCloseBtnCancel();
			    }  
			}); 
			
			addressContent.addView(itemView);
		}
		
		((Button)findViewById(R.id.subBtn)).setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {  
		        // The same button both opens and closes the add-address form.
		        if (addAddressLayout.getVisibility() == View.GONE){
		        	addAddressLayout.setVisibility(View.VISIBLE);
		        }else{
		        	addAddressLayout.setVisibility(View.GONE);
		        }
		    }  
		});  
		
		((Button)findViewById(R.id.addBtn)).setOnClickListener(new View.OnClickListener() {  
		    public void onClick(View v) {  
		        // Checks run in the order name, phone, address. The first empty field gets a toast
		        // and nothing is sent, and no format check is made beyond emptiness.
		        if(recieverName.getText() == null || "".equals(recieverName.getText().toString())){
		        	FingerTipUtil.showToast(getApplicationContext(),"请正确输入收货人姓名");
		        }else if(tel.getText() == null || "".equals(tel.getText().toString())){
		        	FingerTipUtil.showToast(getApplicationContext(),"请正确输入联系电话");
		        }else if(address.getText() == null || "".equals(address.getText().toString())){
		        	FingerTipUtil.showToast(getApplicationContext(),"请正确输入收货地址");
		        }else{
		        	// The saveAddress web-service call runs on a new thread instead of the UI
		        	// thread.
		        	new Thread(){
						public void run() {
				        	//添加收货地址。
				    		HashMap<String, Object> params = new HashMap<String, Object>();
				    		params.put("RECEIVER_NAME", recieverName.getText().toString());    
				    		params.put("RECEIVER_TEL", tel.getText().toString());
				    		params.put("ADDR", address.getText().toString());
				    		Map resultMap = WebserviceUtil.callWSMap("saveAddress",params,FingerTipUtil.getPer(getApplicationContext()),getApplicationContext());
				    		// Prepares a Looper on this worker thread before toasts are shown from
				    		// it; loop() at the end then keeps this thread processing its queue.
				    		Looper.prepare();
				    		// Only a RESULT of "1" counts as success; any other value shows the
				    		// failure toast and stays on this screen.
				    		if(resultMap.get("RESULT").toString().equals("1")){
				    			MobclickAgent.onEvent(OrderAddressActivity.this, "10107" );
				    			FingerTipUtil.showToast(getApplicationContext(),"送货信息保存成功");
				    			Intent intent;
				    			if("groupBuy".equals(type)){
				    				intent= new Intent(OrderAddressActivity.this,GroupBuyOrderSettleActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    	}else{
						    		intent= new Intent(OrderAddressActivity.this,OrderSettleActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    	}	
				        		// The id of the newly saved address, taken from the response,
				        		// becomes the selected address, just as a tapped row's id does.
				        		intent.putExtra("addressId",resultMap.get("DELIVERY_ADDR_ID").toString());
				        		intent.putExtra("shopId", shopId.toString());
				        		startActivity(intent);
				        		finish();
				    		}else{
				    			FingerTipUtil.showToast(getApplicationContext(),"送货信息保存失败");
				    		}
				    		Looper.loop();
						}
					}.start();
		        }
		    }  
		});
	}
}
