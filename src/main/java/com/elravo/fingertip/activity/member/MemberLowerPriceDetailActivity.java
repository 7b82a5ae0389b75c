/*
 * Shows one price-drop notice. A worker thread fetches the commodity for the COMMODITY_ID extra
 * through queryCommodityDetail, then posts message 1 to mHandler, which fills the header and tags
 * the buttons on the main thread. Below that, BaseList pages the "getlowerPriceList" query, four
 * rows at a time. Deleting a row calls deleteMyPubMessage on another thread and posts message 2,
 * which removes the row from the adapter. The delete button confirms first, then calls
 * subLowPriceInfo and goes back to MemberLowerPriceActivity if the call succeeds.
 */
package com.elravo.fingertip.activity.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.CommodityDetailActivity;
import com.elravo.fingertip.pic.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 降价通知详情
 */
public class MemberLowerPriceDetailActivity extends BaseList {
	public Handler handler;
	private ImageView commodityImg;
	private TextView commodityNameTxt;
	private TextView oldPriceTxt;
	private TextView myPriceTxt;
	private Button deleteBtn;
	private TextView updateBtn;
	private TextView buyBtn;
	/**
	 * The fetch thread writes this field and the main thread reads it, but only after message 1
	 * arrives. The resultMap locals in getItemView and showDeleteDialog hide this field.
	 */
	private Map<String, Object> resultMap;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so the view updates below run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Sent only after resultMap was checked to be non-null, non-empty and RESULT 1.
				LoadImage.getInstance().addTask(resultMap.get("MAIN_PIC").toString(), commodityImg, 0);
				LoadImage.getInstance().doTask();
				commodityNameTxt.setText(resultMap.get("COMMODITY_NAME").toString());
				oldPriceTxt.setText("￥"+resultMap.get("NEW_PRICE").toString());
				myPriceTxt.setText("￥"+resultMap.get("EXP_PRICE").toString());
				
				// The buy, update and delete handlers read these tags; until message 1 has
				// arrived they are null and a tap on those buttons does nothing.
				updateBtn.setTag(resultMap.get("COMMODITY_ID").toString());
				deleteBtn.setTag(resultMap.get("COMMODITY_ID").toString());
				buyBtn.setTag(resultMap.get("SHOP_ID").toString());
				
			}else if (msg.what == 2) {
				// ID is the row position captured when the row was bound; for example, deleting
				// the row bound at position 2 removes the third entry.
				int id=msg.getData().getInt("ID");
				lisetAdapter.getData().remove(id);
				lisetAdapter.notifyDataSetChanged();	
				FingerTipUtil.setListViewHeightBasedOnChildren(mListView,data);
			}super.handleMessage(msg);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_lower_detail);
		addShopCartView(this);
		setHeadName("降价通知");
		initHeadView();

		commodityImg= (ImageView) findViewById(R.id.commodityImg);
		commodityNameTxt=(TextView) findViewById(R.id.commodityNameTxt);
		oldPriceTxt= (TextView) findViewById(R.id.oldPriceTxt);
		myPriceTxt= (TextView) findViewById(R.id.myPriceTxt);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		updateBtn=(TextView) findViewById(R.id.updateBtn);
		buyBtn=(TextView) findViewById(R.id.buyBtn);		
		MobclickAgent.onEvent(this, "1001102");
		// 初始化数据
		new Thread() {
			public void run() {
				Map<String, Object> param = new HashMap<String, Object>();
				// The extra is parsed to Long for this call, while the list query below sends the
				// same extra as a string. A missing extra throws on this thread.
				param.put("COMMODITY_ID", Long.parseLong(getIntent().getStringExtra("COMMODITY_ID").toString()));	
				resultMap = WebserviceUtil.callWSMap("queryCommodityDetail",
						param, null, getApplicationContext());
				
				// If the result is anything other than RESULT "1", no message is sent, so the
				// header stays empty and the button tags stay null.
				if (resultMap != null && !resultMap.isEmpty() && resultMap.get("RESULT") != null && resultMap.get("RESULT").toString().equals("1")) {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				} 
			}
		}.start();
		
		buyBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if (v.getTag() != null) {
					MobclickAgent.onEvent(MemberLowerPriceDetailActivity.this, "1001103");
					Intent intent = new Intent(MemberLowerPriceDetailActivity.this,CommodityDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Buy and update open the same commodity detail page; update opens its price-drop panel too.
					intent.putExtra("commodityId", updateBtn.getTag().toString());
					intent.putExtra("shopId", buyBtn.getTag().toString());
					FingerTipUtil.toStartAcitivty(MemberLowerPriceDetailActivity.this, intent, true);
				}
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (v.getTag() != null) {
					// The tag holds COMMODITY_ID as a string, so it is parsed to Long here.
					showDeleteDialog(Long.parseLong(v.getTag().toString()));
				}
			}
		});
		
		updateBtn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// This checks buyBtn's tag instead of its own. Message 1 sets all three tags
				// together, so the check means the same thing.
				if (buyBtn.getTag() != null) {
					Intent intent = new Intent(MemberLowerPriceDetailActivity.this,CommodityDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("commodityId", updateBtn.getTag().toString());
					intent.putExtra("shopId", buyBtn.getTag().toString());
					intent.putExtra("activityType", "lower");
					FingerTipUtil.toStartAcitivty(MemberLowerPriceDetailActivity.this, intent, true);
				}
			}
		});
		
		// 初始化查询接口
		setQueryParams("getlowerPriceList", false);
		// These are added after setQueryParams and before startLoadingData, so the first page
		// request carries them.
		params.put("COMMODITY_ID", getIntent().getStringExtra("COMMODITY_ID"));
		params.put("TYPE", "1");
		pageSize=4;
		isAutoLoadMore = true;
		isAutoCalculationHeight=true;
		startLoadingData();		
	}
	

	@Override
	public View getItemView(final int pos, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.member_lower_detail_item_layout, null);
		}
		TextView messageContentTxt=(TextView) view.findViewById(R.id.messageContentTxt);
		// Builds text such as UPDATE_TIME, then SHOP_NAME, then "价格降为", NEW_PRICE and "元"; any
		// missing field throws on toString.
		String message=data.get(pos).get("UPDATE_TIME").toString()+data.get(pos).get("SHOP_NAME").toString()+"价格降为"+data.get(pos).get("NEW_PRICE").toString()+"元";
		TextView deleteLowerPrice =(TextView) view.findViewById(R.id.deleteLowerPrice);//降价提醒	
		deleteLowerPrice.setTag(data.get(pos).get("PUB_TASK_LOG_ID").toString());
		messageContentTxt.setText(message);	
		// Copied into a final local so the worker thread can send it in message 2.
		final int itemId=pos;
		deleteLowerPrice.setOnClickListener(new View.OnClickListener() {			
			public void onClick(final View vc) {
				new Thread() {
					public void run() {				
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("PUB_TASK_LOG_ID", vc.getTag());					
					Map<String, Object> resultMap = WebserviceUtil.callWSMap("deleteMyPubMessage", param, null, getApplicationContext());
					// prepare gives this worker thread a looper before showToast is called from
					// it.
					Looper.prepare();
					// Only RESULT "1" counts as success and leads to message 2; any other result
					// shows the failure toast and leaves the list as it was.
					if(resultMap.get("RESULT") != null && resultMap.get("RESULT").toString().equals("1")){
						FingerTipUtil.showToast(MemberLowerPriceDetailActivity.this,"删除成功");
						Message msg=mHandler.obtainMessage();
						msg.what=2;
						Bundle b=new Bundle();
						b.putInt("ID", itemId);
						msg.setData(b);
						msg.sendToTarget();	
					}else{
						FingerTipUtil.showToast(MemberLowerPriceDetailActivity.this,"删除失败");
					    }
					// quit is queued before loop, so loop returns at once and the thread ends.
					Looper.myLooper().quit();
					Looper.loop();
				}
				}.start();
			}
		});				
		return view;
	}
	
	protected void showDeleteDialog(final Long id) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("降价通知");
		builer.setMessage("确认不再关注此商品？");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(MemberLowerPriceDetailActivity.this, "1001104");
				new Thread() {
					public void run() {								
						Map<String, Object> paraMap = new HashMap<String, Object>();
						paraMap.put("COMMODITY_ID",id);
						// The unfollow call sends the commodity id as a Long together with TYPE 2.
						paraMap.put("TYPE",2);	
						Map<String, Object> resultMap = WebserviceUtil.callWSMap("subLowPriceInfo", paraMap, null, getApplicationContext());
						Looper.prepare();
						if(resultMap.get("RESULT") != null && resultMap.get("RESULT").toString().equals("1")){
							FingerTipUtil.showToast(MemberLowerPriceDetailActivity.this,"操作成功");    	
							Intent intent = new Intent(MemberLowerPriceDetailActivity.this,MemberLowerPriceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// If the call succeeds, the page returns to the notice list using
							// CLEAR_TOP.
							FingerTipUtil.toStartAcitivty(MemberLowerPriceDetailActivity.this, intent, true);					
						}else{
							FingerTipUtil.showToast(MemberLowerPriceDetailActivity.this,"操作失败!");
						}					
						Looper.myLooper().quit();
						Looper.loop();
					}
				}.start();				
			}
		});
		// This listener does nothing, so the button only closes the dialog, and nothing is sent.
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
}
