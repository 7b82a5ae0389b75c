/*
 * Fills a ViewFlipper with one ImageView per ad plus a row of dot indicators. Horizontal flings
 * then step to the next or previous ad with slide animations, and a single tap opens the ad's
 * link. init must run before any touch arrives, because it sets the gesture detector, flipper and
 * dot list. Images load asynchronously through NewLoadImage, and the results come back through
 * handler into loadImageEnd. currNum is 1-based and matches the Integer tags on the dots, so
 * changeShowCircle can highlight the dot for the shown ad.
 */
package com.elravo.androidfmk.ui.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elravo.JSONException;
import com.elravo.JSONObject;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.NewLoadImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告展示,根据imageView设置实际大小
 */
public class AdShowDetector implements GestureDetector.OnGestureListener{
	protected Activity currAc;
	protected ViewFlipper flipper;
	protected LinearLayout circleLayout;
	List<TextView> circleList;
	private GestureDetector detector;
	/**
	 * The ad view currently shown; onSingleTapUp reads its link data from the tag.
	 */
	private View curView;
	protected int size ;
	private int currNum;
	/**
	 * Bound to the constructing thread's looper; it receives the image load results requested in
	 * addImageView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadImageEnd(msg);
		}
	};
	/**
	 * 初始化,需要将所有广告图片放置到flipper
	 * @param ac 调用acticity
	 * @param view 广告载体组件
	 * @param picList 放置的广告图片列表
	 * @param circleLayout 圆点放置的layout组件
	 */
	public void init(Activity ac , ViewFlipper view , List<Map<String, Object>> picList,LinearLayout circleLayout ){
		currAc = ac;
		flipper = view;
		// picList must not be null; its size decides in onFling whether swiping is enabled.
		size = picList.size();
		detector =  new GestureDetector(this);
		this.circleLayout = circleLayout;
		currNum = 1;
		View temp;
		TextView tempCircleView;
		TextView splteView;
		JSONObject json;
		int i = 0;
		circleList = new ArrayList<TextView>();
		for(Map<String, Object> tempMap : picList){
			// Each image view carries its ad's link fields as a JSONObject tag, which
			// onSingleTapUp reads back.
			temp = addImageView((String) tempMap.get("IMG_URL"), ac);
			json = new JSONObject();
			json.put("LINK_URL", (String)tempMap.get("LINK_URL"));
			json.put("LINK_TYPE", (Integer)tempMap.get("LINK_TYPE"));
			json.put("LINK_PARAM", (String)tempMap.get("LINK_PARAM"));
			temp.setTag(json);
			tempCircleView = (TextView) LayoutInflater.from(ac).inflate(R.layout.circle_view, null);
			splteView = new TextView(ac);
			// The first ad becomes curView and gets the highlighted dot. Because i is incremented
			// here, the dot tags run 1, 2, 3, matching currNum.
			if (i++ == 0)
			{
				curView = temp;
				tempCircleView.setBackgroundResource(R.layout.shape);			
			}
			else
			{
				tempCircleView.setBackgroundResource(R.layout.shapegray);
			}
			tempCircleView.setTag(Integer.valueOf(i));
			circleList.add(tempCircleView);
			// Each dot is 8 by 8 units through getPixels and is followed by a 5-unit blank
			// TextView as a spacer.
			circleLayout.addView(tempCircleView,FingerTipUtil.getPixels(currAc.getResources(), 8), FingerTipUtil.getPixels(currAc.getResources(), 8));
			circleLayout.addView(splteView,FingerTipUtil.getPixels(currAc.getResources(), 5), FingerTipUtil.getPixels(currAc.getResources(), 5));
			flipper.addView(temp);
		}
		
		// Being long-clickable makes the flipper's own onTouchEvent take the down event even
		// though onDown returns false, so later move and up events still reach the gesture
		// detector.
		flipper.setLongClickable(true);
		// Replaces the pass-through listener that AdImageShow set, so touches now go to the
		// gesture detector.
		flipper.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
	}
	
	private View addImageView(String url ,Activity ac ){
		ImageView iv = new ImageView(ac);
		// FIT_XY stretches the bitmap to fill the flipper regardless of aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		//加载显示图片
		NewLoadImage.getInstance().loadImage(url, 0, iv,handler);
		return iv;
	}
	
	public boolean onTouchEvent(MotionEvent event){
		return detector.onTouchEvent(event);
	}
	
	
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
			float arg3) {
		boolean ret = false;
		// With fewer than two ads, flings are ignored and not consumed.
		if(size < 2){
			return ret;
		}
		// Only horizontal travel of more than 120 pixels counts, and velocity is not used. For
		// example, a start x of 400 and an end x of 250 gives 150, so the flipper shows the next
		// ad.
		if (e1.getX() - e2.getX() > 120) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(currAc,
					R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(currAc,
					R.anim.push_left_out));
			flipper.showNext();
			curView = flipper.getCurrentView();
			// Wraps in step with the flipper: with three ads, currNum goes 3 to 1.
			currNum = (currNum==circleList.size())? 1:currNum+1;
			changeShowCircle();
			ret = true;
		} else if (e1.getX() - e2.getX() < -120) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(currAc,
					R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(currAc,
					R.anim.push_right_out));
			flipper.showPrevious();
			curView = flipper.getCurrentView();
			// Backward wrap: with three ads, currNum goes 1 to 3.
			currNum = (currNum==1)? circleList.size():currNum-1;
			changeShowCircle();
			ret = true;
		}
		return ret;
	}

	private void changeShowCircle(){
		for (TextView tempCircleView : circleList)
		{
			// The dot tag is an Integer, and currNum is boxed to Integer, so equals compares the
			// values.
			if (tempCircleView.getTag().equals(currNum))
			{
				tempCircleView.setBackgroundResource(R.layout.shape);
			}
			else
			{
				tempCircleView.setBackgroundResource(R.layout.shapegray);
			}
		}
	}
	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
			try {
				JSONObject jsonObject = (JSONObject)curView.getTag();
				Intent intent = null;
				int i = jsonObject.getInt("LINK_TYPE") ;
				// LINK_TYPE 2 treats LINK_URL as an activity class name. LINK_PARAM such as
				// a=1&b=2 becomes the string extras a=1 and b=2; a piece with no '=' is skipped by
				// the inner catch.
				if(i== 2){
					if(jsonObject.getString("LINK_URL")== null || jsonObject.getString("LINK_URL").equals("")){
						return true;
					}
					intent = new Intent(currAc, Class.forName(jsonObject.getString("LINK_URL")));
					String params = jsonObject.getString("LINK_PARAM");
					if(params !=null && !params.equals("")){
						String[] parArray = params.split("&");
						for(String paramStr : parArray){
							try {
								intent.putExtra(paramStr.split("=")[0], paramStr.split("=")[1]);
							} catch (Exception e) {
								//ignore
							}
						}
					}
					currAc.startActivity(intent);
				}else if(i == 1){
					Uri uri = Uri.parse(jsonObject.getString("LINK_URL"));
					
					Intent it= new Intent(Intent.ACTION_VIEW ,uri );
					currAc.startActivity(it);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				// When the class name cannot be found, the toast shows the tag's JSON text.
				Toast toast = Toast.makeText(currAc, curView.getTag()+"", Toast.LENGTH_SHORT);
				toast.show();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				//ignore other exception
			}
		// The tap is always reported as handled, even when nothing was launched.
		return true;
	}
	
	/**
	 * 图片加载完毕回调事件
	 * @param endMsg
	 */
	private void loadImageEnd(Message endMsg) {
		try {
			// Only messages whose what is 4 are handled. The target ImageView is found in
			// NewLoadImage's taskMap by the bundle's key.
			if (endMsg.what == 4) {
				Bitmap pic = (Bitmap) endMsg.obj;
				ImageView picView = (ImageView) NewLoadImage.getInstance().taskMap.get(endMsg.getData().getString("key"));
				picView.setImageBitmap(pic);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//json连接地址标记
	
	enum paramType{linkUrl,linkType,linkParam};
	
	/**
	 * Maps each paramType constant to 1, 2 or 3 once, when the class loads.
	 */
	static Map<paramType,Integer> enumMap = new HashMap<paramType, Integer>();
	static {
		enumMap.put(paramType.linkUrl, 1);
		enumMap.put(paramType.linkType, 2);
		enumMap.put(paramType.linkParam, 3);
	}
}
