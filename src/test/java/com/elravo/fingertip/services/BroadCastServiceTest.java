/*
 * Starts BroadCastService and sends it connectivity broadcasts. While Robolectric's default active
 * network exists, nothing is shown; once the network is cleared, the same broadcast shows the
 * "网络连接不正确!" toast. Broadcasts are delivered on the main looper, so the looper is idled before the
 * toast is read.
 */
package com.elravo.fingertip.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BroadCastServiceTest {

	@Test
	public void connectivityLossIsToldOnceTheServiceRuns() {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.buildService(BroadCastService.class).create();

		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info is how the missing connection is presented to the service.
		shadowOf(cm).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络连接不正确!", ShadowToast.getTextOfLatestToast());
	}
}
