/*
 * Runs the app's main screen: a TabHost with five tabs, each holding its own activity group,
 * driven by a bottom radio group instead of the tab indicators. onCreate reads three launch
 * extras: "isloginout", "isSucc" (the splash result) and "toMember" (open the member tab). Radio
 * buttons, the group and the TabHost are kept in static fields. dispatchKeyEvent reads each
 * group's static history list to decide what the back key does. onDestroy stops the location
 * server that the splash screen started.
 */
package com.elravo.fingertip.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.services.BroadCastService;
import com.elravo.fingertip.services.NotificationService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainActivity extends TabActivity {
	/**
	 * Static fields, so they point at the widgets of the most recently created MainActivity and
	 * outlive that instance.
	 */
	public static RadioButton indexButton;
	public static RadioButton allShopButton;
	public static RadioButton memberButton;
	public static RadioButton helpButton;
	public static RadioGroup radioGroup;
	/**
	 * The last checked button other than the shop button. It starts as indexButton, and the
	 * listener below updates it.
	 */
	public static RadioButton preButton;
	public static TabHost tabHost;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FingerTipUtil.initScreen(this);
		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// finish() only schedules the close and does not return from onCreate, so services and
		// tabs below are still set up in this case.
		if (getIntent().getBooleanExtra("isloginout", false)) {
			this.finish();
		}

		// The null check comes first, so a launch without "isSucc" shows nothing; WelcomeActvity
		// sends "0" when its initialisation failed.
		if (getIntent().getStringExtra("isSucc") != null&& getIntent().getStringExtra("isSucc").equals("0")) {
				FingerTipUtil.showToast(this, "会员数据初始化错误!");
		}

		// Both services are started on every create; startService on a service that is already
		// running only delivers another start command.
		startService(new Intent(this, NotificationService.class));
		startService(new Intent(this, BroadCastService.class));
		// Tab order fixes the indexes used by setCurrentTab and by the history array in
		// dispatchKeyEvent: 0 First, 1 Second, 2 Brand, 3 Three, 4 Four.
		tabHost = getTabHost();
		tabHost
				.addTab(tabHost
						.newTabSpec("firstTable")
						.setIndicator("First")
						.setContent(new Intent(this, FirstGroupTab.class)));

		tabHost.addTab(tabHost.newTabSpec("secondTable").setIndicator("Second")
				.setContent(new Intent(this, SecondGroupTab.class)));

		tabHost.addTab(tabHost.newTabSpec("Brand").setIndicator("Brand")
				.setContent(new Intent(this, BrandGroupTab.class)));

		tabHost.addTab(tabHost.newTabSpec("threeTable").setIndicator("Three")
				.setContent(new Intent(this, ThreeGroupTab.class)));

		tabHost.addTab(tabHost.newTabSpec("fourTable").setIndicator("Four")
				.setContent(new Intent(this, FourGroupTab.class)));

		indexButton = (RadioButton) findViewById(R.id.main_tab_index);
		allShopButton = (RadioButton) findViewById(R.id.main_tab_shop);
		memberButton = (RadioButton) findViewById(R.id.main_tab_member);
		helpButton = (RadioButton) findViewById(R.id.main_tab_help);
		preButton = indexButton;
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_tab_index:
					tabHost.setCurrentTab(0);
					break;
				case R.id.main_tab_shop:
					// Only the shop, brand and member buttons log an analytics event, and brand
					// and member log the same event id.
					com.umeng.analytics.MobclickAgent.onEvent(
							MainActivity.this, "10004");
					tabHost.setCurrentTab(1);
					break;
				case R.id.main_tab_brand:
					com.umeng.analytics.MobclickAgent.onEvent(
							MainActivity.this, "10005");
					tabHost.setCurrentTab(2);
					break;
				case R.id.main_tab_member:
					com.umeng.analytics.MobclickAgent.onEvent(
							MainActivity.this, "10005");
					tabHost.setCurrentTab(3);
					break;
				case R.id.main_tab_help:
					tabHost.setCurrentTab(4);
					break;
				// Any id not listed falls back to the first tab.
				default:
					tabHost.setCurrentTab(0);
					break;
				}
				// A shop check leaves preButton on the button checked before it; every other id
				// replaces it with the view found for that id.
				if (checkedId != R.id.main_tab_shop) {
					preButton = (RadioButton) MainActivity.this
							.findViewById(checkedId);
				}
			}
		});

		// setChecked fires the listener above, which selects tab 3 again and makes memberButton
		// the new preButton.
		if (getIntent().getStringExtra("toMember") != null) {
			tabHost.setCurrentTab(3);
			memberButton.setChecked(true);
		} else {
			tabHost.setCurrentTab(0);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isKeyDown = false;
		// Only the back key's ACTION_DOWN is consumed here: on a tab's sub-page it goes back in that
		// tab's group, on a tab's first page it asks for confirmation. Every other event, including
		// the back key-up, goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& new List<?>[] { FirstGroupTab.history, SecondGroupTab.history, BrandGroupTab.history,
						ThreeGroupTab.history, FourGroupTab.history }[tabHost.getCurrentTab()].size() > 1) {
			// Example: on tab 1 with SecondGroupTab.history holding 3 views, the current tab
			// activity is that group, and its onBackPressed shows the view at index 1 and drops
			// the last one.
			getCurrentActivity().onBackPressed();
			isKeyDown = true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The dialog cannot be dismissed with back or an outside touch, so the user must
			// choose either button.
			new AlertDialog.Builder(this).setCancelable(false).setTitle("温馨提示")
					.setMessage("您确定要退出吗?").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Brings the home screen to the front before closeApp, so the
									// user lands on the launcher rather than on a closing screen.
									Intent home = new Intent(
											Intent.ACTION_MAIN);
									home.addCategory(Intent.CATEGORY_HOME);
									home
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(home);
									FingerTipUtil.closeApp();
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			isKeyDown = true;
		} else {
			isKeyDown = super.dispatchKeyEvent(event);
		}

		return isKeyDown;
	}

	@Override
	protected void onDestroy() {
		// Pairs with NoahLocationServer.start in WelcomeActvity, so location updates end with the
		// main screen.
		NoahLocationServer.stop();
		super.onDestroy();
	}

}
