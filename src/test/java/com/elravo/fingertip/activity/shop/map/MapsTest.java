/*
 * Tests the map screens and the location server under Robolectric against the ServerTestBase
 * server. locate starts the location server for a map type and feeds it a location fix; next takes
 * a screen's started Intent and builds the activity it names; markers and tap walk the Baidu map's
 * overlays to list marker names and to tap one as the map would. The tests run the shop map and
 * its search, the Baidu and Google brand maps with their logo bubbles, the server's choice between
 * competing location fixes, callbacks that remove themselves, and a search that removes every shop
 * marker.
 */
package com.elravo.fingertip.activity.shop.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.elravo.androidfmk.location.ILocationCallback;
import com.elravo.androidfmk.location.NoahLocation;
import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.location.baidu.BaiduMapActivity;
import com.elravo.androidfmk.location.baidu.BaiduPoiItemizedOverlay;
import com.elravo.androidfmk.location.baidu.BaiduPoiOverlayItem;
import com.elravo.androidfmk.location.google.GooglePoiItemizedOverlay;
import com.elravo.androidfmk.location.google.GooglePoiOverlayItem;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.MainActivity;
import com.elravo.fingertip.activity.shop.BrandDetailActivity;
import com.elravo.fingertip.activity.shop.BrandListActivity;
import com.elravo.fingertip.activity.shop.ShopDetailActivity;
import com.elravo.fingertip.activity.shop.ShopListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MapsTest extends ServerTestBase {

    /** Starts the location server of the map type with a fix amid the seed's shops. */
    private void locate(int mapType) {
        // Type 2 leads to the Baidu screens and type 1 to the Google one, as the tests below show;
        // the looper is idled so the location fix is delivered before returning.
        NoahLocationServer.start(context, mapType);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.080);
        fix.setLongitude(119.300);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the given one asked for, which must be of the class. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Consumes the next started Intent; a screen that started nothing gives null, which fails
        // on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The header's right-hand image (the map icon). */
    private static void clickMapIcon(Activity a) {
        ViewGroup right = (ViewGroup) a.findViewById(R.id.headRightLayout);
        // The map icon is the last child of headRightLayout.
        right.getChildAt(right.getChildCount() - 1).performClick();
    }

    /** The names of the Baidu map's markers, own position as "me". */
    private static List<String> markers(BaiduMapActivity map) {
        List<String> names = new ArrayList<String>();
        // Every overlay must be a BaiduPoiItemizedOverlay or the cast throws; names come out
        // overlay by overlay, in item order.
        for (Object overlay : map.mapView.getOverlays()) {
            for (Object item : ((BaiduPoiItemizedOverlay) overlay).getAllOverlay()) {
                NoahLocation at = ((BaiduPoiOverlayItem) item).getLocation();
                // The own position carries no location name, so a null location or name is listed
                // as me.
                names.add(at == null || at.getName() == null ? "me" : at.getName());
            }
        }
        return names;
    }

    /** Taps the Baidu marker of that name, as the map does for a tap on it. */
    private static void tap(BaiduMapActivity map, String name) {
        for (Object overlay : map.mapView.getOverlays()) {
            for (Object item : ((BaiduPoiItemizedOverlay) overlay).getAllOverlay()) {
                NoahLocation at = ((BaiduPoiOverlayItem) item).getLocation();
                // onTap gets the item's own point, so the overlay finds the marker as for a real
                // tap; only the first match is tapped.
                if (at != null && name.equals(at.getName())) {
                    ((BaiduPoiItemizedOverlay) overlay).onTap(((BaiduPoiOverlayItem) item).getPoint(), map.mapView);
                    return;
                }
            }
        }
        // Reaching here means no marker had that name.
        throw new AssertionError("no marker " + name);
    }

    @Test
    public void shopMapShowsTheShopSearchesNearbyShopsAndOpensATappedOne() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.main_tab_shop).performClick();
        // The shop tab shows the shop list first.
        ShopListActivity shops = (ShopListActivity) shown(main);
        idleUntil(() -> shops.lisetAdapter != null, 5000);
        // Row 1 of the list is 东街口百货; its view is built from the adapter and clicked.
        assertEquals("东街口百货", shops.data.get(1).get("SHOP_NAME"));
        shops.lisetAdapter.getView(1, null, shops.mListView).performClick();
        ShopDetailActivity detail = opened(ShopDetailActivity.class);
        TextView name = (TextView) detail.findViewById(R.id.shopName);
        idleUntil(() -> name.getText().length() > 0, 5000);
        clickMapIcon(detail);
        ShopListBaiduMapActivity map = next(detail, ShopListBaiduMapActivity.class);
        // The map opened from a detail holds the own position and that one shop.
        assertEquals("[me, 东街口百货]", markers(map).toString());
        // centred on the shop, whose bubble shows
        assertEquals(View.VISIBLE, map.popView.getVisibility());
        assertEquals("东街口百货", ((TextView) map.popView.findViewById(R.id.map_poiTitle)).getText().toString());

        // viewQueryTip opens the search popup, and Enter on its box runs the search with the key
        // 店.
        map.findViewById(R.id.viewQueryTip).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.searchTxt)).setText("店");
        popup.findViewById(R.id.searchTxt).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The wait ends once the results show and the detail's shop has left the markers, since
        // the search replaces them.
        idleUntil(() -> map.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE
                && !markers(map).contains("东街口百货"), 5000);
        // each marker once: the own position and the shops near it whose names have the key
        assertEquals("[me, 好邻居便利店, 永辉超市(五四路店)]", markers(map).toString());
        // Two overlays: the own position's and the one for the shop results.
        assertEquals(2, map.mapView.getOverlays().size());

        tap(map, "好邻居便利店");
        assertEquals("好邻居便利店", ((TextView) map.popView.findViewById(R.id.map_poiTitle)).getText().toString());
        // The bubble's button opens that shop's detail with id 4 as a long.
        map.popView.findViewById(R.id.map_layoutbtn).performClick();
        Intent shop = shadowOf(map).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(4L, shop.getExtras().getLong("id"));
    }

    @Test
    public void brandMapShowsEachShopWithItsBrandLogosAndOpensABrand() throws Exception {
        locate(2);
        BrandListActivity list = Robolectric.buildActivity(BrandListActivity.class).setup().get();
        clickMapIcon(list);
        // The brand map is started asynchronously after the click, so the test waits for its
        // Intent.
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 5000);
        BrandBaiduMapActivity map = next(list, BrandBaiduMapActivity.class);
        // a marker is drawn once its logo has loaded: one per shop, named after its first brand
        idleUntil(() -> markers(map).size() == 3, 5000);
        // Logos load in any order, so names are compared sorted.
        assertEquals(List.of("me", "安踏", "李宁"), markers(map).stream().sorted().toList());

        tap(map, "安踏");
        // The bubble's map_layoutbtn holds one logo per brand of the tapped shop: two for the shop
        // named after 安踏.
        ViewGroup logos = (ViewGroup) map.popView.findViewById(R.id.map_layoutbtn);
        assertEquals(View.VISIBLE, map.popView.getVisibility());
        assertEquals(2, logos.getChildCount());
        logos.getChildAt(1).performClick();
        Intent brand = shadowOf(map).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), brand.getComponent().getClassName());
        // The second logo opens its brand's detail, id 6.
        assertEquals(6L, brand.getExtras().getLong("id"));
    }

    @Test
    public void mapTypeOneOpensTheGoogleBrandMap() throws Exception {
        locate(1);
        BrandListActivity list = Robolectric.buildActivity(BrandListActivity.class).setup().get();
        clickMapIcon(list);
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 5000);
        BrandGoogleMapActivity map = next(list, BrandGoogleMapActivity.class);
        // Three Google overlays are present once loaded, and overlay 2 is a shop's.
        idleUntil(() -> map.mapView.getOverlays().size() == 3, 5000);
        GooglePoiItemizedOverlay shop = (GooglePoiItemizedOverlay) map.mapView.getOverlays().get(2);
        GooglePoiOverlayItem item = shop.getAllOverlay().get(0);
        shop.onTap(item.getPoint(), map.mapView);
        ViewGroup logos = (ViewGroup) map.popView.findViewById(R.id.map_layoutbtn);
        // Which shop sits at index 2 depends on load order, so the expected logo count follows its
        // name: 2 for the 安踏 shop, else 1.
        assertEquals(item.getLocation().getName().equals("安踏") ? 2 : 1, logos.getChildCount());
    }

    @Test
    public void googleLocationServerKeepsTheBetterFix() {
        NoahLocationServer.start(context, 1);
        List<String> got = new ArrayList<String>();
        // Each delivered location is recorded as its latitude, with first added for the one
        // flagged first.
        NoahLocationServer.getInstance().addLocationUpdateCallback(
                (location, first) -> got.add(location.getLatitude() + (first ? " first" : "")));
        long now = System.currentTimeMillis();
        // The first location fix, GPS with 10 m accuracy, is taken and marked first.
        fix(LocationManager.GPS_PROVIDER, 26.08, 10, now);
        // as new and far less accurate, from another provider: kept out
        fix(LocationManager.NETWORK_PROVIDER, 26.5, 500, now);
        // A minute newer, a network location fix with the same 500 m accuracy is accepted and
        // replaces the GPS one.
        fix(LocationManager.NETWORK_PROVIDER, 26.09, 500, now + 60000);
        assertEquals("[26.08 first, 26.09]", got.toString());
        assertEquals(26.09, NoahLocationServer.getInstance().getMyLocation().getLatitude(), 0);
    }

    private void fix(String provider, double latitude, float accuracy, long time) {
        // Builds a location fix at longitude 119.3 for the given provider, latitude, accuracy and
        // time.
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(119.3);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        // past the server's 10 s between fixes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The elapsed-realtime stamp is set after the clock has been advanced, so it matches the
        // idled clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling after the simulation delivers the location fix to callbacks before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBaiduFixReachesEachOneShotCallback() {
        NoahLocationServer.start(context, 2);
        List<String> got = new ArrayList<String>();
        // Two callbacks that each remove themselves when called; both must still receive the same
        // single location fix, flagged first.
        for (String name : new String[] { "splash", "screen" }) {
            NoahLocationServer.getInstance().addLocationUpdateCallback(new ILocationCallback() {
                public void onNewLocationReceived(NoahLocation location, boolean first) {
                    // one fix is enough, as for the splash
                    NoahLocationServer.getInstance().delLocationCallback(this);
                    got.add(name + (first ? " first" : ""));
                }
            });
        }
        fix(LocationManager.GPS_PROVIDER, 26.08, 10, System.currentTimeMillis());
        // Order of delivery is not part of the check, so the names are sorted.
        assertEquals(List.of("screen first", "splash first"), got.stream().sorted().toList());
    }

    @Test
    public void aShopMapSearchThatFindsNoShopLeavesNoShopToTap() throws Exception {
        locate(2);
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent(context, ShopDetailActivity.class).putExtra("id", 1L)).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.shopName);
        idleUntil(() -> name.getText().length() > 0, 5000);
        clickMapIcon(detail);
        ShopListBaiduMapActivity map = next(detail, ShopListBaiduMapActivity.class);
        // Overlay 1 holds the shop markers; the shop's point is kept so it can be tapped where it
        // was after the search.
        BaiduPoiItemizedOverlay shops = (BaiduPoiItemizedOverlay) map.mapView.getOverlays().get(1);
        GeoPoint shop = shops.getAllOverlay().get(0).getPoint();

        map.findViewById(R.id.viewQueryTip).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.searchTxt)).setText("无此店");
        popup.findViewById(R.id.searchTxt).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idleUntil(() -> map.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE, 5000);
        // Only the own position remains after a search with no match.
        assertEquals("[me]", markers(map).toString());
        // nor is it drawn or tapped where it was
        assertFalse(shops.onTap(shop, map.mapView));
    }
}
