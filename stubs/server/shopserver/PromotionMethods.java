/*
 * Part of the shop server stand-in (see ShopServer): group buys, the mall's activities and the coupons
 * to collect, with collecting a coupon and giving one to a friend's phone (both kept in couponLogs, the
 * member's coupons).
 */
package shopserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PromotionMethods {

	/** Group buys, paged: PRICE the original price, SALE_PRICE the group price. */
	public JSONObject queryGroupBuyList(Call c) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : c.server.rows("groupBuys")) {
			rows.add(Call.pick(g, "GROUPBUY_NAME", "SALE_COUNT", "SALE_PRICE", "ORDER_CNT", "PRICE")
					.put("GROUPBUY_ID", g.get("GROUP_BUY_ID")).put("MAIN_PIC", g.getJSONArray("PICS").get(0)));
		}
		return c.page(rows);
	}

	/**
	 * One group buy; the counts and prices as text, PRICE the group price (what an order of it costs),
	 * OLD_PRICE the original one, SURPLU_SECOND the seconds left until END_TIME (0 once ended).
	 */
	public JSONObject queryGroupBuyDetail(Call c) throws Exception {
		JSONObject g = c.server.find("groupBuys", "GROUP_BUY_ID", c.p.optLong("GROUP_BUY_ID"));
		if (g == null) {
			return Call.ok().put("NO_DATA", 1);
		}
		long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(g.getString("END_TIME")).getTime();
		JSONObject commodity = c.server.find("commodities", "COMMODITY_ID", g.get("COMMODITY_ID"));
		JSONObject reply = Call.pick(g, "GROUP_BUY_ID", "GROUPBUY_NAME", "SHORT_CONTENT", "COMMODITY_INFO", "CONTENT",
				"COMMODITY_ID", "SHOP_ID").put("RESULT", 1);
		for (String[] text : new String[][] {{"PRICE", "SALE_PRICE"}, {"SALE_PRICE", "SALE_PRICE"}, {"OLD_PRICE", "PRICE"},
				{"SALE_COUNT", "SALE_COUNT"}, {"ORDER_CNT", "ORDER_CNT"}}) {
			reply.put(text[0], JSONObject.numberToString((Number) g.get(text[1])));
		}
		return reply.put("SURPLU_SECOND", (int) Math.max(0, (end - System.currentTimeMillis()) / 1000))
				.put("COMMODITY_NAME", commodity.get("COMMODITY_NAME")).put("PIC_LIST", g.get("PICS"))
				.put("BIGPIC_LIST", g.get("BIGPICS"));
	}

	/**
	 * Activities, paged: KEY a part of the name, SHOP_ID, BRAND_ID, SORT_ID the shop's type
	 * (SHOP_SORT_ID), each 0 or null for any; ORDERTYPE 0 newest first, 1 most clicked first.
	 */
	public JSONObject queryActivityList(Call c) throws Exception {
		long shopId = c.p.optLong("SHOP_ID"), brandId = c.p.optLong("BRAND_ID"), shopType = c.p.optLong("SORT_ID");
		String key = c.p.isNull("KEY") ? "" : c.p.getString("KEY");
		final boolean hottest = c.p.optInt("ORDERTYPE") == 1;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : c.server.rows("activities")) {
			JSONObject shop = c.server.find("shops", "SHOP_ID", a.get("SHOP_ID"));
			if ((shopId == 0 || a.optLong("SHOP_ID") == shopId) && (brandId == 0 || a.optLong("BRAND_ID") == brandId)
					&& (shopType == 0 || shop.optLong("SHOP_SORT_ID") == shopType) && a.getString("ACTIVITY_NAME").contains(key)) {
				found.add(a);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return hottest ? Integer.compare(b.optInt("CLICK_COUNT"), a.optInt("CLICK_COUNT"))
						: b.optString("CREATE_TIME").compareTo(a.optString("CREATE_TIME"));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : found) {
			rows.add(Call.pick(a, "ACTIVITY_ID", "MAIN_PIC", "ACTIVITY_NAME").put("SHOP_NAME", shopName(c, a)));
		}
		return c.page(rows);
	}

	/** One activity; each view counts as a click (CLICK_COUNT). */
	public JSONObject queryActivityDetail(Call c) throws Exception {
		JSONObject a = c.server.find("activities", "ACTIVITY_ID", c.p.optLong("ACTIVITY_ID"));
		if (a == null) {
			return Call.ok().put("NO_DATA", 1);
		}
		a.put("CLICK_COUNT", a.optInt("CLICK_COUNT") + 1);
		return Call.pick(a, "MAIN_PIC", "ACTIVITY_DESC", "CLICK_COUNT", "ACTIVITY_URL").put("RESULT", 1)
				.put("SHOP_NAME", shopName(c, a));
	}

	/** The coupons to collect (not the new member's gift), of SHOP_ID or, with 0, of every shop. */
	public JSONObject queryEcouponList(Call c) throws Exception {
		long shopId = c.p.optLong("SHOP_ID");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject e : c.server.rows("ecoupons")) {
			if (e.optInt("NEW_MEMBER") == 0 && (shopId == 0 || e.optLong("SHOP_ID") == shopId)) {
				rows.add(Call.pick(e, "ECOUPON_ID", "MAIN_PIC", "ECOUPON_NAME").put("SHOP_NAME", shopName(c, e)));
			}
		}
		return c.page(rows);
	}

	public JSONObject queryEcouponDetail(Call c) throws Exception {
		JSONObject e = collectable(c, c.p.optLong("COUPON_ID"));
		return e == null ? Call.ok().put("NO_DATA", 1)
				: Call.pick(e, "ECOUPON_ID", "ECOUPON_NAME", "MAIN_PIC", "ECOUPON_DESC").put("RESULT", 1).put("SHOP_NAME", shopName(c, e));
	}

	/** The member collects a coupon, once, while its STOCK lasts: one of the member's coupons, TYPE 1. */
	public JSONObject getEcoupon(Call c) throws Exception {
		JSONObject m = c.member();
		JSONObject e = collectable(c, c.p.optLong("ECOUPON_ID"));
		if (e == null) {
			return Call.fail("没有这张礼券");
		}
		for (JSONObject log : c.server.rows("couponLogs")) {
			if (log.optLong("MEMBER_ID") == m.getLong("MEMBER_ID") && log.optLong("ECOUPON_ID") == e.getLong("ECOUPON_ID")
					&& log.optInt("TYPE") == 1) {
				return Call.fail("您已领取过这张礼券");
			}
		}
		return take(c, m, e, 1, "");
	}

	/** The member gives a coupon to GIVE_PHONE while its STOCK lasts: one of the member's coupons, TYPE 2. */
	public JSONObject giveEcoupon(Call c) throws Exception {
		JSONObject m = c.member();
		JSONObject e = collectable(c, c.p.optLong("ECOUPON_ID"));
		String phone = c.p.optString("GIVE_PHONE").trim();
		if (e == null || phone.isEmpty()) {
			return Call.fail(e == null ? "没有这张礼券" : "缺少赠送的电话号码");
		}
		return take(c, m, e, 2, phone);
	}

	private static JSONObject take(Call c, JSONObject m, JSONObject e, int type, String phone) throws Exception {
		if (e.optInt("STOCK") < 1) {
			return Call.fail("礼券已经发完了");
		}
		e.put("STOCK", e.getInt("STOCK") - 1);
		long logId = c.server.nextId("couponLogs", "SHOP_ECOUPON_LOG_ID");
		c.server.table("couponLogs").put(new JSONObject().put("SHOP_ECOUPON_LOG_ID", logId).put("MEMBER_ID", m.get("MEMBER_ID"))
				.put("ECOUPON_ID", e.get("ECOUPON_ID")).put("ECOUPON_NO", String.format("EC%010d", logId))
				.put("TYPE", type).put("GIVE_PHONE", phone));
		return Call.ok();
	}

	/** A coupon of the list (not the new member's gift), or null. */
	private static JSONObject collectable(Call c, long id) {
		JSONObject e = c.server.find("ecoupons", "ECOUPON_ID", id);
		return e != null && e.optInt("NEW_MEMBER") == 0 ? e : null;
	}

	private static String shopName(Call c, JSONObject row) throws Exception {
		return c.server.find("shops", "SHOP_ID", row.get("SHOP_ID")).getString("SHOP_NAME");
	}
}
