/*
 * Builds a dropdown list of choices from a list of maps and shows it in a SelectPopupWindow. The
 * row whose id equals selectedId is highlighted, and its big image and name are copied into the
 * ImageView and TextView given to setPViewInfo. Callers construct it, then call setOnclick and
 * setPViewInfo, then initData, which reads both and creates selectPopupWindow. After that, show,
 * dismiss and setOnSelected work on the popup and its rows. setOnSelected moves the highlight by
 * view id, for example the id of the row a click came from.
 */
package com.elravo.androidfmk.ui.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.fingertip.R;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class SelectWindow {
	/**
	 * Each map is read for the keys "id", "name", "small_img_url" and "big_img_url". The two image
	 * values are drawable resource ids stored as strings and parsed with Integer.valueOf.
	 */
	private List<Map<String, Object>> data;
	public SelectPopupWindow selectPopupWindow;
	private View selectView;
	private Activity ac;
	private LinearLayout popLayout;
	private LinearLayout.LayoutParams lp;
	private LinearLayout.LayoutParams textp;
	private View.OnClickListener onClickListener;
	/**
	 * Compared with each row's id through selectedId.equals, so it must not be null when initData
	 * runs.
	 */
	private String selectedId;
	private ImageView allBigImg;
	private TextView allText;

	public SelectWindow(Activity ac, List<Map<String, Object>> data, String selectedId, int popbgId) {
		this.ac = ac;
		this.data = data;
		this.selectedId = selectedId;
		LayoutInflater inflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		selectView = inflater.inflate(R.layout.menu_choice_all_list, null);
		popLayout = (LinearLayout) selectView.findViewById(R.id.pop_layout);
		popLayout.setBackgroundResource(popbgId);

		// lp is shared by every row and gives each an 8 px top margin. textp gives the empty
		// middle TextView of each row a layout weight of 1.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(0, 8, 0, 0);
	}

	public void setOnclick(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setPViewInfo(ImageView allBigImg, TextView allText) {
		this.allBigImg = allBigImg;
		this.allText = allText;
		// setTextSize(float) uses sp units.
		this.allText.setTextSize(18);

	}

	/**
	 * 
	 * @param typeStr
	 *            type_flag : 类型
	 */
	public void initData(String typeStr) {
		// Each row's default tag holds the item id. The keyed tags hold typeStr (unique_id2), the
		// big image id (unique_id) and the name (unique_id1), so the click listener and
		// setOnSelected can read a row without the data list.
		for (int i = 0; i < data.size(); i++) {
			Map<String, Object> map = data.get(i);
			LinearLayout liLayout = new LinearLayout(ac);
			// nextInt(1000) gives 0 to 999. For example, a random 417 at i = 2 gives R.id.big_img
			// + 419.
			liLayout.setId(new Random().nextInt(1000) + R.id.big_img + i);
			liLayout.setPadding(0, 2, 0, 2);
			
			ImageView smallImg = new ImageView(ac);
			TextView text = new TextView(ac);
			TextView text1 = new TextView(ac);
			String id = map.get("id").toString();

			liLayout.setLayoutParams(lp);
			liLayout.setTag(id);
			liLayout.setTag(R.id.unique_id2, typeStr);
			liLayout.setTag(R.id.unique_id, map.get("big_img_url"));
			liLayout.setTag(R.id.unique_id1, map.get("name").toString());

			smallImg.setImageDrawable(ac.getResources().getDrawable(Integer.valueOf(map.get("small_img_url").toString())));

			text.setLayoutParams(textp);
			text1.setText(map.get("name").toString());
			text1.setTextColor(ac.getResources().getColor(R.color.black));
			text1.setTextSize(16);
			// Only the preselected row is highlighted here. It also fills allBigImg and allText,
			// so setPViewInfo must already have been called.
			if (selectedId.equals(id)) {
				liLayout.setBackgroundColor(ac.getResources().getColor(R.color.gray_price));
				allBigImg.setImageDrawable(ac.getResources().getDrawable(Integer.valueOf(map.get("big_img_url").toString())));
				allText.setText(map.get("name").toString());
			}
			liLayout.setOnClickListener(onClickListener);

			liLayout.addView(smallImg);
			liLayout.addView(text);
			liLayout.addView(text1);
			popLayout.addView(liLayout);
		}

		// Created only after all rows are in place. show and dismiss use this field, so calling
		// them before initData finds it null.
		selectPopupWindow = new SelectPopupWindow(ac, selectView);
	}

	public void show(View parentView, int xoff, int yoff, int width) {
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A width of zero or less keeps popLayout's current layout. A positive width replaces its
		// params with a fixed width in pixels.
		if (width > 0) {
			lp1.width = width;
			popLayout.setLayoutParams(lp1);
		}
		selectPopupWindow.showAsDropDown(parentView, xoff, yoff);
	}
	
	public void dismiss() {
		selectPopupWindow.dismiss();
	}

	/**
	 * 设置窗口点击选中事件
	 */
	public void setOnSelected(int id) {
		// Every row is first set to transparent, so at most the matching row stays highlighted. If
		// no row has this id, nothing is highlighted and the big image and text keep their old
		// values.
		for (int i = 0; i < popLayout.getChildCount(); i++) {
			LinearLayout linearLayout = (LinearLayout) popLayout.getChildAt(i);
			linearLayout.setBackgroundColor(Color.TRANSPARENT);
			if (id == linearLayout.getId()) {
				linearLayout.setBackgroundColor(ac.getResources().getColor(R.color.gray_price));
				allBigImg.setImageDrawable(ac.getResources().getDrawable(Integer.valueOf(linearLayout.getTag(R.id.unique_id).toString())));
				allText.setText(linearLayout.getTag(R.id.unique_id1).toString());
			}
		}
	}
}
