/*
 * Runs the app's start once against a ShopServer and dumps what it shows, asserting nothing. It
 * builds the splash, hands the location manager a GPS fix and idles until the splash finishes. It
 * then builds whichever activity the splash started, prints the visible texts and writes the
 * views' backgrounds to a PNG. The server is stopped in finally, so a failure still frees it.
 */
package com.elravo.fingertip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.activity.WelcomeActvity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * The start of the app (README): the launcher activity WelcomeActvity against the shop server stand-in,
 * with a location fix at the shops' centre; prints the texts of the screen it hands over to and writes
 * a picture of it to target/start.png. Not part of the test run: mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer server = new ShopServer();
		WebserviceUtil.wsdl = server.start();
		try {
			Activity splash = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(26.080);
			fix.setLongitude(119.300);
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).simulateLocation(fix);
			// One idle delivers the simulated fix before the location is printed.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("location: " + NoahLocationServer.getInstance().getMyLocation());
			// This loop has no time limit; it ends only once the splash calls finish.
			while (!splash.isFinishing()) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent next = shadowOf(splash).getNextStartedActivity();
			// The class comes from the started intent, so whichever screen the splash picked is
			// built, extras included.
			Activity shown = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// The second lets replies from other threads be posted, and the idle then runs them
			// before the dump.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();

			View root = shown.getWindow().getDecorView();
			System.out.println("screen: " + shown.getClass().getSimpleName() + " " + next.getExtras());
			printTexts(root);
			// The picture takes the decor view's size from the layout that setup() performed.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			paint(root, new Canvas(picture));
			// A relative path, resolved against the working directory.
			File png = new File("target/start.png");
			try (OutputStream out = new FileOutputStream(png)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Robolectric's default (legacy) graphics draw no text and no view offsets, so each shown view's
	 * background is drawn on its own at its place in the window: a picture of the boxes, not of the
	 * text.
	 */
	private static void paint(View v, Canvas canvas) {
		// A hidden view is skipped together with its whole subtree, as on screen.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		Drawable bg = v.getBackground();
		if (bg != null) {
			int[] xy = new int[2];
			// The window offset places the background directly, so the canvas is never translated.
			v.getLocationInWindow(xy);
			bg.setBounds(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());
			bg.draw(canvas);
		}
		// Children are painted after their parent, so their backgrounds cover the parent's, as in
		// real drawing order.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				paint(((ViewGroup) v).getChildAt(i), canvas);
			}
		}
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so only labels with content are printed, one per indented line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
