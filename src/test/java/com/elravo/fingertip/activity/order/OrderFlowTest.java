/*
 * Runs the cart and order screens against the server: cart totals and amount limits, settling an
 * order, paying by Alipay or UnionPay, delivery addresses and a group-buy order. The cart lives in
 * static ShoppingCart fields, so each case clears them before logging in; addToCart then fills the
 * cart through ShoppingCartService. submit taps the settle button, waits for the screen to finish
 * and for the sending thread to end, and opens the order-placed screen from the intent it started.
 * Results are checked both on screen and in the server's tables.
 */
package com.elravo.fingertip.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.member.MemberGroupBuyOrderListActivity;
import com.elravo.fingertip.activity.member.MemberOrderListActivity;
import com.elravo.fingertip.entity.GroupBuy;
import com.elravo.fingertip.pay.alipay.config.YesGuoAlipayConfig;
import com.elravo.fingertip.entity.ShoppingCart;
import com.elravo.fingertip.entity.ShoppingCartItem;
import com.elravo.fingertip.services.ShoppingCartService;
import com.unionpay.UPPayStandInActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderFlowTest extends ServerTestBase {

	@Before
	public void loginWithACompletedProfile() {
		// ShoppingCart's fields are static and outlive a case, so leftovers would change the
		// totals and the empty-cart dialog.
		ShoppingCart.shoppCart.clear();
		ShoppingCart.gourpBuy = null;
		assertTrue(login("zhangsan", "123456"));
	}

	/**
	 * innage is the stock the cart checks amounts against.
	 */
	private static void addToCart(long shopId, String shopName, long id, long oldId, String name, double price, int amount, int innage) {
		ShoppingCartItem item = new ShoppingCartItem();
		item.setShopId(shopId);
		item.setShopName(shopName);
		item.setCommodityId(id);
		item.setOldcommodityId(oldId);
		item.setCommodityName(name);
		item.setPrice(price);
		item.setAmount(amount);
		item.setInnage(innage);
		// The picture URL is built from the service URL by swapping its service/shop part for the
		// image path.
		item.setPicUrl(com.elravo.androidfmk.utils.WebserviceUtil.wsdl.replace("service/shop", "img/goods.png"));
		new ShoppingCartService().addOrApdateItem(item);
	}


	private static View view(Activity a, int id, int index) {
		// Collects every view with the id under the window in find's order and returns the one at
		// index, so index 0 is the first row's view.
		return find(a.getWindow().getDecorView(), id, new ArrayList<View>()).get(index);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Sends the filled settle screen and gives the order-placed screen it opens; the sending thread ends. */
	private OrderSuccActivity submit(final Activity settle) throws Exception {
		int before = loopingThreads();
		settle.findViewById(R.id.subBtn).performClick();
		// The settle screen finishes once the server accepts the order; only then has it started
		// the next screen.
		idleUntil(() -> settle.isFinishing(), 5000);
		idleUntil(() -> loopingThreads() == before, 5000);
		return open(OrderSuccActivity.class, shadowOf(settle).getNextStartedActivity());
	}

	private OrderSettleActivity settleShop1() throws Exception {
		final OrderSettleActivity settle = open(OrderSettleActivity.class,
				new Intent(context, OrderSettleActivity.class).putExtra("shopId", "1"));
		// The pay name is filled after the settle data loads, which marks the screen as ready.
		idleUntil(() -> text(settle, R.id.payName).length() > 0, 5000);
		return settle;
	}

	@Test
	public void theCartTotalsEachShopAndChangesAmountsWithinStock() {
		addToCart(1, "东街口百货", 1001, 1103, "安踏跑步鞋", 309.0, 2, 8);
		addToCart(1, "东街口百货", 1003, 0, "百丽女士单鞋", 459.0, 1, 6);
		addToCart(3, "永辉超市(五四路店)", 3001, 0, "旺旺雪饼", 12.5, 1, 200);
		ShoppingCartActivity cart = Robolectric.setupActivity(ShoppingCartActivity.class);
		// Two shop groups: shop 1 with two goods and shop 3 with one.
		assertEquals(2, ((ViewGroup) cart.findViewById(R.id.allLayout)).getChildCount());
		// Shop 1's total is 309.0 × 2 + 459.0 × 1 = 1077.0.
		assertEquals("￥1077.0", ((TextView) view(cart, R.id.totalPrice, 0)).getText().toString());

		view(cart, R.id.buyAmount, 0).performClick();
		Dialog amount = ShadowDialog.getLatestDialog();
		// Plus raises the first item from 2 to 3, so the total becomes 309.0 × 3 + 459.0 = 1386.0.
		amount.findViewById(R.id.plusBtn).performClick();
		amount.findViewById(R.id.confirmBtn).performClick();
		assertEquals("￥1386.0", ((TextView) view(cart, R.id.totalPrice, 0)).getText().toString());
		assertEquals("3", ((TextView) view(cart, R.id.buyAmount, 0)).getText().toString());

		view(cart, R.id.buyAmount, 0).performClick();
		amount = ShadowDialog.getLatestDialog();
		((TextView) amount.findViewById(R.id.amountEdit)).setText("9");
		amount.findViewById(R.id.confirmBtn).performClick();
		assertTrue(amount.isShowing());
		assertEquals("￥1386.0", ((TextView) view(cart, R.id.totalPrice, 0)).getText().toString());

		// The third delete button belongs to shop 3's only item; removing it drops that shop's
		// group and its cart entry.
		view(cart, R.id.deleteBtn, 2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals(1, ((ViewGroup) cart.findViewById(R.id.allLayout)).getChildCount());
		assertNull(ShoppingCart.shoppCart.get(3L));
	}

	@Test
	public void settlingPlacesAnOrderListedInMyOrdersWithStockLoweredAndAlipayLeavesItUnpaid() throws Exception {
		addToCart(1, "东街口百货", 1001, 1103, "安踏跑步鞋", 309.0, 2, 8);
		ShoppingCartActivity cart = Robolectric.setupActivity(ShoppingCartActivity.class);
		cart.findViewById(R.id.toSettleBtn).performClick();
		final OrderSettleActivity settle = open(OrderSettleActivity.class, shadowOf(cart).getNextStartedActivity());
		idleUntil(() -> text(settle, R.id.payName).length() > 0, 5000);
		assertEquals("张三", text(settle, R.id.recieverName));
		assertEquals("0.0", text(settle, R.id.deliveryPrice));
		// Two at 309.0 make 618.0, with no delivery charge.
		assertEquals("618.0", text(settle, R.id.totalMoney));

		final OrderSuccActivity succ = submit(settle);
		JSONObject order = server.find("orders", "ORDER_FORM_ID", text(succ, R.id.orderId));
		assertEquals("618.00", order.getString("MONEY"));
		// After the order, the spec at index 2 of goods 1001 reads 6 and the goods' total stock
		// reads 28.
		assertEquals(6, server.find("commodities", "COMMODITY_ID", 1001).getJSONArray("SPECS").getJSONObject(2).getInt("INNAGE"));
		assertEquals(28, server.find("commodities", "COMMODITY_ID", 1001).getInt("INNAGE"));
		// A placed order empties the cart.
		assertTrue(ShoppingCart.shoppCart.isEmpty());

		succ.findViewById(R.id.onliePay).performClick();
		// The Alipay step ends in a failure dialog, and the order stays unpaid with PAY_STATE 0.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertEquals("支付失败!", text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
		assertEquals(0, order.getInt("PAY_STATE"));

		final MemberOrderListActivity list = Robolectric.setupActivity(MemberOrderListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		idleUntil(() -> find(rows, R.id.orderId, new ArrayList<View>()).size() == 1, 5000);
		// The list shows the order's OLD_ORDER_FORM_ID in its order id field.
		assertEquals(order.getString("OLD_ORDER_FORM_ID"), ((TextView) view(list, R.id.orderId, 0)).getText().toString());
		assertEquals("未付款", ((TextView) view(list, R.id.payState, 0)).getText().toString());
		((View) view(list, R.id.orderFormId, 0).getParent()).performClick();
		final OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
		idleUntil(() -> text(detail, R.id.orderId).length() > 0, 5000);
		// The detail formats the price with two decimals, 618.00, and still offers online pay
		// while the order is unpaid.
		assertEquals("￥618.00", text(detail, R.id.payPrice));
		assertEquals("安踏跑步鞋", ((TextView) view(detail, R.id.commName, 0)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.onliePay).getVisibility());
	}

	@Test
	public void unionPayFromTheOrderPlacedScreenEndsNotPaid() throws Exception {
		addToCart(1, "东街口百货", 1003, 0, "百丽女士单鞋", 459.0, 1, 6);
		OrderSettleActivity settle = settleShop1();
		settle.findViewById(R.id.channelSetImg).performClick();
		Dialog channels = ShadowDialog.getLatestDialog();
		((View) find(channels.findViewById(R.id.content), R.id.itemView, new ArrayList<View>()).get(1)).performClick();
		assertEquals("银联", text(settle, R.id.payName));

		OrderSuccActivity succ = submit(settle);
		// The order-placed screen starts the UnionPay plugin for a result; the plugin is built
		// from that intent, and its result code and data are handed back to the screen.
		Intent pay = shadowOf(succ).getNextStartedActivityForResult().intent;
		Activity plugin = open(UPPayStandInActivity.class, pay);
		shadowOf(succ).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		// The returned result shows as a payment-failure alert, and the order stays unpaid.
		assertEquals("支付失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, server.find("orders", "ORDER_FORM_ID", text(succ, R.id.orderId)).getInt("PAY_STATE"));
	}

	@Test
	public void settlingWithoutAnAddressIsRefused() throws Exception {
		// With the member's only address removed, the settle screen shows its no-address view.
		server.table("addresses").remove(0);
		addToCart(1, "东街口百货", 1003, 0, "百丽女士单鞋", 459.0, 1, 6);
		OrderSettleActivity settle = settleShop1();
		assertEquals(View.VISIBLE, settle.findViewById(R.id.hasAddr).getVisibility());
		settle.findViewById(R.id.subBtn).performClick();
		// The submit is refused with a toast before any request, so the screen stays and no order
		// exists.
		assertEquals("请选择送货地址", ShadowToast.getTextOfLatestToast());
		assertFalse(settle.isFinishing());
		assertEquals(0, server.table("orders").length());
	}

	@Test
	public void anAddedAddressIsOfferedAtSettleAndDeleteRemovesIt() throws Exception {
		addToCart(1, "东街口百货", 1003, 0, "百丽女士单鞋", 459.0, 1, 6);
		Intent toAddresses = new Intent(context, OrderAddressActivity.class).putExtra("shopId", "1");
		final OrderAddressActivity addresses = open(OrderAddressActivity.class, toAddresses);
		// The member starts with one address.
		idleUntil(() -> ((ViewGroup) addresses.findViewById(R.id.addressContent)).getChildCount() == 1, 5000);
		// The sub button reveals the add form; add saves the address, finishes the screen and
		// starts settle.
		addresses.findViewById(R.id.subBtn).performClick();
		View form = addresses.findViewById(R.id.addAddressLayout);
		((TextView) form.findViewById(R.id.recieverName)).setText("李四");
		((TextView) form.findViewById(R.id.tel)).setText("13900000002");
		((TextView) form.findViewById(R.id.address)).setText("台江区江滨路2号");
		addresses.findViewById(R.id.addBtn).performClick();
		idleUntil(() -> addresses.isFinishing(), 5000);
		final OrderSettleActivity settle = open(OrderSettleActivity.class, shadowOf(addresses).getNextStartedActivity());
		idleUntil(() -> text(settle, R.id.recieverName).length() > 0, 5000);
		// Settle offers the receiver of the address just added.
		assertEquals("李四", text(settle, R.id.recieverName));

		final OrderAddressActivity again = open(OrderAddressActivity.class, toAddresses);
		idleUntil(() -> ((ViewGroup) again.findViewById(R.id.addressContent)).getChildCount() == 2, 5000);
		// The second row's delete button removes the address just added, once the confirm dialog
		// is accepted.
		view(again, R.id.delAddrBtn, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		idleUntil(() -> server.table("addresses").length() == 1, 5000);
		// The server table and the screen both drop back to one row, the original address.
		idleUntil(() -> ((ViewGroup) again.findViewById(R.id.addressContent)).getChildCount() == 1, 5000);
		assertEquals("张三", ((TextView) view(again, R.id.reciverName, 0)).getText().toString());
	}

	@Test
	public void aGroupBuyOrderIsPlacedWithItsPayButtonAndListed() throws Exception {
		// The group buy to settle is set on the static cart field before the settle screen opens.
		ShoppingCart.gourpBuy = new GroupBuy(1, "李宁篮球鞋团购", "李宁篮球鞋", 349.0, 2001, 2);
		final GroupBuyOrderSettleActivity settle = Robolectric.setupActivity(GroupBuyOrderSettleActivity.class);
		idleUntil(() -> text(settle, R.id.payName).length() > 0, 5000);
		// The total is the group price, 349.0.
		assertEquals("349.0", text(settle, R.id.totalMoney));
		OrderSuccActivity succ = submit(settle);
		assertEquals(View.VISIBLE, succ.findViewById(R.id.onliePay).getVisibility());
		// After the order, the group buy's ORDER_CNT on the server reads 5.
		assertEquals(5, server.find("groupBuys", "GROUP_BUY_ID", 1).getInt("ORDER_CNT"));

		final MemberGroupBuyOrderListActivity list = Robolectric.setupActivity(MemberGroupBuyOrderListActivity.class);
		idleUntil(() -> find(list.getWindow().getDecorView(), R.id.orderFormId, new ArrayList<View>()).size() == 1, 5000);
		assertEquals(text(succ, R.id.orderId), ((TextView) view(list, R.id.orderFormId, 0)).getText().toString());
		// The new order's group buy has not yet formed.
		assertEquals("未起团", ((TextView) view(list, R.id.groupBuyState, 0)).getText().toString());

		((ViewGroup) list.findViewById(R.id.headRightLayout)).getChildAt(0).performClick();
		assertEquals("购物车里还没有商品", text(ShadowDialog.getLatestDialog(), R.id.dialog_text));
		assertNull(shadowOf(list).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

		YesGuoAlipayConfig.RSA_PRIVATE = ""; // a later start of the app: no merchant settings yet
		((View) view(list, R.id.orderFormId, 0).getParent()).performClick();
		final GroupBuyOrderDetailActivity detail = open(GroupBuyOrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
		idleUntil(() -> text(detail, R.id.orderId).length() > 0, 5000);
		assertEquals("￥349.00", text(detail, R.id.payPrice));
		// Paying from the group-buy detail also ends in the failure dialog and leaves the order
		// unpaid.
		detail.findViewById(R.id.onliePay).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertEquals("支付失败!", text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
		assertEquals(0, server.find("orders", "ORDER_FORM_ID", text(succ, R.id.orderId)).getInt("PAY_STATE"));
	}
}
