package com.elravo.fingertip.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.activity.help.MoreActivity;

import java.util.ArrayList;

/**
 * 
 * @功能描述：更多
 * @项目名称： Noah
 */
public class FourGroupTab extends ActivityGroup {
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
	/**
	 * Every resume restarts MoreActivity and pushes it as the only entry of a new history, so back()
	 * returns to it from a page opened in this tab.
	 */
	@Override
	protected void onResume() {
		super.onResume();		
		history = new ArrayList<View>();
		Intent intent = new Intent(group, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);							
		Window w = group.getLocalActivityManager().startActivity("act", intent);
		View view = w.getDecorView();
		replaceView(view, true);
	}
	/**
	 * Pushes view when add is true and clears the pending exit. Index 0 is never trimmed once the
	 * stack exceeds 15.
	 */
	public static void replaceView(View view, boolean add) {
		InfoConf.isLastOne=false;
		if(add){
			FourGroupTab.history.add(view);
		}
		group.setContentView(view);
		if(FourGroupTab.history.size()>15){
			for(int i=1;i<=(FourGroupTab.history.size()-15);i++){
				FourGroupTab.history.remove(i);
			}
		}
	}
	public void back() {
		int length = FourGroupTab.history.size();
		if (length > 1) {			
			FourGroupTab.replaceView(FourGroupTab.history.get(length - 2), false);
			FourGroupTab.history.remove(length - 1);
		} else {
			// isLastOne lives in InfoConf, so a back press armed in one tab is also seen by the
			// other tabs.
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
