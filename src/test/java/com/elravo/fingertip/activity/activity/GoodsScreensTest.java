/*
 * Exercises the goods screens against the test server: commodity detail with delivery, description
 * and cart, spec choice, price-drop and purchase reminders, points goods, hot and price-drop
 * lists, and recycled list rows. The static shopping cart is cleared before each test, so any cart
 * entry found belongs to the current test. Each screen is built from the intent that the previous
 * screen started, which the shadow records, so the tests follow the same hand-offs a user would.
 */
package com.elravo.fingertip.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.ui.control.CbSearchView;
import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.CutPriceActivity;
import com.elravo.fingertip.activity.order.ShoppingCartActivity;
import com.elravo.fingertip.entity.ShoppingCart;
import com.elravo.fingertip.entity.ShoppingCartItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GoodsScreensTest extends ServerTestBase {

    @Before
    public void emptyCart() {
        // shoppCart is static and outlives a test, so without clearing, items from an earlier test
        // would change the cart counts.
        ShoppingCart.shoppCart.clear();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private CommodityDetailActivity detail(Intent intent) throws InterruptedException {
        CommodityDetailActivity a = open(CommodityDetailActivity.class, intent);
        // The name text stays empty until the detail load finishes, so its length shows when the
        // load is done.
        idleUntil(() -> text(a, R.id.tvCommodityName).length() > 0, 5000);
        return a;
    }

    private static Intent goods(String commodityId) {
        return new Intent().putExtra("commodityId", commodityId).putExtra("shopId", "1");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void waitForToast(String toast) throws InterruptedException {
        // The toast is polled because these confirmations arrive only after a background request
        // returns.
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The list's rows once loaded, made by its adapter as the list view makes them. */
    private List<View> rows(BaseList list) throws InterruptedException {
        idleUntil(() -> list.mListView.getVisibility() == View.VISIBLE, 5000);
        List<View> rows = new ArrayList<View>();
        // Rows come from the adapter with no convertView, so each is freshly inflated; the
        // recycling tests pass an existing row instead.
        for (int i = 0; i < list.lisetAdapter.getCount(); i++) {
            rows.add(list.lisetAdapter.getView(i, null, list.mListView));
        }
        return rows;
    }

    @Test
    public void detailShowsTheCommodityItsDeliveryAndDescriptionAndBuysIt() throws Exception {
        CommodityDetailActivity a = detail(goods("1005"));
        assertEquals("美特斯邦威牛仔裤", text(a, R.id.tvCommodityName));
        assertEquals("159", text(a, R.id.tvCommodityPrice));
        assertEquals("东街口百货", text(a, R.id.shopName));
        assertEquals("商家配送", text(a, R.id.tvSendType));

        a.findViewById(R.id.deliveryOrgLayout).performClick();
        ShopDeliveryOrgActivity delivery = open(ShopDeliveryOrgActivity.class, shadowOf(a).getNextStartedActivity());
        LinearLayout content = delivery.findViewById(R.id.content);
        // The content layout fills in after loading; this case expects two children, and the
        // pickup option is the second.
        idleUntil(() -> content.getChildCount() == 2, 5000);
        assertEquals("到店自提", text(content.getChildAt(1), R.id.itemName));

        a.findViewById(R.id.btnView).performClick();
        Intent descIntent = shadowOf(a).getNextStartedActivity();
        String desc = descIntent.getStringExtra("DESC");
        // The description is HTML whose image URL carries the server's port, which varies between
        // runs, so a regex with \d+ matches it.
        assertTrue(desc, desc.matches("修身牛仔裤。<br/><img src='http://127.0.0.1:\\d+/img/goods_big.png' /><br/>"));
        WebView web = open(CommodityDescActivity.class, descIntent).findViewById(R.id.commodityDesc);
        // The web view must load exactly the text that the detail passed on, unchanged.
        assertEquals(desc, shadowOf(web).getLastLoadDataWithBaseURL().data);

        a.findViewById(R.id.btnCar).performClick();
        assertEquals("已成功加入购物车", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnOrder).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Clicking add-to-cart and then order adds the same goods twice, which raises one cart
        // line to amount 2 rather than adding a second line.
        ShoppingCartItem item = ShoppingCart.shoppCart.get(1L).get(0);
        assertEquals(1005L, item.getCommodityId().longValue());
        assertEquals(159.0, item.getPrice(), 0);
        assertEquals(2, item.getAmount());
    }

    /** The detail that the spec screen, opened from a, hands back with the spec value chosen. */
    private CommodityDetailActivity withSpec(CommodityDetailActivity a, String value) throws InterruptedException {
        a.findViewById(R.id.btnSpec).performClick();
        CommoditySpecActivity spec = open(CommoditySpecActivity.class, shadowOf(a).getNextStartedActivity());
        spec.findViewById(R.id.specList).findViewWithTag(value).performClick();
        spec.findViewById(R.id.confirmBtn).performClick();
        // Confirming a spec starts a new detail screen carrying the choice, so the chosen detail
        // is a fresh activity.
        return detail(shadowOf(spec).getNextStartedActivity());
    }

    @Test
    public void goodsWithSpecsGoIntoTheCartOnlyWithTheChosenSpec() throws Exception {
        CommodityDetailActivity a = detail(goods("1001"));
        a.findViewById(R.id.btnCar).performClick();
        // Goods with specs refuse to enter the cart before a spec is chosen, and the cart stays
        // empty.
        assertEquals("请先选择规格", ShadowToast.getTextOfLatestToast());
        assertTrue(ShoppingCart.shoppCart.isEmpty());

        CommodityDetailActivity chosen = withSpec(a, "42");
        assertEquals("42", text(chosen, R.id.tvSpecValue));
        chosen.findViewById(R.id.btnCar).performClick();
        ShoppingCartItem item = ShoppingCart.shoppCart.get(1L).get(0);
        assertEquals("安踏跑步鞋[42]", item.getNameSpec());
        // The cart keeps the spec's own commodity id as getOldcommodityId, and its price, not the
        // parent goods' values.
        assertEquals(1103L, item.getOldcommodityId().longValue());
        assertEquals(309.0, item.getPrice(), 0);

        // another spec joins the goods' cart line, which becomes that spec
        withSpec(chosen, "40").findViewById(R.id.btnCar).performClick();
        // A different spec does not add a second line: the existing line takes the new spec's
        // name, id and price, and its amount rises to 2.
        assertEquals(1, ShoppingCart.shoppCart.get(1L).size());
        assertEquals("安踏跑步鞋[40]", item.getNameSpec());
        assertEquals(1101L, item.getOldcommodityId().longValue());
        assertEquals(299.0, item.getPrice(), 0);
        assertEquals(2, item.getAmount());
    }

    @Test
    public void aPriceDropSubscriptionAndAReminderAreStoredAndShownOnTheNextVisit() throws Exception {
        CommodityDetailActivity a = detail(goods("1005"));
        a.findViewById(R.id.btnPrice).performClick();
        // The price-drop button only reveals the input layout; nothing is saved until the confirm
        // button is pressed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lowerLayout).getVisibility());
        ((EditText) a.findViewById(R.id.expPrice)).setText("150");
        a.findViewById(R.id.lowerConfBtn).performClick();
        waitForToast("设置成功,此商品降价将第一时间通知您!");

        a.findViewById(R.id.btnBuy).performClick();
        ((DatePicker) a.findViewById(R.id.buyTime)).updateDate(2024, 4, 1);
        ((EditText) a.findViewById(R.id.buyDay)).setText("7");
        a.findViewById(R.id.assConfBtn).performClick();
        waitForToast("设置成功,此商品会定时提醒您采购!");

        // A new detail screen for the same goods reads the saved subscription and reminder back
        // from the server into its inputs.
        CommodityDetailActivity next = detail(goods("1005"));
        assertEquals("150", text(next, R.id.expPrice));
        assertEquals("7", text(next, R.id.buyDay));
        DatePicker date = next.findViewById(R.id.buyTime);
        // The date is compared as the same three numbers passed to updateDate; DatePicker months
        // are zero-based both ways.
        assertEquals(Arrays.asList(2024, 4, 1), Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));

        ((EditText) next.findViewById(R.id.expPrice)).setText("140");
        next.findViewById(R.id.lowerConfBtn).performClick();
        // Saving over an existing subscription shows the modify message, not the first-time one.
        waitForToast("修改成功,此商品降价将第一时间通知您!");
        // The server's stored record for this member must now hold the new wanted price.
        assertEquals(140.0, server.find("lowPriceSubs", "MEMBER_ID", InfoConf.MEMBERID).getDouble("WANT_PRICE"), 0);
    }

    @Test
    public void aPointsCommodityGoesIntoTheCartAsAPointsItemUnlessItIsOffSale() throws Exception {
        CommodityScoreListActivity list = open(CommodityScoreListActivity.class, new Intent());
        View first = rows(list).get(0);
        // The first points row shows its remaining stock.
        assertEquals("仅剩8", text(first, R.id.attentionCountTxt));
        first.performClick();
        CommodityScoreActivity a = open(CommodityScoreActivity.class, shadowOf(list).getNextStartedActivity());
        idleUntil(() -> text(a, R.id.tvCommodityName).length() > 0, 5000);
        // A points price joins the cash part and the points part in one text.
        assertEquals("29 + 300分", text(a, R.id.tvCommodityPrice));
        a.findViewById(R.id.btnCar).performClick();
        ShoppingCartItem item = ShoppingCart.shoppCart.get(1L).get(0);
        assertTrue(item.isScore());
        assertEquals(1L, item.getCommodityScoreId().longValue());
        // A points item stores its points-commodity id and points price, which a plain item does
        // not use.
        assertEquals(300.0, item.getScorePrice(), 0);

        CommodityScoreActivity offSale = open(CommodityScoreActivity.class, new Intent().putExtra("ScoreCommodityId", "4"));
        idleUntil(() -> text(offSale, R.id.tvCommodityName).length() > 0, 5000);
        offSale.findViewById(R.id.btnCar).performClick();
        assertEquals("此商品已下架或当前商场暂未开通网上购买", ShadowToast.getTextOfLatestToast());
        // Off-sale goods show a toast and add nothing to the cart.
        assertFalse(ShoppingCart.shoppCart.containsKey(4L));
    }

    @Test
    public void hotGoodsAreRankedBySalesAndOpenTheirDetail() throws Exception {
        // HotWeekActivity depends on InfoConf.context, which the splash would otherwise set.
        InfoConf.context = context;
        HotWeekActivity list = open(HotWeekActivity.class, new Intent());
        View first = rows(list).get(0);
        assertEquals("旺仔牛奶", text(first, R.id.commodityName));
        // Only top-ranked rows show the top image, so the first row must show it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.topImg).getVisibility());
        first.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3002", opened.getStringExtra("commodityId"));
    }

    @Test
    public void aRecycledRowShowsTheShopNameThatItsEarlierRowLacked() throws Exception {
        InfoConf.context = context;
        // Giving shop 3 an empty name makes the first hot row hide its shop name, which sets up
        // the recycling check.
        server.find("shops", "SHOP_ID", 3).put("SHOP_NAME", "");
        HotWeekActivity hot = open(HotWeekActivity.class, new Intent());
        View row = rows(hot).get(0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.shopNameTxt).getVisibility());
        // Rebinding the hidden row to position 3 must make the shop name visible again; an adapter
        // that only hides would leave it invisible.
        hot.lisetAdapter.getView(3, row, hot.mListView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.shopNameTxt).getVisibility());
        assertEquals("东街口百货", text(row, R.id.shopNameTxt));

        LowerPriceListActivity drops = open(LowerPriceListActivity.class, new Intent());
        row = rows(drops).get(0);
        // The price-drop adapter gets the same check: the recycled first row, rebound to position
        // 1, shows that row's shop name.
        drops.lisetAdapter.getView(1, row, drops.mListView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.shopNameTxt).getVisibility());
        assertEquals("万象城", text(row, R.id.shopNameTxt));
    }

    @Test
    public void theCutPriceScreenOpensWithoutAnErrorToast() {
        open(CutPriceActivity.class, new Intent());
        // A null latest toast means the screen raised no toast at all while opening.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePriceDropListFiltersByShopAndASearchStartsAtPageOne() throws Exception {
        LowerPriceListActivity list = open(LowerPriceListActivity.class, new Intent().putExtra("shopId", "1"));
        List<View> rows = rows(list);
        assertEquals(Arrays.asList("美特斯邦威牛仔裤", "安踏跑步鞋"),
                Arrays.asList(text(rows.get(0), R.id.commodityNameTxt), text(rows.get(1), R.id.commodityNameTxt)));

        // Setting pageNum above 1 lets the test check that a new search resets paging; otherwise
        // the search would ask for page 2 and miss the single match.
        list.pageNum = 2; // as a load-more leaves it
        ((CbSearchView) list.findViewById(R.id.searchView)).getTextView().performClick();
        EditText box = (EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.searchTxt);
        box.setText("跑步");
        // The key-down of Enter starts the search; the rows are collected once the list is visible
        // again.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        rows = rows(list);
        // the Enter key's release searches no second time
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The list stays visible after the key-up, which shows that no second search started and
        // hid it.
        assertEquals(View.VISIBLE, list.mListView.getVisibility());
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals("1001", opened.getStringExtra("commodityId"));
        // A price-drop row passes both the commodity and its price log to the detail screen.
        assertEquals("1", opened.getStringExtra("priceLogId"));
    }
}
