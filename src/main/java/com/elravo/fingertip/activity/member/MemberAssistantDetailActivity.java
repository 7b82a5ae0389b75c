/*
 * Shows one followed commodity with its picture, name, price and last buy time, above a paged list
 * of log messages, and lets the user delete a message or stop following the commodity. onCreate
 * starts a worker thread for the header query, which sends message 1 to mHandler. mHandler fills
 * the header and stores COMMODITY_ID and SHOP_ID as button tags, and the click listeners read
 * those tags. The message list comes from the BaseList query set up at the end of onCreate, and
 * getItemView binds each row. Both deletions call the web service on worker threads, and a removed
 * message returns to mHandler as message 2.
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
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.CommodityDetailActivity;
import com.elravo.fingertip.pic.LoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

// 采购助理详情
public class MemberAssistantDetailActivity extends BaseList{
	private ImageView commodityImg;// 商品图片
	private TextView commodityNameTxt;// 商品名称
	private TextView createTimeTxt;// 创建时间
	private TextView myPriceTxt;// 我的价格
	private TextView updateBtn;
	private Button deleteBtn;
	private TextView buyBtn;
	/**
	 * Header detail from queryCommodityDetail. Only the onCreate worker thread writes it, and
	 * mHandler reads it only while handling message 1.
	 */
	private Map<String, Object> resultMap;

	public Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.member_assistant_detail);
		addShopCartView(this);
		setHeadName("采购助理");
		initHeadView();
		commodityImg = (ImageView)findViewById(R.id.commodityImg);
		commodityNameTxt = (TextView)findViewById(R.id.commodityNameTxt);
		createTimeTxt = (TextView)findViewById(R.id.createTimeTxt);
		myPriceTxt = (TextView)findViewById(R.id.myPriceTxt);
		updateBtn = (TextView)findViewById(R.id.updateBtn);
		deleteBtn = (Button)findViewById(R.id.deleteBtn);
		buyBtn = (TextView)findViewById(R.id.buyBtn);
		
		// The detail query runs off the main thread. resultMap is written here and read in
		// mHandler only after message 1 is sent, so the handler always sees it filled. A null,
		// empty or failed (RESULT not 1) result sends nothing, which leaves the header views blank
		// and the button tags unset.
		new Thread(){
			@Override
			public void run() {
				Map<String, Object> param= new HashMap<String, Object>();
				// The extra arrives as a string and is sent as a long. A missing extra fails on
				// toString and a non-numeric one fails in parseLong, both on the worker thread.
				param.put("COMMODITY_ID", Long.parseLong(getIntent().getStringExtra("COMMODITY_ID")
                        .toString()));
				resultMap = WebserviceUtil.callWSMap("queryCommodityDetail", param, null, getApplicationContext());
				if(resultMap!=null&&!resultMap.isEmpty()&&resultMap.get("RESULT")!=null&&resultMap.get("RESULT").toString().equals("1")){
					Message msg = mHandler.obtainMessage();
					msg.what=1;
					msg.sendToTarget();
				}
			}
		}.start();
		
		buyBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The tag is SHOP_ID, set by message 1, so a tap before the header arrives does
				// nothing. The commodity ID comes from updateBtn's tag, which is set in the same
				// message.
				if(v.getTag()!=null&&!v.getTag().toString().equals("")){
					MobclickAgent.onEvent(MemberAssistantDetailActivity.this, "1001109");
					Intent intent = new Intent(MemberAssistantDetailActivity.this, CommodityDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("commodityId", updateBtn.getTag().toString());
					intent.putExtra("shopId", buyBtn.getTag().toString());
					FingerTipUtil.toStartAcitivty(MemberAssistantDetailActivity.this,intent,true);
				}
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The tag holds COMMODITY_ID as a string, set by message 1; until then a tap does nothing.
				if(v.getTag()!=null){
					showDeleteDialog(Long.parseLong(v.getTag().toString()));
				}
			}
		});
		
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the same commodity detail screen as buyBtn, using the tags from message 1, with its purchase reminder panel open.
				if(buyBtn.getTag()!=null){
					Intent intent = new Intent(MemberAssistantDetailActivity.this, CommodityDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("commodityId", updateBtn.getTag().toString());
					intent.putExtra("shopId", buyBtn.getTag().toString());
					intent.putExtra("activityType", "ass");
					FingerTipUtil.toStartAcitivty(MemberAssistantDetailActivity.this,intent,true);
				}
			}
		});
		
		// 调用动态加载的方法
		setQueryParams("getAssistantLogList",false);
		// Unlike the header query, this one sends COMMODITY_ID as the unparsed string extra, along
		// with TYPE as the string "2".
		params.put("COMMODITY_ID",getIntent().getStringExtra("COMMODITY_ID"));
		params.put("TYPE", "2");
		pageSize = 10;
		isAutoLoadMore = true;
		isAutoCalculationHeight = true;

		startLoadingData();
		MobclickAgent.onEvent(this, "1001108");

    }

    /**
     * The no-argument Handler binds to the thread that builds the activity, so handleMessage runs
     * on the UI thread and may touch views. For message 1 every header key must be present,
     * because each value is read with toString.
     */
    Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				LoadImage.getInstance().addTask(resultMap.get("MAIN_PIC")
						.toString(), commodityImg, 0);
				LoadImage.getInstance().doTask();
				commodityNameTxt.setText(resultMap.get("COMMODITY_NAME").toString());
				myPriceTxt.setText("￥"+resultMap.get("NEW_PRICE").toString());
				updateBtn.setTag(resultMap.get("COMMODITY_ID").toString());
				deleteBtn.setTag(resultMap.get("COMMODITY_ID").toString());
				createTimeTxt.setText(resultMap.get("LAST_BUY_TIME").toString());
				buyBtn.setTag(resultMap.get("SHOP_ID").toString());
			}else if(msg.what==2){
				int id = msg.getData().getInt("ID");
				// remove is called with an int, so it removes the row at that position, not a
				// matching value.
				lisetAdapter.getData().remove(id);
				lisetAdapter.notifyDataSetChanged();
				// The ListView height is recomputed after the removal so it fits the rows that are
				// left.
				FingerTipUtil.setListViewHeightBasedOnChildren(mListView, data);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public View getItemView(final int pos, View view, ViewGroup parent) {

		// A new row is inflated only when no recycled view is passed in. The texts and tag below
		// are set again on every bind.
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.member_assistant_detail_item_layout, null);
		}

		TextView messageContentTxt = (TextView) view.findViewById(R.id.messageContentTxt);
		TextView messageTimeTxt = (TextView) view.findViewById(R.id.messageTimeTxt);
		TextView deleteAssistantBtn = (TextView) view.findViewById(R.id.deleteAssistantBtn);
		
		messageContentTxt.setText(data.get(pos).get("MSG_CONTENT").toString());
		deleteAssistantBtn.setTag(data.get(pos).get("PUB_TASK_LOG_ID").toString());
		
		messageTimeTxt.setText(data.get(pos).get("PUB_TIME").toString());
		
		// A row with UPDATE_COUNT "1" lowers the shared ASSISTANT_CNT once. For example, "3"
		// becomes "2". Writing "0" back into the row stops later rebinds of the same row, such as
		// after scrolling, from lowering it again.
		if(data.get(pos).get("UPDATE_COUNT").toString().equals("1")){
			// 减一
			InfoConf.ASSISTANT_CNT = (Integer.parseInt(InfoConf.ASSISTANT_CNT) - 1)+"";
			// 单独修改某一个的状态
			Map<String,Object> aMap = data.get(pos);
			aMap.put("UPDATE_COUNT", "0");
			data.set(pos, aMap);
		}
		
		// pos is copied into a final local so the delete thread can send it back as the position
		// in message 2.
		final int itemId = pos;
		deleteAssistantBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				new Thread() {
					public void run() {
						Map<String, Object> param = new HashMap<String, Object>();
						// The tag is the row's PUB_TASK_LOG_ID string and is sent to the service
						// unchanged.
						param.put("PUB_TASK_LOG_ID", v.getTag());// 采购助理id
						Map<String, Object> resultMap = WebserviceUtil.callWSMap("deleteMyPubMessage",
								param, null, getApplicationContext());
						// The toast calls below run on this worker thread, so a Looper is prepared
						// first. It is quit before loop() at the end, so the thread ends after the
						// call.
						Looper.prepare();
						if (resultMap.get("RESULT") != null
								&& resultMap.get("RESULT").toString()
										.equals("1")) {
							FingerTipUtil.showToast(MemberAssistantDetailActivity.this, "删除成功");
							// Message 2 is sent only when RESULT is "1". A failed delete shows a
							// toast and leaves the row in the list.
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							Bundle b = new Bundle();
							b.putInt("ID", itemId);
							msg.setData(b);
							msg.sendToTarget();
						} else {
							FingerTipUtil.showToast(MemberAssistantDetailActivity.this, "删除失败");
						}
						Looper.myLooper().quit();
						Looper.loop();
					}
				}.start();
			}
		});
		
		return view;
	}

	/**
	 * Asks for confirmation before the commodity is unfollowed. Only the positive button acts: it
	 * calls setBuyInfo on a worker thread, shows a toast from that thread, and on RESULT "1"
	 * returns to MemberAssistantActivity with CLEAR_TOP. The negative button just closes the
	 * dialog.
	 */
	protected void showDeleteDialog(final Long id) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("采购助理");
		builer.setMessage("确认不再关注此商品？");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(MemberAssistantDetailActivity.this, "1001110");
				new Thread() {
					public void run() {
						Map<String, Object> paraMap = new HashMap<String, Object>();
						paraMap.put("COMMODITY_ID", id);
						// Here TYPE is the integer 2, while the list query sends the string "2".
						paraMap.put("TYPE", 2);
						Map<String, Object> resultMap = WebserviceUtil.callWSMap("setBuyInfo",paraMap, null, getApplicationContext());
						// A Looper is prepared so the toasts below can be shown from this worker
						// thread. It is quit before loop(), so the thread ends.
						Looper.prepare();
						if (resultMap.get("RESULT") != null&& resultMap.get("RESULT").toString().equals("1")) {
							FingerTipUtil.showToast(MemberAssistantDetailActivity.this, "操作成功");
							Intent intent = new Intent(
									MemberAssistantDetailActivity.this,
									MemberAssistantActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FingerTipUtil.toStartAcitivty(
									MemberAssistantDetailActivity.this, intent,
									true);
						} else {
							FingerTipUtil.showToast(MemberAssistantDetailActivity.this, "操作失败!");
						}
						Looper.myLooper().quit();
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
   
}
