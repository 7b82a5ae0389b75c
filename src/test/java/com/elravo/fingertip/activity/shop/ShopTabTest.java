/*
 * Exercises the shop tab screens under Robolectric against the ServerTestBase server, with a GPS
 * location fix placed before every test so that lists can show distances. Helpers build a BaseList
 * screen and wait until its loading layout is gone, render rows straight from its adapter, and run
 * a search through the CbSearchView popup. The tests cover a category's shops and their distances,
 * paging and searching, the three shop categories reached from the main tab, the swipeable ad
 * strip with its dot indicator, a shop's detail and the screens it starts, full-screen pictures,
 * goods categories and a reused goods row.
 */
package com.elravo.fingertip.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.androidfmk.ui.control.CbImageBigShowActivity;
import com.elravo.androidfmk.ui.control.CbSearchView;
import com.elravo.androidfmk.ui.control.NoahGallery;
import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.MainActivity;
import com.elravo.fingertip.activity.activity.ShopAcListActivity;
import com.elravo.fingertip.activity.coupon.CouponListActivity;
import com.elravo.fingertip.activity.shop.map.ShopListBaiduMapActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShopTabTest extends ServerTestBase {

	@Before
	public void locateAtTheCentre() throws Exception {
		// Map type 2 is started first so the simulated location fix below reaches the location
		// server; the wait makes sure getMyLocation is set before any screen computes distances.
		NoahLocationServer.start(context, 2);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(119.300);
		fix.setLatitude(26.080);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		idleUntil(() -> NoahLocationServer.getInstance().getMyLocation() != null, 5000);
	}

	/**
	 * Builds the screen from the Intent and returns it once listLoadLayout is GONE, which the
	 * tests take as the first page having loaded.
	 */
	private <T extends BaseList> T list(Class<T> screen, Intent intent) throws Exception {
		final T list = Robolectric.buildActivity(screen, intent).setup().get();
		idleUntil(() -> list.listLoadLayout.getVisibility() == View.GONE, 5000);
		return list;
	}

	private static String row(BaseList list, int pos, int id) {
		// Asks the adapter for a fresh view with no view to reuse, so any position can be read
		// whether or not the ListView has laid it out.
		View row = list.lisetAdapter.getView(pos, null, list.mListView);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Types a keyword into the screen's search box and presses Enter. */
	private void search(Activity screen, String key) {
		((CbSearchView) screen.findViewById(R.id.searchView)).getTextView().performClick();
		// The search box lives in a PopupWindow opened by the click and is found as the
		// application's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText box = (EditText) popup.getContentView().findViewById(R.id.searchTxt);
		box.setText(key);
		// the search closes the popup, so the key's release goes to the screen below
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(popup.isShowing());
	}

	@Test
	public void aCategoryListsItsShopsWithTheirDistance() throws Exception {
		ShopListActivity shops = list(ShopListActivity.class, new Intent(context, ShopListActivity.class)
				.putExtra("shopSortId", 1).putExtra("shopSortName", "购物商场"));
		// The title comes from the shopSortName extra.
		assertEquals("购物商场", ((TextView) shops.findViewById(R.id.titleTxt)).getText().toString());
		assertEquals(2, shops.data.size());
		assertEquals("东街口百货", row(shops, 0, R.id.shopName));
		// Distances from the location fix are shown in kilometres with one decimal, the nearer
		// shop first: 0.6 and then 3.7.
		assertEquals("0.6公里", row(shops, 0, R.id.shopDist));
		assertEquals("万象城", row(shops, 1, R.id.shopName));
		assertEquals("3.7公里", row(shops, 1, R.id.shopDist));

		// A row view built by the adapter carries its own click handling; clicking the second row
		// opens the detail with id 2 as a long.
		shops.lisetAdapter.getView(1, null, shops.mListView).performClick();
		Intent detail = shadowOf(shops).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2L, detail.getExtras().get("id"));
	}

	@Test
	public void aSearchAfterLoadMoreStartsAtTheFirstPage() throws Exception {
		// Eight copies of the fifth seeded shop, with ids 100 to 107, make the list longer than
		// one page; each copy is parsed back from its string so the puts leave the seeded row
		// unchanged.
		for (int i = 0; i < 8; i++) {
			server.table("shops").put(new org.json.JSONObject(server.rows("shops").get(4).toString())
					.put("SHOP_ID", 100 + i).put("SHOP_NAME", "分店" + i));
		}
		final ShopListActivity shops = list(ShopListActivity.class, new Intent(context, ShopListActivity.class));
		// The first page holds 10 rows.
		assertEquals(10, shops.data.size());
		// Selecting the last row of the page asks for the next one, and a count of 13 means that
		// page added the 3 remaining rows.
		shops.mListView.setSelection(9);
		idleUntil(() -> shops.lisetAdapter.getCount() == 13, 5000);

		// A search after paging must start again at page one, giving one match and not a match
		// appended to 13 rows.
		search(shops, "超市");
		idleUntil(() -> shops.listLoadLayout.getVisibility() == View.GONE, 5000);
		assertEquals(View.VISIBLE, shops.mListView.getVisibility());
		assertEquals(1, shops.data.size());
		assertEquals("永辉超市(五四路店)", row(shops, 0, R.id.shopName));

		search(shops, "无此商场");
		idleUntil(() -> shops.listLoadLayout.getVisibility() == View.GONE, 5000);
		// With no match, the list's tip layout shows the no-result message in place of rows.
		assertEquals(View.VISIBLE, shops.listLayoutTip.getVisibility());
		assertEquals("暂无查询结果!", shops.listTip.getText().toString());

		// after a one-page result, a result of more pages loads its next page again
		search(shops, "");
		idleUntil(() -> shops.listLoadLayout.getVisibility() == View.GONE, 5000);
		// The empty key brings back the full list at its first page of 10.
		assertEquals(10, shops.data.size());
		shops.mListView.setSelection(9);
		idleUntil(() -> shops.lisetAdapter.getCount() == 13, 5000);
	}

	private static List<String> names(BaseList shops) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < shops.data.size(); i++) {
			// SHOP_NAME of each loaded row, in list order.
			names.add(shops.data.get(i).get("SHOP_NAME").toString());
		}
		return names;
	}

	@Test
	public void theShopCategoriesListTheMallsTheShopsWithActivitiesAndTheRecommendedOnes() throws Exception {
		// The shop tab's first screen leads through btnBuy to a screen with btnShop, which leads
		// to the categories; each step acts on the screen the main activity shows at that moment.
		MainActivity main = startApp();
		main.findViewById(R.id.main_tab_shop).performClick();
		shown(main).findViewById(R.id.btnBuy).performClick(); // 找商品
		shown(main).findViewById(R.id.btnShop).performClick(); // 逛商场
		ShopSortListActivity sorts = (ShopSortListActivity) shown(main);
		int[] sortLayouts = { R.id.sortLayout1, R.id.sortLayout2, R.id.sortLayout3 };
		List<List<String>> lists = new ArrayList<List<String>>();
		for (int sortLayout : sortLayouts) {
			// Each category opens a shop list inside the main screen, and the back button returns
			// to the categories before the next one is clicked.
			sorts.findViewById(sortLayout).performClick();
			final ShopListActivity shops = (ShopListActivity) shown(main);
			idleUntil(() -> shops.listLoadLayout.getVisibility() == View.GONE, 5000);
			lists.add(names(shops));
			shops.findViewById(R.id.backBtn).performClick();
		}
		// The three lists in category order; 东街口百货 and 万象城 appear in more than one category.
		assertEquals(Arrays.asList(Arrays.asList("东街口百货", "万象城"),
				Arrays.asList("东街口百货", "永辉超市(五四路店)", "万象城"), Arrays.asList("万象城", "数码广场")), lists);
	}

	private static int dotColour(ViewGroup dots, int n) {
		// The indicator alternates dots with other children, so dot n is child 2n; its colour is
		// the default colour of its GradientDrawable background.
		return ((GradientDrawable) dots.getChildAt(2 * n).getBackground()).getColor().getDefaultColor();
	}

	private static void touch(View v, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first x goes down, the last lifts and any between move, 10 ms apart at height
			// 40, so two values make a tap and three a swipe.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 40, 0));
		}
	}

	@Test
	public void theAdStripFollowsSwipesAndOpensItsScreen() throws Exception {
		ShopSortListActivity sorts = Robolectric.setupActivity(ShopSortListActivity.class);
		final ViewFlipper flipper = (ViewFlipper) sorts.findViewById(R.id.flipper);
		idleUntil(() -> flipper.getChildCount() == 3, 5000);
		ViewGroup dots = (ViewGroup) sorts.findViewById(R.id.circleLayout);
		// Dot 0 starts as the shown ad's, so its colour is the highlighted one and dot 1's the
		// plain one.
		int current = dotColour(dots, 0), other = dotColour(dots, 1);

		touch(flipper, 250, 150, 50); // to the next ad
		// After the leftward swipe ad 1 shows, and only dot 1 carries the highlighted colour.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(other, dotColour(dots, 0));
		assertEquals(current, dotColour(dots, 1));
		assertEquals(other, dotColour(dots, 2));

		touch(flipper, 100, 100); // a tap
		// A tap on ad 1 opens the shop activities screen with shopId as the string "1".
		Intent opened = shadowOf(sorts).getNextStartedActivity();
		assertEquals(ShopAcListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("shopId"));

		touch(flipper, 50, 150, 250); // back to the first ad, a web page
		assertEquals(current, dotColour(dots, 0));
		touch(flipper, 100, 100);
		// Its tap starts a plain ACTION_VIEW Intent rather than a screen of the app.
		assertEquals(Intent.ACTION_VIEW, shadowOf(sorts).getNextStartedActivity().getAction());
		touch(flipper, 50, 150, 250); // back past the first is the last
		// Swiping right from the first ad wraps to the last one, dot 2.
		assertEquals(current, dotColour(dots, 2));
	}

	private ShopDetailActivity detail(long shopId) throws Exception {
		final ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent(context, ShopDetailActivity.class).putExtra("id", shopId)).setup().get();
		// The detail is returned once contentView is VISIBLE, which the tests take as the shop's
		// data being filled in.
		idleUntil(() -> shop.contentView.getVisibility() == View.VISIBLE, 5000);
		return shop;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aShopShowsItsDataAndLeadsToItsGoodsCouponsAndNeighbours() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as Android checks the manifest
		ShopDetailActivity shop = detail(1);
		assertEquals("东街口百货", text(shop, R.id.shopName));
		assertEquals("鼓楼区八一七北路1号", text(shop, R.id.shopAddr));
		assertEquals("0591-87001001", text(shop, R.id.shopTel));
		// The four counters, v1_cnt to v4_cnt, are shown as text from the shop's data.
		assertEquals("1", text(shop, R.id.v1_cnt));
		assertEquals("2", text(shop, R.id.v2_cnt));
		assertEquals("2", text(shop, R.id.v3_cnt));
		assertEquals("2", text(shop, R.id.v4_cnt));

		shop.findViewById(R.id.v0_layout).performClick();
		// The started Intent is fed straight into a new goods list, so its filter is the one the
		// detail sent: five goods of this shop.
		CommodityListActivity goods = list(CommodityListActivity.class, shadowOf(shop).getNextStartedActivity());
		assertEquals(5, goods.data.size());
		assertEquals("安踏跑步鞋", row(goods, 0, R.id.commodityNameTxt));
		assertEquals("东街口百货", row(goods, 0, R.id.shopName));

		shop.findViewById(R.id.v1_layout).performClick();
		Intent coupons = shadowOf(shop).getNextStartedActivity();
		assertEquals(CouponListActivity.class.getName(), coupons.getComponent().getClassName());
		// The coupon list gets shopId as an int, unlike the long ids elsewhere; getIntExtra gives
		// its default 0 for a long extra.
		assertEquals(1, coupons.getIntExtra("shopId", 0));

		shop.findViewById(R.id.v4_layout).performClick(); // its neighbours on the map
		// The map Intent appears after the click has been handled asynchronously, so the test
		// waits with peekNextStartedActivity, which leaves the Intent queued.
		idleUntil(() -> shadowOf(shop).peekNextStartedActivity() != null, 5000);
		Intent nearby = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopListBaiduMapActivity.class.getName(), nearby.getComponent().getClassName());
		// poilist carries two nearby shops as strings, and the detail keeps showing its content.
		assertEquals(2, nearby.getExtras().getStringArrayList("poilist").size());
		assertEquals(View.VISIBLE, shop.contentView.getVisibility());
	}

	@Test
	public void aShopsPicturesOpenFullScreen() throws Exception {
		ShopDetailActivity shop = detail(2);
		// Shop 2 has pictures, so its picture area is visible.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shopDetailPic).getVisibility());
		NoahGallery gallery = (NoahGallery) shop.findViewById(R.id.img_gallery);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		Intent big = shadowOf(shop).getNextStartedActivity();
		// The big picture's address is built from WebserviceUtil.wsdl by replacing service/shop
		// with img/shop_big.png.
		assertEquals(WebserviceUtil.wsdl.replace("service/shop", "img/shop_big.png"), big.getStringArrayListExtra("imageUrlList").get(0));

		CbImageBigShowActivity full = Robolectric.buildActivity(CbImageBigShowActivity.class, big).setup().get();
		NoahGallery pictures = (NoahGallery) full.findViewById(R.id.img_gallery);
		assertEquals(1, pictures.getCount());
		// Tapping the only picture closes the full-screen activity.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		assertTrue(full.isFinishing());
	}

	@Test
	public void goodsCategoriesOpenTheirGoodsAndSearch() throws Exception {
		final CommoditySortListActivity sorts = Robolectric.setupActivity(CommoditySortListActivity.class);
		idleUntil(() -> sorts.contentView.getVisibility() == View.VISIBLE, 5000);
		ViewGroup content = (ViewGroup) sorts.findViewById(R.id.contentLayout);
		assertEquals(6, content.getChildCount()); // three categories, each with its panel
		ViewGroup clothes = (ViewGroup) content.getChildAt(1);
		// A category's panel starts hidden and is shown by a click on its header's
		// comm_sort_first_ly.
		assertEquals(View.GONE, clothes.getVisibility());
		content.getChildAt(0).findViewById(R.id.comm_sort_first_ly).performClick();
		assertEquals(View.VISIBLE, clothes.getVisibility());
		assertEquals("男装", ((TextView) clothes.getChildAt(0).findViewById(R.id.comm_sort_name)).getText().toString());

		// A second-level entry opens a goods list titled with its name, 男装, holding three goods.
		clothes.getChildAt(0).findViewById(R.id.comm_sort_second_ly).performClick();
		CommodityListActivity men = list(CommodityListActivity.class, shadowOf(sorts).getNextStartedActivity());
		assertEquals("男装", text(men, R.id.titleTxt));
		assertEquals(3, men.data.size());

		// From the categories a search starts a new goods list with the results, while a search on
		// that list reloads it in place, so no Intent is taken.
		search(sorts, "旺旺");
		final CommodityListActivity found = list(CommodityListActivity.class, shadowOf(sorts).getNextStartedActivity());
		assertEquals(2, found.data.size());
		search(found, "无此商品");
		idleUntil(() -> found.listLoadLayout.getVisibility() == View.GONE, 5000);
		assertEquals("暂无查询结果!", found.listTip.getText().toString());
	}

	@Test
	public void aRecycledGoodsRowShowsNoPriceOfItsEarlierRow() throws Exception {
		// One commodity's PRICE is set to 0 before the list loads.
		server.find("commodities", "COMMODITY_ID", 1002).put("PRICE", 0);
		CommodityListActivity goods = list(CommodityListActivity.class, new Intent().putExtra("shopId", 1L));
		View row = goods.lisetAdapter.getView(0, null, goods.mListView);
		assertEquals("￥299", ((TextView) row.findViewById(R.id.oldPriceTxt)).getText().toString());
		// Row 0's view is passed back as the view to reuse for position 1, as a scrolling ListView
		// does, and its old price must be cleared rather than left at ￥299.
		goods.lisetAdapter.getView(1, row, goods.mListView);
		assertEquals("", ((TextView) row.findViewById(R.id.oldPriceTxt)).getText().toString());
	}
}
