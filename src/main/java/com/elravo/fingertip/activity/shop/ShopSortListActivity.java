/*
 * Shows the mall category menu above an ad banner. Each category area opens ShopListActivity with
 * a category ID and a title, and onClick picks that pair from the tapped view's ID. The banner is
 * set up and started once in onCreate.
 */
package com.elravo.fingertip.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elravo.androidfmk.ui.AsyncDataActivity;
import com.elravo.androidfmk.ui.control.AdImageShow;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;

import java.util.Map;

public class ShopSortListActivity extends AsyncDataActivity implements
		View.OnClickListener {

	private Button btnShop;
	private Button btnBuy;

	AdImageShow adImageShow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.shop_sort_list);
		// 设置抬头信息
		this.setHeadName("逛商场");
		// The shopping-cart header view is added here, and the header is set up after the title is
		// set.
		this.addShopCartView(this);
		this.initHeadView();
		btnShop = (Button) findViewById(R.id.btnShop);
		btnBuy = (Button) findViewById(R.id.btnBuy);

		findViewById(R.id.sortLayout1)
				.setOnClickListener(this);
		findViewById(R.id.sortLayout2)
				.setOnClickListener(this);
		findViewById(R.id.sortLayout3)
				.setOnClickListener(this);
		findViewById(R.id.sortLayout4)
				.setOnClickListener(this);

		// Opens the commodity category screen, closing any activities above an existing copy in
		// the task.
		btnBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FingerTipUtil.toStartAcitivty(ShopSortListActivity.this,
						new Intent(ShopSortListActivity.this,
								CommoditySortListActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP), true);
			}
		});
		
		adImageShow=(AdImageShow)findViewById(R.id.adShow);
		adImageShow.setParam(1l, 2l, null,null);		
		adImageShow.runSearch(this);
		
	}

	@Override
	public void fillView(Map<String, Object> data) {
		if (data != null) {
			Object obj = data.get("HAS_AC");
			// HAS_AC is read through toString, so data must contain that key whenever it is
			// non-null.
			if (obj.toString().equals("0")) {
				 //当前无活动时
			}
		}
	}

	@Override
	public void onClick(View v) {
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing ShopListActivity in the
		// task, so going back from categories does not stack list screens.
		Intent intent = new Intent(this, ShopListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// sortLayout4, or any other view, keeps ID 0 and "全部商场", which is also ShopListActivity's
		// own default title.
		int shopSortId = 0;
		String sortName = "全部商场";
		switch (v.getId()) {
		case R.id.sortLayout1:
			shopSortId = 1;
			sortName = "购物商场";
			break;
		case R.id.sortLayout2:
			shopSortId = 2;
			sortName = "活动商场";
			break;
		case R.id.sortLayout3:
			shopSortId = 3;
			sortName = "推荐商场";
			break;
		}

		// ShopListActivity reads these two extras to filter the list and set its title.
		intent.putExtra("shopSortId", shopSortId);
		intent.putExtra("shopSortName", sortName);
		FingerTipUtil.toStartAcitivty(this, intent, true);
	}

}
