/*
 * Home screen of the first tab. It sets the window background from InfoConf.indexBg when one was
 * loaded and listens to every tile. Tiles with a screen open it inside the current tab through
 * FingerTipUtil.toStartAcitivty with add true. The mall, member and help tiles instead check
 * MainActivity's static buttons for those tabs.
 */
package com.elravo.fingertip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.CommodityScoreListActivity;
import com.elravo.fingertip.activity.activity.GroupBuyActivity;
import com.elravo.fingertip.activity.activity.HotWeekActivity;
import com.elravo.fingertip.activity.activity.LowerPriceListActivity;
import com.elravo.fingertip.activity.activity.ShopAcListActivity;
import com.elravo.fingertip.activity.coupon.CouponListActivity;
import com.elravo.fingertip.activity.shop.BrandSortListActivity;

/**
 * 首页(第一个tab的根界面)：背景是启动时取到的InfoConf.indexBg，各图块在本tab内打开对应的界面，
 * 商场、会员、帮助切换到MainActivity的对应tab
 */
public class Index extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		if (InfoConf.indexBg != null) {
			getWindow().setBackgroundDrawable(InfoConf.indexBg);
		}
		// Every id here must exist in R.layout.index, since findViewById's result is used without
		// a null check; a new tile needs its id here and a case in onClick.
		int[] tiles = { R.id.indexHotImg, R.id.indexLowerImg, R.id.indexScoreImg,
				R.id.indexShopAcImg, R.id.indexCouponImg, R.id.indexGroupbuyImg,
				R.id.indexGotoBrandImg, R.id.indexGotoShopImg, R.id.gotoMember, R.id.gotoHelp };
		for (int id : tiles) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.indexHotImg:
			screen = HotWeekActivity.class;
			break;
		case R.id.indexLowerImg:
			screen = LowerPriceListActivity.class;
			break;
		case R.id.indexScoreImg:
			screen = CommodityScoreListActivity.class;
			break;
		case R.id.indexShopAcImg:
			screen = ShopAcListActivity.class;
			break;
		case R.id.indexCouponImg:
			screen = CouponListActivity.class;
			break;
		case R.id.indexGroupbuyImg:
			screen = GroupBuyActivity.class;
			break;
		case R.id.indexGotoBrandImg:
			screen = BrandSortListActivity.class;
			break;
		case R.id.indexGotoShopImg:
			MainActivity.allShopButton.setChecked(true);
			break;
		case R.id.gotoMember:
			MainActivity.memberButton.setChecked(true);
			break;
		case R.id.gotoHelp:
			MainActivity.helpButton.setChecked(true);
			break;
		}
		// screen stays null for the tab-switching tiles and unknown ids, so nothing is started for
		// them.
		if (screen != null) {
			FingerTipUtil.toStartAcitivty(this, new Intent(this, screen), true);
		}
	}
}
