/*
 * Shows the member's purchase-assistant list, one row per product. BaseList supplies the rows from
 * the viewMyBuyList query as maps in the inherited data list. getItemView fills a row from its map
 * and shows a countdown of days left in the product's repeat-purchase cycle. The product's
 * COMMODITY_ID is stored as the tag of the row's detail button. Both the button and a tap on the
 * whole row read that tag to open MemberAssistantDetailActivity.
 */
package com.elravo.fingertip.activity.member;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.fingertip.R;
import com.elravo.fingertip.pic.LoadImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MemberAssistantActivity extends BaseList {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_assistant_list);
		addShopCartView(this);
		setHeadName("采购助理");
		initHeadView();
		// The query name and auto-load flag are set before startLoadingData, so the first load
		// already uses them.
		setQueryParams("viewMyBuyList", false);
		isAutoLoadMore = true;
		startLoadingData();
		
	}

	@Override
	protected void initHeadView() {
		// The back button returns to MemberActivity with CLEAR_TOP rather than simply finishing.
		// The screen is also locked to portrait here.
		Button toback = (Button) findViewById(R.id.backBtn);
		toback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberAssistantActivity.this, MemberActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public View getItemView(int pos, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Reused rows skip inflation, but every field below is written again for the new
			// position.
			convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.member_assistant_item_layout, null);
		}

		ImageView commodityImg = (ImageView) convertView.findViewById(R.id.commodityImg);
		TextView commodityNameTxt = (TextView) convertView.findViewById(R.id.commodityNameTxt);// 商品名称
		TextView remainDaystxt = (TextView) convertView.findViewById(R.id.remainDaystxt);// 剩余天数
		TextView endTimeTxt = (TextView) convertView.findViewById(R.id.endTimeTxt);// 结束时间
		final TextView detailBtn = (TextView) convertView.findViewById(R.id.detailBtn);// 查看详情
		TextView branNameTxt = (TextView) convertView.findViewById(R.id.branNameTxt);
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 当前时间格式
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");// 结束时间格式

		// This tag is the only place the row's product id is kept; setItemOnclick reads it back
		// through the detail button.
		detailBtn.setTag(data.get(pos).get("COMMODITY_ID").toString());

		LoadImage.getInstance().addTask(data.get(pos).get("MAIN_PIC").toString(), commodityImg, 1);
		LoadImage.getInstance().doTask();

		if (data.get(pos).get("COMMODITY_NAME") == null || data.get(pos).get("COMMODITY_NAME").toString().equals("")) {
			commodityNameTxt.setText("--");
		} else {
			commodityNameTxt.setText(data.get(pos).get("COMMODITY_NAME").toString());
		}
		if (data.get(pos).get("BUY_DAYS") == null || data.get(pos).get("BUY_DAYS").toString().equals("") || data.get(pos).get("LAST_BUY_DATE") == null) {
			remainDaystxt.setText("--");
		} else {
			try {
				// Formatting and reparsing the current time drops its milliseconds. The last-buy
				// date parses to the start of its day.
				Date nowTime = df1.parse(df1.format(new Date()));
				Date buyTime = df2.parse(data.get(pos).get("LAST_BUY_DATE").toString());
				// Integer division gives whole days since the last purchase; a partial day rounds
				// down toward zero.
				long day = (nowTime.getTime() - buyTime.getTime()) / (1000 * 60 * 60 * 24);
				// A BUY_DAYS of "0" is shown directly as "0", which keeps it out of the modulo
				// below.
				if (data.get(pos).get("BUY_DAYS").toString().equals("0")) {
					remainDaystxt.setText("0");
				} else {
					// Days left in the current cycle are BUY_DAYS minus the days already used.
					// With BUY_DAYS 30 and 45 days elapsed, 45 % 30 = 15, so 15 is shown. With
					// exactly 60 elapsed, the remainder is 0 and 30 is shown.
					Long remainDays = day % Long.parseLong(data.get(pos).get("BUY_DAYS").toString());
					remainDaystxt.setText((Long.parseLong(data.get(pos).get("BUY_DAYS").toString()) - remainDays) + "");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (data.get(pos).get("LAST_BUY_DATE") == null || data.get(pos).get("LAST_BUY_DATE").toString().equals("")) {
			endTimeTxt.setText("--");
		} else {
			endTimeTxt.setText(data.get(pos).get("LAST_BUY_DATE").toString());
		}
		// A brand of "0" is shown as no brand (品牌：无) by the check below. A null or empty brand
		// leaves the text as it was.
		if (data.get(pos).get("BRAND_NAME") == null || data.get(pos).get("BRAND_NAME").toString().equals("") || data.get(pos).get("BRAND_NAME").toString().trim().equals("0")) {
		} else {
			branNameTxt.setText("品牌：" + data.get(pos).get("BRAND_NAME").toString());
		}

		if (data.get(pos).get("BRAND_NAME") != null && data.get(pos).get("BRAND_NAME").toString().trim().equals("0")) {
			branNameTxt.setText("品牌：无");
		}

		detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberAssistantActivity.this, MemberAssistantDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("COMMODITY_ID", v.getTag().toString());
				startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public void setItemOnclick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on the whole row opens the same detail screen as the detail button, using that
		// button's tag.
		Intent intent = new Intent(MemberAssistantActivity.this, MemberAssistantDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("COMMODITY_ID", view.findViewById(R.id.detailBtn).getTag().toString());
		startActivity(intent);
	}

}
