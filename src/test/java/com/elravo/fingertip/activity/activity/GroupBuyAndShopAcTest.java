/*
 * Tests the group-buy list and detail and the shop-activity list and detail against the test
 * server. rows() and tapRow() read and tap list rows through the views found by id. pick() drives
 * the list's drop-down filters through their popup, and each filter change reloads the list, so
 * each check waits on the rows it expects. ShoppingCart.gourpBuy is static, so the group-buy test
 * resets it before and after.
 */
package com.elravo.fingertip.activity.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.order.GroupBuyOrderSettleActivity;
import com.elravo.fingertip.entity.GroupBuy;
import com.elravo.fingertip.entity.ShoppingCart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupBuyAndShopAcTest extends ServerTestBase {


	/** The texts of a loaded list's rows (none while it loads). */
	public static List<String> rows(BaseList list, int id) {
		List<String> texts = new ArrayList<String>();
		// A hidden list view means a load is still in progress, and an empty result lets idleUntil
		// keep polling.
		if (list.mListView.getVisibility() == View.VISIBLE) {
			// find collects every view with the id under the list view, in layout order, into the
			// given list.
			for (View v : find(list.mListView, id, new ArrayList<View>())) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/** Taps the list row that holds the first view of the id. */
	public static void tapRow(BaseList list, int id) {
		View v = find(list.mListView, id, new ArrayList<View>()).get(0);
		// The loop climbs from the found view to the list's direct child, the row, because a click
		// on the inner text view would not reach the row's handler.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a drop-down of the activity list and picks its choice of the id. */
	private static void pick(Activity list, int dropDown, String id) {
		list.findViewById(dropDown).performClick();
		ViewGroup choices = (ViewGroup) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_layout);
		for (int i = 0; i < choices.getChildCount(); i++) {
			// Choices are matched by their tag; id.equals keeps a child with no tag from throwing.
			if (id.equals(choices.getChildAt(i).getTag())) {
				choices.getChildAt(i).performClick();
			}
		}
	}

	private static int number(Activity a, int id) {
		// The countdown fields hold plain integers, so any other text would throw here.
		return Integer.parseInt(text(a, id));
	}

	@Test
	public void aGroupBuyIsListedShownWithItsCountdownAndJoined() throws Exception {
		assertTrue(login("zhangsan", "123456"));
		// Clearing gourpBuy first means the value checked later can come only from this test's
		// order click.
		ShoppingCart.gourpBuy = null;

		final GroupBuyActivity list = Robolectric.setupActivity(GroupBuyActivity.class);
		idleUntil(() -> rows(list, R.id.commodityName).size() == 2, 5000);
		assertEquals(asList("李宁篮球鞋团购", "旺仔牛奶整箱团"), rows(list, R.id.commodityName));
		assertEquals("￥349", rows(list, R.id.salePrice).get(0));
		tapRow(list, R.id.commodityName);
		Intent shown = shadowOf(list).getNextStartedActivity();
		assertEquals("1", shown.getStringExtra("GROUP_BUY_ID"));

		final GroupBuyDetailActivity detail = Robolectric.buildActivity(GroupBuyDetailActivity.class, shown).setup().get();
		idleUntil(() -> text(detail, R.id.second).length() > 0, 5000);
		assertEquals("李宁篮球鞋团购", text(detail, R.id.groupBuyName));
		assertEquals(asList("349", "499"), asList(text(detail, R.id.groupBuyPrice), text(detail, R.id.oldPrice)));
		long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(server.find("groupBuys", "GROUP_BUY_ID", 1).getString("END_TIME")).getTime();
		// The countdown is turned back into seconds; for example 1 day, 2 h, 3 min and 4 s give
		// 86400 + 7200 + 180 + 4 = 93784. The day product is a long.
		long left = number(detail, R.id.day) * 86400L + number(detail, R.id.hour) * 3600 + number(detail, R.id.minute) * 60
				+ number(detail, R.id.second);
		// The two values are read at slightly different moments, so up to 3 seconds of difference
		// is allowed.
		assertTrue(Math.abs((end - System.currentTimeMillis()) / 1000 - left) <= 3);

		detail.findViewById(R.id.btnOrder).performClick();
		assertEquals(GroupBuyOrderSettleActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		GroupBuy joined = ShoppingCart.gourpBuy;
		// Ordering stores the joined group buy in the static cart field with its id, commodity,
		// price, commodity id and shop id.
		assertEquals(asList(1, "李宁篮球鞋", 349.0, 2001, 2), asList(joined.getGroupBuyId(), joined.getCommodityName(),
				joined.getGroupBuyPrice(), joined.getCommodityId(), joined.getShopId()));
		// Reset so the static group buy does not carry into other tests.
		ShoppingCart.gourpBuy = null;
	}

	@Test
	public void activitiesFilterByShopTypeAndOrderAsPicked() throws Exception {
		final ShopAcListActivity list = Robolectric.setupActivity(ShopAcListActivity.class);
		idleUntil(() -> rows(list, R.id.activityName).size() == 4, 5000);
		assertEquals(asList("超市周末特价", "李宁新品八折", "安踏夏季满300减50", "周大福黄金节"), rows(list, R.id.activityName));

		// The shop-type choice tagged "1" narrows the four activities to three.
		pick(list, R.id.allLinearLayout, "1");
		// the drop-down takes the width of its button; its rows fill it
		View choices = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_layout);
		// The popup content takes the button's measured width, and each choice row fills that
		// width.
		assertEquals(list.findViewById(R.id.allLinearLayout).getWidth(), choices.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((ViewGroup) choices).getChildAt(0).getLayoutParams().width);
		idleUntil(() -> rows(list, R.id.activityName).size() == 3, 5000);
		assertEquals(asList("李宁新品八折", "安踏夏季满300减50", "周大福黄金节"), rows(list, R.id.activityName));
		assertEquals(asList("商场", "最新"), asList(text(list, R.id.allText), text(list, R.id.orderText)));

		pick(list, R.id.orderLinearLayout, "2");
		// Reordering keeps three rows, so the wait also checks the first name to tell the reloaded
		// list from the old one.
		idleUntil(() -> rows(list, R.id.activityName).size() == 3 && rows(list, R.id.activityName).get(0).startsWith("安踏"), 5000);
		assertEquals(asList("安踏夏季满300减50", "李宁新品八折", "周大福黄金节"), rows(list, R.id.activityName));
		assertEquals("最热", text(list, R.id.orderText));
		tapRow(list, R.id.activityName);
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("ACTIVITY_ID"));

		pick(list, R.id.orderLinearLayout, "1");
		// Switching back to the other order must bring the earlier first row back, which again
		// needs the first-name check.
		idleUntil(() -> rows(list, R.id.activityName).size() == 3 && rows(list, R.id.activityName).get(0).startsWith("李宁"), 5000);
		assertEquals("最新", text(list, R.id.orderText));
	}

	@Test
	public void aBrandsActivitiesKeepTheBrandWhenTheShopTypeChanges() throws Exception {
		final ShopAcListActivity list = Robolectric.buildActivity(ShopAcListActivity.class,
				new Intent(context, ShopAcListActivity.class).putExtra("brandId", "1")).setup().get();
		// With a brand id in the intent, only that brand's single activity is listed.
		idleUntil(() -> rows(list, R.id.activityName).size() == 1, 5000);
		pick(list, R.id.allLinearLayout, "1");
		idleUntil(() -> list.mListView.getVisibility() == View.VISIBLE, 5000);
		// The brand filter survives the shop-type change; a reload without it would list more
		// activities.
		assertEquals(asList("安踏夏季满300减50"), rows(list, R.id.activityName));
	}

	@Test
	public void anActivityCountsTheViewAndOpensItsLink() throws Exception {
		final ShopAcDetailActivity detail = Robolectric.buildActivity(ShopAcDetailActivity.class,
				new Intent(context, ShopAcDetailActivity.class).putExtra("ACTIVITY_ID", "1")).setup().get();
		idleUntil(() -> text(detail, R.id.partNum).length() > 0, 5000);
		// The detail reports the shop name and the participation count after opening.
		assertEquals(asList("东街口百货", "121"), asList(text(detail, R.id.supplierName), text(detail, R.id.partNum)));
		detail.findViewById(R.id.partInBtn).performClick();
		Intent link = shadowOf(detail).getNextStartedActivity();
		// Joining opens the activity's link with ACTION_VIEW.
		assertEquals(asList(Intent.ACTION_VIEW, "http://www.example.com/anta"), asList(link.getAction(), link.getDataString()));
	}

	@Test
	public void aRecycledRowShowsItsActivityNameAndAnActivityWithoutALinkHasNoJoinButton() throws Exception {
		// An empty name makes the first row hide its name view (GONE), and removing activity 3's
		// URL leaves it with no link.
		server.find("activities", "ACTIVITY_ID", 4).put("ACTIVITY_NAME", "");
		server.find("activities", "ACTIVITY_ID", 3).remove("ACTIVITY_URL");
		final ShopAcListActivity list = Robolectric.setupActivity(ShopAcListActivity.class);
		idleUntil(() -> list.mListView.getVisibility() == View.VISIBLE, 5000);
		View row = list.lisetAdapter.getView(0, null, list.mListView);
		assertEquals(View.GONE, row.findViewById(R.id.activityName).getVisibility());
		// Rebinding the row to position 1 must show the name again, so the adapter has to restore
		// visibility as well as set the text.
		list.lisetAdapter.getView(1, row, list.mListView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.activityName).getVisibility());
		assertEquals("李宁新品八折", ((TextView) row.findViewById(R.id.activityName)).getText().toString());

		row.performClick();
		final ShopAcDetailActivity detail = Robolectric.buildActivity(ShopAcDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		idleUntil(() -> text(detail, R.id.partNum).length() > 0, 5000);
		// The activity with no URL hides its join button entirely.
		assertEquals(View.GONE, detail.findViewById(R.id.partInBtn).getVisibility());
	}
}
