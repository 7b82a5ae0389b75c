/*
 * Custom view that loads an ad list from a web service and shows it as a swipeable image strip. It
 * starts hidden. runSearch runs the query on a pool thread, and dataHandler brings the result back
 * to the thread that built the view, where dataLoadEnd sizes the view, shows it and passes the
 * list to an AdShowDetector that fills the flipper. Either call setParam before
 * runSearch(Activity), or pass a ready map to the other overload. The activity given to runSearch
 * is kept in currAc, and dataLoadEnd later hands it to the detector.
 */
package com.elravo.androidfmk.ui.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.elravo.JSONObject;
import com.elravo.androidfmk.thread.ThreadPoolUtils;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告加载显示
 */
public class AdImageShow extends LinearLayout{
	protected String tag = "adImageShow";
	protected LinearLayout circleLayout;
	protected ViewFlipper flipper;
	protected Activity currAc;
	Map<String, Object> param ;
	private AdShowDetector detector;
	/**
	 * Constructor used when the view is inflated from XML; it builds the only flipper and detector
	 * that dataLoadEnd works with.
	 */
	public AdImageShow(Context context,  AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_flipper,this,true);
		flipper = (ViewFlipper) this.findViewById(R.id.flipper);
		detector = new AdShowDetector();
		this.setVisibility(GONE);
		this.flipper.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch events on the flipper go to the flipper's own onTouchEvent until
				// AdShowDetector.init replaces this listener with its gesture handling.
				return flipper.onTouchEvent(event);
			}
		});
	}
	/**
	 * Passes a null attribute set and inflates nothing, so flipper and detector are left unset on
	 * this path.
	 */
	public AdImageShow(Context context) {
		super(context,null);
		
	}
	public static AdImageShow findAdBy(Activity ac) {
		// Looks up the fixed id adShow in the activity's layout; the result is null if that id is
		// not present.
		return (AdImageShow) ac.findViewById(R.id.adShow);
	}
	/**
	 * The handler is bound to the thread that constructs the view, so dataLoadEnd runs there;
	 * exceptions are logged, not rethrown, and msg.what is not read.
	 */
	protected Handler dataHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				dataLoadEnd(msg);
			} catch (Exception e) {
				Log.e(tag,"处理数据异步回调消息时异常",e);
			}
		}
	};
	
	/**
	 * 数据调度后回调事件,将数据赋值至界面
	 * @param endMsg 加载完成后返回的消息
	 */ 
	@SuppressWarnings("unchecked")
	public void dataLoadEnd(Message endMsg){
		Map<String,Object> data = null;
		// A null or empty response leaves data null, which hides the view below.
		if (endMsg.obj != null  && !"".equals(endMsg.obj.toString())) {
			data = JSONObject.toMapFromJsonString(endMsg.obj.toString(), false);
		} 
		//获取查询的数据
		if(data == null || data.get("LIST") == null){
			this.setVisibility(GONE);
			return;
		}
		// WIDTH and HEIGHT are read as Integer, so a value of another type makes the cast throw,
		// which dataHandler logs. A missing or zero value means match parent: WIDTH 0 with HEIGHT
		// 150 gives full width and a height of FingerTipUtil.getPixels(150).
		Integer width = (Integer) data.get("WIDTH");
		Integer height = (Integer)data.get("HEIGHT");
		if(width == null || width == 0){
			if(height == null || height == 0){
				this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
			}else{
				this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, FingerTipUtil.getPixels(this.getResources(), height)));
			}
		}else{
			if(height == null || height == 0){
				this.setLayoutParams(new LayoutParams(FingerTipUtil.getPixels(this.getResources(), width), LayoutParams.MATCH_PARENT));
			}else{
				this.setLayoutParams(new LayoutParams(FingerTipUtil.getPixels(this.getResources(), width), FingerTipUtil.getPixels(this.getResources(), height)));
			}
		}
		List<Map<String,Object>> list = (List<Map<String, Object>>) data.get("LIST");
		this.setVisibility(VISIBLE);
		
		// The dot row is looked up again on every result and passed to the detector, which adds
		// the dots.
		this.circleLayout = (LinearLayout) this.findViewById(R.id.circleLayout);
		// With fewer than two ads there is nothing to swipe between, so the dot background is
		// hidden.
		if(list == null || list.size()<2){
			LinearLayout bgLayout = (LinearLayout) this.findViewById(R.id.circleBackgound);
			bgLayout.setVisibility(GONE);
		}
		// init adds views to the flipper and dot row each time, so a second result adds to the
		// views already there.
		detector.init(currAc, flipper, list,circleLayout);
	}
	
	/**
	 * 设置查询条件
	 * @param shopId
	 * @param adPlaceId
	 * @param targetType
	 * @param targetId
	 */
	public void setParam(Object shopId,Object adPlaceId, Object targetType,Object targetId){
		// Each call builds a fresh map, replacing any earlier parameters.
		param = new HashMap<String, Object>();
		param.put("SHOP_ID", shopId);
		param.put("AD_PLACE_ID", adPlaceId);
		param.put("TARGET_TYPE", targetType);
		param.put("TARGET_ID", targetId);
	}
	
	
	/**
	 * 执行查询
	 */
	public void runSearch(final Activity ac){
		this.currAc = ac;
		// Only AD_PLACE_ID is required; the other keys may hold null.
		if(param == null || param.get("AD_PLACE_ID") == null){
			throw new NullPointerException("param havent been init , call setParam");
		}
		//开始进行查询
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the pool thread. If RESULT is absent or not numeric, Integer.valueOf
				// throws there, no message is sent, and the view keeps its current state.
				String result = WebserviceUtil.callWS(InfoConf.QUERY_AD, param, null, currAc.getApplicationContext());
				String state = JSONObject.getJsonStrByTag(result, "RESULT",false);
				Message msg = new Message();
				msg.what = Integer.valueOf(state);
				msg.obj = result;
				dataHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 执行查询
	 */
	public void runSearch(final Map<String, Object> params,final Activity ac){
		// Unlike the other overload, this one does not check params before querying.
		this.currAc = ac;
		//开始进行查询
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				String result = WebserviceUtil.callWS(InfoConf.QUERY_AD, params, null, currAc.getApplicationContext());
				String state = JSONObject.getJsonStrByTag(result, "RESULT",false);
				Message msg = new Message();
				msg.what = Integer.valueOf(state);
				msg.obj = result;
				dataHandler.sendMessage(msg);
			}
		});
	}
}
