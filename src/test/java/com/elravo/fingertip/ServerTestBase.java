/*
 * Shared setup for tests that run the app against a ShopServer. Before each test it starts a new
 * server, points WebserviceUtil.wsdl at it, and clears InfoConf's session fields and the
 * "fingerConf" preferences; after each test it stops the server. Since the app keeps its session
 * in static fields, this reset is what keeps tests independent. Helpers wait for main-looper work,
 * count threads sitting in loopers, start the app from the splash as a user would, and find the
 * screen shown on the current tab. Others start the next requested activity, log in, and search a
 * view tree by id.
 */
package com.elravo.fingertip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.activity.BrandGroupTab;
import com.elravo.fingertip.activity.FirstGroupTab;
import com.elravo.fingertip.activity.FourGroupTab;
import com.elravo.fingertip.activity.MainActivity;
import com.elravo.fingertip.activity.SecondGroupTab;
import com.elravo.fingertip.activity.ThreeGroupTab;
import com.elravo.fingertip.activity.WelcomeActvity;
import com.elravo.fingertip.services.LoginOrRegService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * Base of the tests that talk to the shop server stand-in: a fresh server per test with
 * WebserviceUtil.wsdl pointed at it, no session (InfoConf and the "fingerConf" prefs reset).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ShopServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new ShopServer();
        // wsdl is static, so every request in this test goes to this server; a test that restarts
        // the server must set it again.
        WebserviceUtil.wsdl = server.start();
        InfoConf.MEMBERID = null;
        // Chained assignment gives all of these the empty string of the logged-out state, while
        // the counters below get "0".
        InfoConf.TOKEN = InfoConf.USERNAME = InfoConf.PWD = InfoConf.NICKNAME = InfoConf.PHONE = InfoConf.EMAIL = "";
        InfoConf.SEX = InfoConf.IS_AUTO = InfoConf.IS_AUTO_LOGIN = InfoConf.loginTimes = "";
        InfoConf.GIFT_CNT = InfoConf.ASSISTANT_CNT = InfoConf.LOWPRICE_CNT = "0";
        InfoConf.SCORE_BALANCE = InfoConf.SCORE_AMOUNT = "0";
        // commit() writes synchronously, so the cleared prefs are gone before the test body runs.
        context.getSharedPreferences("fingerConf", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper's posted work until the condition holds; fails after timeoutMs. */
    protected void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Idles once before the first check, so already posted work runs even when the condition
        // already holds.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each sleep, so a wait can overrun timeoutMs by about
            // one 10 ms round.
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + timeoutMs + " ms");
            }
            // The sleep gives other threads time to post their replies, which the next idle then
            // runs.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** How many live threads, the main one aside, wait in a Looper's loop (a worker that never quits its looper stays among them). */
    protected static int loopingThreads() {
        int n = 0;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                // A thread counts when any stack frame is in Looper; the break counts each thread
                // once however many such frames it has.
                if (e.getKey() != Looper.getMainLooper().getThread() && frame.getClassName().equals(Looper.class.getName())) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /**
     * The app as a user starts it, each started screen checked against the manifest: the splash,
     * with a location fix at the shops' centre, logs the device in and hands over to MainActivity.
     */
    protected MainActivity startApp() throws InterruptedException {
        // With checking on, starting an activity missing from the manifest throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // the tabs' view stacks are static: a new start begins with them empty
        FirstGroupTab.history.clear();
        SecondGroupTab.history.clear();
        BrandGroupTab.history.clear();
        ThreeGroupTab.history.clear();
        FourGroupTab.history.clear();
        WelcomeActvity splash = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(119.300);
        fix.setLatitude(26.080);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // 15 s leaves room for the login call; the splash finishing marks the hand-over.
        idleUntil(splash::isFinishing, 15000);
        // Building from the intent the splash started passes its extras to MainActivity, and
        // setup() runs it through to resumed.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The screen that the current tab of the app shows. */
    protected static Activity shown(MainActivity main) {
        // MainActivity's current tab is an ActivityGroup whose LocalActivityManager knows the
        // screen inside it; the cast fails if the tab is not a group.
        return ((ActivityGroup) main.getCurrentActivity()).getLocalActivityManager().getCurrentActivity();
    }

    /** Starts the next screen that the app asked for outside its tabs, which must be of the class. */
    protected static <T extends Activity> T opened(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checks the class name before building, so an unexpected screen fails with a plain
        // assertion.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs the member in as the login screen does with a typed password, not remembered. */
    protected boolean login(String username, String password) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("USERNAME", username);
        // The typed password is hashed to MD5 here, as it is before sending.
        info.put("PASSWD", FingerTipUtil.encodeToMD5(password));
        info.put("IS_AUTO_LOGIN", "0");
        info.put("IS_REMEMBER", "0");
        return LoginOrRegService.toLogin(FingerTipUtil.getPer(context), info, context);
    }

    /** Adds every view under root (root included) that has the id to found. */
    protected static List<View> find(View root, int id, List<View> found) {
        if (root.getId() == id) {
            found.add(root);
        }
        // The instanceof test in the loop condition ends the recursion at leaves; the walk is
        // depth-first, so found holds views in tree order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            find(((ViewGroup) root).getChildAt(i), id, found);
        }
        return found;
    }
}
