package com.elravo.fingertip.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.activity.shop.BrandListActivity;

import java.util.ArrayList;

/**
 * 
 * @功能描述：商城
 * @项目名称： NoahFingerTip
 */
public class BrandGroupTab  extends ActivityGroup{
	/**
	 * Set in onCreate. The static helpers below use it, so they only work after this group has
	 * been created.
	 */
	public static ActivityGroup group;
	/**
	 * Views shown in this tab, shared statically. The last entry is the one on screen.
	 */
	public static ArrayList<View> history;
	static {
		history = new ArrayList<View>();
	}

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
		// Returning to the tab shows the top view again without pushing it. An empty stack starts
		// BrandListActivity as the root entry.
		if (history.size() > 0) {
			replaceView(history.get(history.size() -1), false);
		}else {			
			history = new ArrayList<View>();
			Intent intent = new Intent(group, BrandListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			Window w = group.getLocalActivityManager().startActivity("BrandList", intent);
			View view = w.getDecorView();
			replaceView(view, true);
		}	
		      
	}
	/**
	 * Shows view in this group and pushes it when add is true. Any navigation clears the exit
	 * armed by back().
	 */
	public static void replaceView(View view, boolean add) {
		InfoConf.isLastOne=false;
		if(add){
			BrandGroupTab.history.add(view);
		}
		group.setContentView(view);
		// Index 0 is never removed, so the root view stays when the stack grows past 15.
		if(BrandGroupTab.history.size()>15){
			for(int i=1;i<=(BrandGroupTab.history.size()-15);i++){
				BrandGroupTab.history.remove(i);
			}
		}
	}
	public void back() {
		// With two or more entries, the second-to-last is shown first and the top is removed
		// after. Length is read before either change.
		int length = BrandGroupTab.history.size();
		if (length > 1) {
			BrandGroupTab.replaceView(BrandGroupTab.history.get(length - 2), false);
			BrandGroupTab.history.remove(length - 1);
		} else {
			// At the root, the first press only arms the exit and shows a toast. A second press
			// with no navigation in between ends the process.
			if(InfoConf.isLastOne){
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
				System.exit(1);
			}else{
				InfoConf.isLastOne=true;
				FingerTipUtil.showToast(this.getApplicationContext(), "再点击一次返回键退出程序!");
			}
			
		}
	}
}
