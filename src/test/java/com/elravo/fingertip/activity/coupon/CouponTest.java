/*
 * Drives the coupon screens through Robolectric against the server run by ServerTestBase, logged
 * in as the seeded member before each case. detailFromShop walks one shop's coupon list to the
 * detail of its single coupon. collect taps the collect button, then waits for the expected toast
 * and for the tap's worker thread to end, so a later step never races it. The cases check that a
 * coupon is collected only once, that rows are reused correctly in a scrolled list, and that a
 * coupon can be given to a phone, reading results back from the server's tables.
 */
package com.elravo.fingertip.activity.coupon;

import static com.elravo.fingertip.activity.activity.GroupBuyAndShopAcTest.rows;
import static com.elravo.fingertip.activity.activity.GroupBuyAndShopAcTest.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.CouponDialog;
import com.elravo.fingertip.activity.member.MemberGiftActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CouponTest extends ServerTestBase {

	@Before
	public void login() {
		assertTrue(login("zhangsan", "123456"));
	}

	/** The coupon list of one shop, as the shop detail opens it, and the detail of its coupon. */
	private CouponDetailActivity detailFromShop(int shopId) throws Exception {
		final CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class,
				new Intent(context, CouponListActivity.class).putExtra("shopId", shopId)).setup().get();
		// The shop's list holds a single coupon, so the detail opened by the tap is that coupon's.
		idleUntil(() -> rows(list, R.id.activityName).size() == 1, 5000);
		tapRow(list, R.id.activityName);
		final CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The supplier name is filled only after the detail's load returns, so a non-empty name
		// marks the screen as ready.
		idleUntil(() -> ((TextView) detail.findViewById(R.id.supplierName)).getText().length() > 0, 5000);
		return detail;
	}

	/** Taps collect and waits for its toast and for the tap's thread to end. */
	private void collect(CouponDetailActivity detail, String toast) throws Exception {
		// The thread count is taken before the tap; when it returns to that count, the collect
		// request's thread has ended.
		int before = loopingThreads();
		detail.findViewById(R.id.couponGiveBtn).performClick();
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
		idleUntil(() -> loopingThreads() == before, 5000);
	}

	@Test
	public void aCollectedCouponJoinsTheMembersCouponsAndIsCollectedOnce() throws Exception {
		final CouponListActivity all = Robolectric.setupActivity(CouponListActivity.class);
		// Unfiltered, the list shows all three coupons, while shop 2's list shows one.
		idleUntil(() -> rows(all, R.id.activityName).size() == 3, 5000);

		CouponDetailActivity detail = detailFromShop(2);
		assertEquals("万象城", ((TextView) detail.findViewById(R.id.supplierName)).getText().toString());
		collect(detail, "领取成功,请到会员中心我的礼券查看礼券和使用详情!");
		// After the first collect the member's gift count reads 2: the coupon just collected plus
		// the one listed first in the member's gifts below.
		assertEquals("2", InfoConf.GIFT_CNT);
		// A second collect of the same coupon is refused with the already-collected toast and adds
		// nothing, so the gift list still has two rows.
		collect(detail, "操作失败,您已领取过这张礼券");

		final MemberGiftActivity mine = Robolectric.setupActivity(MemberGiftActivity.class);
		idleUntil(() -> rows(mine, R.id.giftNameTxt).size() == 2, 5000);
		assertEquals(asList("东街口百货50元礼券", "万象城20元代金券"), rows(mine, R.id.giftNameTxt));
	}

	@Test
	public void theRowOfACouponWithoutANameShowsTheNameOfTheCouponScrolledIntoIt() throws Exception {
		// Coupon 1 gets an empty name, and coupons 5 to 10 are copies of coupon 2, which makes the
		// list long enough to scroll.
		server.find("ecoupons", "ECOUPON_ID", 1).put("ECOUPON_NAME", "");
		for (int id = 5; id <= 10; id++) {
			server.table("ecoupons").put(new JSONObject(server.find("ecoupons", "ECOUPON_ID", 2).toString()).put("ECOUPON_ID", id));
		}
		getInstrumentation().setInTouchMode(true); // a finger scrolls the list
		final CouponListActivity all = Robolectric.setupActivity(CouponListActivity.class);
		idleUntil(() -> rows(all, R.id.activityName).size() > 0, 5000);
		// the nameless coupon's row leaves at the top and is used again for a coupon further down
		all.mListView.scrollListBy(all.mListView.getHeight());
		// A first visible position above 1 means the nameless coupon's row has left the top, so
		// its view can be handed to a row further down.
		idleUntil(() -> all.mListView.getFirstVisiblePosition() > 1, 5000);
		// Every visible row then belongs to coupon 2 or a copy of it, so each must show that name
		// and be visible; a reused row that kept a blank or hidden name fails here.
		assertEquals(5, rows(all, R.id.activityName).size());
		for (View button : find(all.mListView, R.id.activityName, new ArrayList<View>())) {
			assertEquals("万象城20元代金券", ((TextView) button).getText().toString());
			assertEquals(View.VISIBLE, button.getVisibility());
		}
	}

	@Test
	public void aCouponIsGivenToAPhoneButNotToAnEmptyOne() throws Exception {
		CouponDetailActivity detail = detailFromShop(1);
		detail.findViewById(R.id.couponSendBtn).performClick();
		// The send button starts the dialog screen, so the dialog under test is built from that
		// intent.
		CouponDialog dialog = Robolectric.buildActivity(CouponDialog.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		((TextView) dialog.findViewById(R.id.sendName)).setText("张三");
		dialog.findViewById(R.id.couponGoImg).performClick();
		// Only a name is typed, so the empty phone is refused and the dialog stays open.
		assertEquals("请正确输入赠送者电话号码", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());

		((TextView) dialog.findViewById(R.id.sendPhone)).setText("13900000002");
		dialog.findViewById(R.id.couponGoImg).performClick();
		idleUntil(() -> dialog.isFinishing(), 5000);
		assertEquals("赠送成功,请到会员中心查看赠送详情!", ShadowToast.getTextOfLatestToast());
		JSONObject given = server.find("couponLogs", "GIVE_PHONE", "13900000002");
		// The give log row ties member 1 to coupon 1 with type 2; getLong and getInt box to Long
		// and Integer, which match the literals 1L, 1L and 2.
		assertEquals(asList(1L, 1L, 2), asList(given.getLong("MEMBER_ID"), given.getLong("ECOUPON_ID"), given.getInt("TYPE")));
	}
}
