package com.elravo.fingertip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.Intent;

import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.services.BroadCastService;
import com.elravo.fingertip.services.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ServerTestBase {

	@Test
	public void splashLogsTheDeviceInAndOpensTheTabsOnTheHomeScreen() throws Exception {
		WelcomeActvity splash = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		idleUntil(() -> splash.isFinishing(), 15000);

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("isSucc"));
		assertNotNull(server.sessions.get(InfoConf.TOKEN));
		// the home background is the stand-in's picture (320 px wide), not the 32 px default
		assertEquals(320, InfoConf.indexBg.getBitmap().getWidth());

		FirstGroupTab.history.clear();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ActivityGroup home = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(home instanceof FirstGroupTab);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof Index);
		assertTrue(MainActivity.indexButton.isChecked());

		ShadowApplication app = shadowOf(main.getApplication());
		assertEquals(NotificationService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(BroadCastService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void withoutTheServerTheTabsOpenAndTellTheMemberDataFailed() throws Exception {
		server.stop();
		WelcomeActvity splash = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		idleUntil(() -> splash.isFinishing(), 15000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("0", next.getStringExtra("isSucc"));
		assertEquals("初始化用户数据不正确,请检查网络环境", ShadowToast.getTextOfLatestToast());

		Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals("会员数据初始化错误!", ShadowToast.getTextOfLatestToast());
	}
}
