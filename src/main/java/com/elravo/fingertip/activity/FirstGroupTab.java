package com.elravo.fingertip.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;

import java.util.ArrayList;

/**
 * 功能描述： 刷刷（主页）
 * 项目名称： NoahFingerTip
 */
public class FirstGroupTab extends ActivityGroup {
	public static ActivityGroup group;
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
		// A stack holding only its root is rebuilt here. History is replaced and Index is started
		// again as the single entry.
		if (history.size() > 1) {
			replaceView(history.get(history.size() -1), false);
		}else {			
			history = new ArrayList<View>();
			Intent intent = new Intent(group, Index.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			Window w = group.getLocalActivityManager().startActivity("Activity", intent);
			View view = w.getDecorView();
			replaceView(view, true);
		}		      
	}
	/**
	 * Pushes view when add is true and clears the pending exit. Index 0 is kept when the stack is
	 * trimmed past 15.
	 */
	public static void replaceView(View view, boolean add) {
		InfoConf.isLastOne=false;
		if(add){
			FirstGroupTab.history.add(view);
		}
		group.setContentView(view);
		if(FirstGroupTab.history.size()>15){
			for(int i=1;i<=(FirstGroupTab.history.size()-15);i++){
				FirstGroupTab.history.remove(i);
			}
		}
	}

	/**
	 * Pops one view when more than one is stacked. At the root, two presses with no navigation
	 * between them end the process.
	 */
	public void back() {
		int length = FirstGroupTab.history.size();
		if (length > 1) {
			FirstGroupTab.replaceView(FirstGroupTab.history.get(length - 2), false);
			FirstGroupTab.history.remove(length - 1);
		} else {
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
