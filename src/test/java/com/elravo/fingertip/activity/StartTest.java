/*
 * Covers start-up and back-key navigation: the splash logs the device in and hands MainActivity a
 * success flag, MainActivity opens on the home tab and starts two services, and the BACK key moves
 * back inside a tab's group before it asks to quit. The second test stops the server so that both
 * failure toasts appear. back() and onScreen() let the last test see which page each tab group
 * shows after each key press.
 */
package com.elravo.fingertip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.help.FeedBackActivity;
import com.elravo.fingertip.services.BroadCastService;
import com.elravo.fingertip.services.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ServerTestBase {

	@Test
	public void splashLogsTheDeviceInAndOpensTheTabsOnTheHomeScreen() throws Exception {
		WelcomeActvity splash = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		// The splash finishes only after its network work, so the wait allows up to 15 seconds.
		idleUntil(() -> splash.isFinishing(), 15000);

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("isSucc"));
		// A session for the stored token on the server shows that login completed.
		assertNotNull(server.sessions.get(InfoConf.TOKEN));
		// the home background is the stand-in's picture (320 px wide), not the 32 px default
		assertEquals(320, InfoConf.indexBg.getBitmap().getWidth());

		// history is static, so it is cleared before this MainActivity builds its home group.
		FirstGroupTab.history.clear();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ActivityGroup home = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(home instanceof FirstGroupTab);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof Index);
		assertTrue(MainActivity.indexButton.isChecked());

		ShadowApplication app = shadowOf(main.getApplication());
		// getNextStartedService returns services in the order they were started, so this pair
		// checks both the services and their order.
		assertEquals(NotificationService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(BroadCastService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void withoutTheServerTheTabsOpenAndTellTheMemberDataFailed() throws Exception {
		// With the server stopped, the splash still finishes and still starts MainActivity, but
		// with isSucc "0".
		server.stop();
		WelcomeActvity splash = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		idleUntil(() -> splash.isFinishing(), 15000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("0", next.getStringExtra("isSucc"));
		assertEquals("初始化用户数据不正确,请检查网络环境", ShadowToast.getTextOfLatestToast());

		Robolectric.buildActivity(MainActivity.class, next).setup();
		// MainActivity reads the "0" flag and shows its own member-data error, which replaces the
		// splash's toast as the latest one.
		assertEquals("会员数据初始化错误!", ShadowToast.getTextOfLatestToast());
	}

	/** Presses and releases BACK in the tab shell's window; true when it asked to quit (that question is then cancelled). */
	private static boolean back(MainActivity main) {
		// The latest dialog is captured first so that a dialog left over from an earlier call is
		// not taken for a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		// If BACK raised no new dialog, the group handled it by popping a page.
		if (quit == before) {
			return false;
		}
		assertEquals("您确定要退出吗?", shadowOf(quit).getMessage().toString());
		// The negative button cancels the quit, so the shell keeps running and later presses still
		// reach it.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return true;
	}

	/** The page that a tab's group shows. */
	private static View onScreen(ActivityGroup group) {
		// A group shows its current page's decor view as the first child of its content frame.
		return ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theBackKeyGoesBackInsideATabAndAsksToQuitOnlyOnItsFirstPage() throws Exception {
		MainActivity main = startApp();
		View index = onScreen(FirstGroupTab.group);
		shown(main).findViewById(R.id.indexHotImg).performClick();
		assertFalse(back(main));
		// assertSame shows that going back reuses the earlier Index view rather than creating a
		// new one.
		assertSame(index, onScreen(FirstGroupTab.group));
		assertTrue(back(main));

		// the More tab: a page opened inside it (as toStartAcitivty opens the other tabs' pages) goes
		// back to More, and a later visit starts at More again with no page of the earlier one left
		main.findViewById(R.id.main_tab_help).performClick();
		Activity more = shown(main);
		// Passing true makes the page open inside the More tab's group, as the other tabs' pages
		// do.
		FingerTipUtil.toStartAcitivty(more, new Intent(more, FeedBackActivity.class), true);
		assertFalse(back(main));
		assertSame(more.getWindow().getDecorView(), onScreen(FourGroupTab.group));
		// Leaving the More tab and returning must reset its group, which is why the next BACK asks
		// to quit at once.
		main.findViewById(R.id.main_tab_index).performClick();
		main.findViewById(R.id.main_tab_help).performClick();
		assertTrue(back(main));
		// Every quit question was cancelled, so the shell must still be running.
		assertFalse(main.isFinishing());
	}
}
