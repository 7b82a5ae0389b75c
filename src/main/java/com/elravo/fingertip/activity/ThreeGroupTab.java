package com.elravo.fingertip.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.activity.member.MemberActivity;

import java.util.ArrayList;

/**
 * Activity group behind the member tab, with the same static view stack as SecondGroupTab.
 */
public class ThreeGroupTab extends ActivityGroup {
	public static ArrayList<View> history = new ArrayList<View>();
	public static ActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * A screen of this tab that finishes itself (its header back button) goes back in the tab
	 * instead of finishing the group and the tab host with it, on the UI thread even when the
	 * screen finishes on a worker thread (LoginActivity after its login).
	 */
	@Override
	public void finishFromChild(Activity child) {
		runOnUiThread(new Runnable() {
			public void run() {
				back();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a history deeper than one view is re-shown. With one or zero entries, history is
		// reset and MemberActivity is started again under id "act".
		if (history.size() > 1) {
			replaceView(history.get(history.size() - 1), false);
		} else {
			history = new ArrayList<View>();
			Intent intent = new Intent(group, MemberActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = group.getLocalActivityManager().startActivity("act",
					intent);
			View view = w.getDecorView();
			replaceView(view, true);
		}
	}

	/**
	 * When add is true the view is pushed; when false it is only shown. Navigation clears the
	 * exit-confirmation flag.
	 */
	public static void replaceView(View view, boolean add) {
		InfoConf.isLastOne = false;
		if (add) {
			history.add(view);
		}
		group.setContentView(view);
		// keep at most 15 views in the history
		if (history.size() > 15) {
			for (int y = 1; y <= history.size() - 15; y++) {
				history.remove(y);
			}
		}
	}

	/**
	 * Pops to the previous view. At the root, a first press warns and a second consecutive press
	 * kills the process.
	 */
	public void back() {
		int length = history.size();
		if (length > 1) {
			replaceView(history.get(length - 2), false);
			history.remove(length - 1);
		} else {
			if (InfoConf.isLastOne) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			} else {
				InfoConf.isLastOne = true;
				FingerTipUtil.showToast(getApplicationContext(),
						"再点击一次返回键退出程序!");
			}
		}
	}

}
