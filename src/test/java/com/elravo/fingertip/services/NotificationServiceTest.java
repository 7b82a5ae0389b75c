/*
 * Starts NotificationService against the test server and waits for the notification it posts. It
 * then checks that destroying the service ends its checkTimer thread. The default time zone is
 * moved to make the service's hours apply and is restored after each test, since it is global to
 * the JVM.
 */
package com.elravo.fingertip.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.WelcomeActvity;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class NotificationServiceTest extends ServerTestBase {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void theMembersMessageIsPostedDuringTheDayAndTheThreadEndsWithTheService() throws Exception {
		// the service asks only from 10:00 to 21:59: a zone where it is 15:00 now
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset is 15 minus the current UTC hour, in milliseconds. At 09:00 UTC that gives
		// UTC+6, where it is 15:00; at 23:00 UTC it gives -8 hours.
		TimeZone.setDefault(new SimpleTimeZone((15 - hour) * 3600000, "test"));

		ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> shadowOf(nm).size() > 0, 15000);

		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("指尖商城周末大促，全场礼券等你领！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// JUMP_TYPE 1 opens the app
		assertEquals(WelcomeActvity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// The thread is taken before destroy so that it can still be joined afterwards.
		Thread timer = controller.get().checkTimer;
		controller.destroy();
		timer.join(5000);
		assertFalse(timer.isAlive());
	}
}
