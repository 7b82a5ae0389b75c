/*
 * Reads the commodity JSON passed in the launching intent and groups the distinct specification
 * values of its sub-commodities under each specification name. It builds one block of tappable
 * value labels per name, and starts a new horizontal line when the measured label widths pass the
 * screen width. Tapping a label records its value at that specification's index and moves the
 * highlight, so each specification has at most one highlighted label. Confirm joins the choices in
 * specification order and opens the commodity detail screen, then finishes. selectArray and
 * selectViewList are sized inside initSubCommodity, so it must run before any tap or confirm.
 */
package com.elravo.fingertip.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elravo.JSONObject;
import com.elravo.androidfmk.ui.BaseActivity;
import com.elravo.androidfmk.ui.control.CbImageShow;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommoditySpecActivity extends BaseActivity {

	/**规格列表布局*/
	private LinearLayout specList;
	/**规格名称与规格值的Map容器*/
	private LinkedHashMap<String, Set<String>> specSet = new LinkedHashMap<String,Set<String>>();
	/**名称数组*/
	private List<String> nameArray = new ArrayList<String>();
	/**选中的规格值数组*/
	private String[] selectArray = new String[0];
	/**选中的显示组件数组*/
	private View[] selectViewList = new View[0];
	/**图片控件*/
	private CbImageShow imageShow;
	
	/**商品Map*/
	private Map<String,Object> commodityInfo;
	
	private Button btnSure;
	
	private WebView webView;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_spec);
		String detailInfo = getIntent().getStringExtra("commodityinfo");
		if (detailInfo != null) {
			try {
				commodityInfo = JSONObject.toMapFromJsonString(detailInfo, true);
			}
			catch (Exception ex) {
				 
			}
		}
		specList = (LinearLayout)findViewById(R.id.specList);
		// Needs commodityInfo and specList assigned first, because it reads the sub-commodity list
		// and adds rows to specList.
		initSubCommodity();
		
        imageShow = (CbImageShow) findViewById(R.id.imageShow);
		if (commodityInfo.get("PIC_LIST") != null && ((List<String>) commodityInfo.get("PIC_LIST")).size() > 0) {
			List<String> normallList = (List<String>) commodityInfo.get("PIC_LIST");
			List<String> bigList = (List<String>) commodityInfo.get("BIGPIC_LIST");
			// Falls back to the normal list when the big list is missing or of a different length,
			// so bigList.get(i) always finds a matching index.
			if (bigList == null || normallList.size() != bigList.size()) {
				bigList = (List<String>) commodityInfo.get("PIC_LIST");
			}
			int i = 0;
			for (String url : normallList) {
				if (url != null) {
					imageShow.addImageUrl(url, bigList.get(i));
				}
				// Advanced even for null URLs, so i stays equal to the position in both lists.
				i++;
			}

	        imageShow.startShow(this, true, 200, 200);
		}
		
		 btnSure = (Button) findViewById(R.id.confirmBtn); 
		 btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String selectV = "";
				// Example: choices "Red" and "XL" build " Red XL", and substring(1) drops the
				// leading space to give "Red XL". Any unchosen slot shows a toast and stops.
				for (int i = 0; i < selectArray.length; i++) {
					if (selectArray[i] == null) {
						FingerTipUtil.showToast(CommoditySpecActivity.this, "请选择商品");
						return;
					}
					selectV += " " + selectArray[i];
				}
				// With no specifications the arrays are empty, selectV stays empty and the button
				// does nothing.
				if (selectV.length() > 0) {
					selectV = selectV.substring(1);
					Intent intent = new Intent(CommoditySpecActivity.this, CommodityDetailActivity.class);
					intent.putExtra("specInfo", selectV);
					intent.putExtra("shopId", commodityInfo.get("SHOP_ID").toString());
					intent.putExtra("commodityId", commodityInfo.get("COMMODITY_ID").toString());
					startActivity(intent);
					 finish();
				}
			}
			 
		 });
		 setHeadName("规格选择");
		 initHeadView();
	 }
	
	 /**
	  * 处理子商品的规格选择,过来商品,并且获取全部规格
	  */
	 private void initSubCommodity() {
		 
        
		 List<Map<String, Object>> subCommodityList = (List<Map<String, Object>>) commodityInfo.get("SUB_COMMODITY_LIST");
		 
		 String[] nameList = null;
		 if (subCommodityList != null && subCommodityList.size() > 0) {
			 // Specification names come only from the first sub-commodity; every later one is
			 // checked against this count.
			 String specName = (String)subCommodityList.get(0).get("SPECNAME");
			 if (specName != null) {
				 nameList = specName.split(",");
				 for(String name : nameList) {
					 specSet.put(name,new LinkedHashSet<String>());
					 nameArray.add(name);
				 }				 
				 
				 for (Map<String, Object> subCommodity : subCommodityList) {
					 String specValue = (String)subCommodity.get("SPECVALUE");
					 String[] valueList = specValue.split(",");
					 // Example: with names "颜色,尺码", a sub-commodity whose SPECVALUE is just "红"
					 // has 1 value against 2 names, so it is logged and contributes nothing.
					 if (specSet.keySet().size() != valueList.length) {
						 Log.v("CommoditySpecActivity", "子商品规格信息不正确,跳过此子商品;ID:" + subCommodity.get("COMMODITY_ID"));
						 continue;
					 }
					 for (int i = 0; i < valueList.length; i++) {
						 String v = valueList[i];
						 specSet.get(nameArray.get(i)).add(v);
					 }
				 }
				 
			 }
		 }
		 // Both arrays get one slot per specification name, matching the specIndex tagged on each
		 // label.
		 selectArray = new String[nameArray.size()];
		 selectViewList = new View[nameArray.size()];
		 // i counts value labels across all specifications and offsets view ids; specIndex is the
		 // specification position stored on each label.
		 int i = 0;
		 int specIndex = -1;
		 // Usable row width is the screen width minus 30 units converted by getPixels.
		 int maxWidth = FingerTipUtil.getScreeWidth()-FingerTipUtil.getPixels(getResources(), 30);
		 for (Map.Entry<String, Set<String>> vSet : specSet.entrySet()) {
			 specIndex++;
			 String key = vSet.getKey();
			 View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.commodity_spec_item, null);
			 TextView tvName = (TextView)view.findViewById(R.id.tvSpecName);
			 if (tvName != null) {
				 tvName.setText(key);
			 }
			 view.setId(R.id.unique_id + i);
			 specList.addView(view);
			 int rowWidth = 0;
			 if (vSet.getValue() != null) {
			 	 LinearLayout rowList = (LinearLayout)view.findViewById(R.id.tvSpecValueList);
				 LinearLayout colList = new  LinearLayout(this);
				 LayoutParams colParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				 
				 colList.setPadding(20, 2, 10, 2);
			     colList.setLayoutParams(colParam);
				 colList.setOrientation(LinearLayout.HORIZONTAL);
				 colList.setId(2131166199);		
				 rowList.addView(colList);
				 
				 
				 for(String value : vSet.getValue()) {
					 i++;
					 TextView tvText = new TextView(this);
					 LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					 params.setMargins(FingerTipUtil.getPixels(getResources(), 5),FingerTipUtil.getPixels(getResources(), 5),FingerTipUtil.getPixels(getResources(), 5),FingerTipUtil.getPixels(getResources(),5));
					 tvText.setLayoutParams(params);
					 tvText.setBackgroundDrawable(getResources().getDrawable(R.drawable.spec_normal));
					 tvText.setSingleLine(true);
					 tvText.setGravity(Gravity.CENTER);
					 tvText.setTextColor(getResources().getColor(R.color.gray));
					 tvText.setPadding(FingerTipUtil.getPixels(getResources(),2),FingerTipUtil.getPixels(getResources(),2),FingerTipUtil.getPixels(getResources(),2),FingerTipUtil.getPixels(getResources(),2));
					 tvText.setText(" " + value + " ");
					 tvText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doSelect(v);
						}
					 });
					 // The plain tag carries the value and the keyed tag carries the specification
					 // index; doSelect reads both back.
					 tvText.setTag(value);
					 tvText.setTag(R.id.unique_id, specIndex);
					 TextPaint paint = tvText.getPaint();
					 // Each label adds its measured text width plus 10 converted units, matching
					 // its 5-unit left and right margins. Once the running total passes maxWidth,
					 // a new horizontal line is added and the total restarts at zero, and the
					 // label goes onto that new line.
					 rowWidth = (int)paint.measureText(" " + value + " ") + rowWidth + FingerTipUtil.getPixels(getResources(),10);
					 if (rowWidth > maxWidth) {
						 colList = new  LinearLayout(this);
						 LayoutParams colParam1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						 colList.setPadding(20, 2, 10, 2);
					     colList.setLayoutParams(colParam1);
						 colList.setOrientation(LinearLayout.HORIZONTAL);
						 colList.setId(2131166199 + i);		
						 rowList.addView(colList);
						 rowWidth = 0;
					 }
					 colList.addView(tvText);
				 }
			 }
		 }
		 
	 }
	 
	 public void doSelect(View v) {
		 String value = (String)v.getTag();
		 int pos = (Integer)v.getTag(R.id.unique_id);
		 // Ignores labels whose specification index lies outside the selection array.
		 if (selectArray.length > pos) {
			 selectArray[pos] = value;
			 // Restores the old label's normal background before highlighting the tapped one.
			 // Tapping the already selected label just highlights it again.
			 if (selectViewList[pos] != null) {
				 selectViewList[pos].setBackgroundDrawable(getResources().getDrawable(R.drawable.spec_normal));
			 }
			 v.setBackgroundDrawable(getResources().getDrawable(R.drawable.spec_select));
			 selectViewList[pos] = v;
		 }
	 }
}
