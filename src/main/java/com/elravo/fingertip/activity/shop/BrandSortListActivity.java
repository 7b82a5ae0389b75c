/*
 * Shows the brand categories screen. onCreate sets up the header, two fixed entries, the search
 * view and the ad strip, then requests querySortList. fillView turns each DATALIST entry into a
 * row, storing its SORT_ID and SORT_NAME as view tags, and records the activity count. Any tap
 * opens BrandListActivity. The two fixed entries send the ids -1 and -2, and category rows send
 * their tagged id and name. A search opens BrandListActivity with only KEY.
 */
package com.elravo.fingertip.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.ui.control.AdImageShow;
import com.elravo.androidfmk.ui.control.CbSearchView;
import com.elravo.androidfmk.ui.control.ISearchViewEvent;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.LoadImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandSortListActivity extends AsyncDataActivity implements
		View.OnClickListener, ISearchViewEvent {
	private LinearLayout brand_sort_layout;
	private LinearLayout zoneSwitch;
	private CbSearchView searchView;
	private String searchKey = "";
	AdImageShow adImageShow;
	/**活动和广告*/
	private RelativeLayout activityImgLayout ;
	/**
	 * Holds the activity count from the last reply; while it stays 0, the activity entry is
	 * refused.
	 */
	private Long acCnt = 0L;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_sort_list);
		setHeadName("淘品牌");
		initHeadView();
		addShopCartView(this);
		
		activityImgLayout = (RelativeLayout) findViewById(R.id.activityImgLayout);
		brand_sort_layout = (LinearLayout) findViewById(R.id.brand_sort_layout);
		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout1.setOnClickListener(this);
		LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout2.setOnClickListener(this);

		searchView = (CbSearchView) findViewById(R.id.searchView);
		searchView.setSearchTip("输入品牌名称...");
		searchView.setShowView(this, zoneSwitch,true);
		searchView.setSearchEvent(this);
		
		// These are the query parameters for querySortList; its reply map is what fillView reads.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("TYPE", 2);
		params.put("GET_AC", 1);
		startDataLoad("querySortList", params);
		
		adImageShow = (AdImageShow) findViewById(R.id.adShow);
		adImageShow.setParam(null, 1l, null, null);
		adImageShow.runSearch(this);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void fillView(Map<String, Object> data)
	{
		final List<Map<String, Object>> brands = (List<Map<String, Object>>) data.get("DATALIST");
		// GET_AC=1 makes the reply carry ACTIVITY_CNT, the count of brands with activities.
		acCnt = Long.valueOf(FingerTipUtil.getValue(data, "ACTIVITY_CNT", "0"));
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);
		// Margins are in pixels, so each row given lps is pulled up 2 pixels over the row above
		// it.
		lps.setMargins(0, -2, 0, 0);
		for (int i = 0; i < brands.size(); i++) {
			Map<String, Object> map = brands.get(i);
			View itemView = LayoutInflater.from(getApplicationContext()).
				inflate(R.layout.brand_sort_item, null);
			LinearLayout brandItemLy=(LinearLayout)itemView.findViewById(R.id.brandItemLy);
			ImageView brandLogo = (ImageView) itemView.findViewById(R.id.brandLogo);
			TextView brandName = (TextView) itemView.findViewById(R.id.brandName);
			// SORT_NAME, LOGO and SORT_ID must each be present, since toString is called on all
			// three.
			brandName.setText(map.get("SORT_NAME").toString());
			LoadImage.getInstance().addTask(map.get("LOGO").toString(), brandLogo, 0);
			// The id and name are kept on the row as tags; onClick reads them back for any view
			// other than the two fixed entries.
			brandItemLy.setTag(R.id.unique_id, map.get("SORT_ID").toString());
			brandItemLy.setTag(R.id.unique_id1, map.get("SORT_NAME").toString());
			// The first row gets the top background and keeps its inflated params, and the last
			// row gets the bottom background. A one-item list takes only the first branch.
			if(i==0){
				brandItemLy.setBackgroundResource(R.drawable.shape_liearlayout_border_press_top_bg);
			}else if(i==brands.size()-1){
				brandItemLy.setBackgroundResource(R.drawable.shape_liearlayout_border_press_bottom_bg);
				brandItemLy.setLayoutParams(lps);
			}else{
				brandItemLy.setLayoutParams(lps);
			}
			brandItemLy.setOnClickListener(this);
			brand_sort_layout.addView(itemView);
		}
		// The queued logo loads start only after every row has been added.
		LoadImage.getInstance().doTask();
	}

	@Override
	public void onClick(View v)
	{
		Long brandSortId = Long.valueOf(0);
		String brandSortName = "";
		Intent intent=null;
		if (v.getId() == R.id.linearLayout1)
		{
			// The activity entry shows a toast and opens nothing when the count is zero or below.
			if(acCnt<=0){
				FingerTipUtil.showToast(getApplicationContext(), "暂无相关品牌活动!");
				return;
			}
			// -1 and -2 stand for the activity and recommended groups; category rows supply their
			// own ids from tags.
			brandSortId = -1L;
			brandSortName = "活动品牌";
		} else if (v.getId() == R.id.linearLayout2)
		{
			brandSortId = -2L;
			brandSortName = "推荐品牌";
		} else
		{
			brandSortId = Long.valueOf(v.getTag(R.id.unique_id).toString());
			brandSortName = v.getTag(R.id.unique_id1).toString();
		}
		
			// Every branch ends here, sending the id and name as brandSortId and brandSortName.
			intent = new Intent(this, BrandListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("brandSortId", brandSortId);
			intent.putExtra("brandSortName", brandSortName);
			FingerTipUtil.toStartAcitivty(this, intent, true);

	}

	@Override
	public void search(String searchKey) {
		// A search sends only KEY, with no sort id or name.
		Intent intent = new Intent(this, BrandListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("KEY", searchKey);
		searchView.dismiss();
		FingerTipUtil.toStartAcitivty(this, intent, true);

	}
}
