/*
 * Part of the shop server stand-in (see ShopServer): the member centre's methods. Coupon activation,
 * the password reset by phone, the profile edit, my coupons, my purchase reminders and my price-drop
 * subscriptions with their messages (setBuyInfo and subLowPriceInfo also serve the commodity screen).
 * Messages come from the state: a reminder's buy cycle that has come round since it was set, or a
 * commodity price below a subscription's wished price, adds one.
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MemberCentreMethods {
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** Reset codes sent and not used yet: PHONE -> CODE. */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();

	/** ISFORCED 0 activated (a TYPE 3 coupon of the member), 1 code already used, 2 no such code. */
	public JSONObject activeEcoupon(Call c) throws Exception {
		JSONObject m = c.member();
		JSONObject code = c.server.find("activeCodes", "ACTIVE_CODE", c.p.optString("ACTIVE_CODE").trim());
		if (code == null) {
			return Call.ok().put("ISFORCED", 2);
		}
		if (code.optInt("USED") == 1) {
			return Call.ok().put("ISFORCED", 1);
		}
		code.put("USED", 1);
		long logId = c.server.nextId("couponLogs", "SHOP_ECOUPON_LOG_ID");
		c.server.table("couponLogs").put(new JSONObject().put("SHOP_ECOUPON_LOG_ID", logId).put("MEMBER_ID", m.get("MEMBER_ID"))
				.put("ECOUPON_ID", code.get("ECOUPON_ID")).put("ECOUPON_NO", String.format("EC%010d", logId))
				.put("TYPE", 3).put("GIVE_PHONE", ""));
		return Call.ok().put("ISFORCED", 0);
	}

	/** IS_SUCC 1 with the CODE for a member's phone (the SMS gateway's part), -1 for an unknown phone. */
	public JSONObject sendCode(Call c) throws Exception {
		String phone = c.p.optString("PHONE_NUMBER").trim();
		if (phone.isEmpty() || c.server.find("members", "PHONE", phone) == null) {
			return new JSONObject().put("IS_SUCC", -1);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return new JSONObject().put("IS_SUCC", 1).put("CODE", code);
	}

	/** IS_SUCC 1: the phone's member gets the MD5 hex of the plain PASSWORD; 0 without a code sent to it. */
	public JSONObject resetPassword(Call c) throws Exception {
		String phone = c.p.optString("PHONE_NUMBER").trim(), password = c.p.optString("PASSWORD");
		JSONObject m = c.server.find("members", "PHONE", phone);
		if (m == null || codes.remove(phone) == null || password.isEmpty()) {
			return new JSONObject().put("IS_SUCC", 0);
		}
		m.put("PASSWD", ShopServer.md5(password));
		return new JSONObject().put("IS_SUCC", 1);
	}

	/**
	 * The session's member takes the profile and becomes a real member (IS_AUTO "1"). IS_SUCC 1 done,
	 * -1 no session, -2 user name taken, -3 phone taken.
	 */
	public JSONObject memberEdit(Call c) throws Exception {
		JSONObject m = c.sessionMember();
		if (m == null) {
			return new JSONObject().put("IS_SUCC", -1);
		}
		String username = c.p.optString("USERNAME").trim(), phone = c.p.optString("PHONE").trim();
		if (taken(c, "USERNAME", username, m)) {
			return new JSONObject().put("IS_SUCC", -2);
		}
		if (taken(c, "PHONE", phone, m)) {
			return new JSONObject().put("IS_SUCC", -3);
		}
		m.put("USERNAME", username).put("NICKNAME", c.p.optString("NICKNAME")).put("PHONE", phone)
				.put("EMAIL", c.p.optString("EMAIL")).put("SEX", c.p.optString("SEX", m.optString("SEX"))).put("IS_AUTO", "1");
		if (!c.p.optString("PASSWD").isEmpty()) {
			m.put("PASSWD", c.p.getString("PASSWD"));
		}
		return new JSONObject().put("IS_SUCC", 1);
	}

	private static boolean taken(Call c, String key, String value, JSONObject self) {
		for (JSONObject row : c.server.rows("members")) {
			if (row != self && !value.isEmpty() && value.equalsIgnoreCase(row.optString(key))) {
				return true;
			}
		}
		return false;
	}

	// ---- my coupons ----

	public JSONObject viewMyEcouponList(Call c) throws Exception {
		long id = c.member().getLong("MEMBER_ID");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject log : c.server.rows("couponLogs")) {
			if (log.optLong("MEMBER_ID") == id) {
				rows.add(coupon(c, log));
			}
		}
		return c.page(rows);
	}

	public JSONObject viewMyEcouponDetail(Call c) throws Exception {
		JSONObject log = myRow(c, "couponLogs", "SHOP_ECOUPON_LOG_ID");
		return log == null ? Call.ok().put("NO_DATA", 1) : coupon(c, log).put("RESULT", 1);
	}

	public JSONObject deleteMyEcoupon(Call c) throws Exception {
		return remove(c, "couponLogs", "SHOP_ECOUPON_LOG_ID") ? Call.ok() : Call.fail("没有这张礼券");
	}

	private static JSONObject coupon(Call c, JSONObject log) throws Exception {
		JSONObject e = c.server.find("ecoupons", "ECOUPON_ID", log.get("ECOUPON_ID"));
		JSONObject shop = c.server.find("shops", "SHOP_ID", e.get("SHOP_ID"));
		return Call.pick(log, "SHOP_ECOUPON_LOG_ID", "TYPE", "ECOUPON_NO", "GIVE_PHONE")
				.put("SHOP_NAME", shop == null ? "" : shop.getString("SHOP_NAME"))
				.put("ECOUPON_NAME", e.get("ECOUPON_NAME")).put("MAIN_PIC", e.get("MAIN_PIC"))
				.put("USE_END_DATE", e.get("USE_END_DATE")).put("ECOUPON_DESC", e.opt("ECOUPON_DESC"));
	}

	// ---- purchase reminders ----

	public JSONObject viewMyBuyList(Call c) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : mine(c, "buyReminders", null)) {
			JSONObject goods = commodity(c, r.get("COMMODITY_ID"));
			JSONObject brand = c.server.find("brands", "BRAND_ID", goods.opt("BRAND_ID"));
			rows.add(Call.pick(r, "COMMODITY_ID", "BUY_DAYS", "LAST_BUY_DATE").put("COMMODITY_NAME", goods.get("COMMODITY_NAME"))
					.put("MAIN_PIC", goods.get("MAIN_PIC")).put("BRAND_NAME", brand == null ? "0" : brand.get("BRAND_NAME")));
		}
		return c.page(rows);
	}

	/** The reminder messages of one commodity; the page's unread ones (UPDATE_COUNT 1) are read then. */
	public JSONObject getAssistantLogList(Call c) throws Exception {
		List<JSONObject> logs = mine(c, "reminderLogs", c.p.opt("COMMODITY_ID"));
		JSONObject reply = c.page(copies(logs, "PUB_TASK_LOG_ID", "MSG_CONTENT", "PUB_TIME", "UPDATE_COUNT"));
		JSONArray page = reply.getJSONArray("DATALIST");
		for (int i = 0; i < page.length(); i++) {
			c.server.find("reminderLogs", "PUB_TASK_LOG_ID", page.getJSONObject(i).get("PUB_TASK_LOG_ID")).put("UPDATE_COUNT", 0);
		}
		return reply;
	}

	/** TYPE 1 sets a reminder (LAST_BUY_DATE yyyy-M-d, BUY_DAYS), 3 changes it, 2 drops it with its messages. */
	public JSONObject setBuyInfo(Call c) throws Exception {
		return save(c, "buyReminders", "COMMODITY_BUY_ID", "reminderLogs");
	}

	// ---- price-drop subscriptions ----

	public JSONObject viewMyLowPriceList(Call c) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject sub : mine(c, "lowPriceSubs", null)) {
			JSONObject goods = commodity(c, sub.get("COMMODITY_ID"));
			rows.add(Call.pick(sub, "COMMODITY_ID", "LAST_START_TIME").put("COMMODITY_NAME", goods.get("COMMODITY_NAME"))
					.put("MAIN_PIC", goods.get("MAIN_PIC")).put("NEW_PRICE", goods.get("PRICE")).put("SHOP_NAME", goods.get("SHOP_NAME")));
		}
		return c.page(rows);
	}

	/** The price drops logged for one subscribed commodity; the page's rows are read then. */
	public JSONObject getlowerPriceList(Call c) throws Exception {
		List<JSONObject> logs = mine(c, "lowPriceLogs", c.p.opt("COMMODITY_ID"));
		JSONObject reply = c.page(copies(logs, "PUB_TASK_LOG_ID", "NEW_PRICE", "UPDATE_TIME"));
		JSONArray page = reply.getJSONArray("DATALIST");
		for (int i = 0; i < page.length(); i++) {
			JSONObject row = page.getJSONObject(i);
			c.server.find("lowPriceLogs", "PUB_TASK_LOG_ID", row.get("PUB_TASK_LOG_ID")).put("READ", 1);
			row.put("SHOP_NAME", commodity(c, c.p.opt("COMMODITY_ID")).get("SHOP_NAME"));
		}
		return reply;
	}

	/** TYPE 1 subscribes at WANT_PRICE, 3 changes the price, 2 unsubscribes with the drops logged. */
	public JSONObject subLowPriceInfo(Call c) throws Exception {
		return save(c, "lowPriceSubs", "MEMBER_SUB_ID", "lowPriceLogs");
	}

	/** Deletes one of the member's reminder or price-drop messages. */
	public JSONObject deleteMyPubMessage(Call c) throws Exception {
		return remove(c, "reminderLogs", "PUB_TASK_LOG_ID") || remove(c, "lowPriceLogs", "PUB_TASK_LOG_ID") ? Call.ok()
				: Call.fail("没有这条消息");
	}

	// ---- shared ----

	private JSONObject save(Call c, String table, String key, String logs) throws Exception {
		JSONObject m = c.member();
		Object goodsId = c.p.opt("COMMODITY_ID");
		List<JSONObject> found = mine(c, table, goodsId);
		JSONObject row = found.isEmpty() ? null : found.get(0);
		int type = c.p.optInt("TYPE");
		if (goodsId == null || commodity(c, goodsId) == null) {
			return Call.fail("没有这个商品");
		}
		if (type == 2 || type == 3 ? row == null : type != 1 || row != null) {
			return Call.fail(row == null ? "尚未设置" : "已经设置过了");
		}
		if (type == 2) {
			remove(c.server.table(table), row);
			for (JSONObject log : mine(c, logs, goodsId)) {
				remove(c.server.table(logs), log);
			}
			return Call.ok();
		}
		if (row == null) {
			row = new JSONObject().put(key, c.server.nextId(table, key)).put("MEMBER_ID", m.get("MEMBER_ID"))
					.put("COMMODITY_ID", Long.valueOf(goodsId.toString()));
			c.server.table(table).put(row);
		}
		if (key.equals("MEMBER_SUB_ID")) {
			row.put("WANT_PRICE", Double.valueOf(c.p.getString("WANT_PRICE"))).put("LAST_START_TIME", date(new Date()));
		} else {
			row.put("BUY_DAYS", c.p.getLong("BUY_DAYS")).put("REMINDED", "")
					.put("LAST_BUY_DATE", date(new SimpleDateFormat("yyyy-M-d").parse(c.p.getString("LAST_BUY_DATE"))));
		}
		watch(c, m.getLong("MEMBER_ID"));
		return Call.ok();
	}

	/** The member's rows of a table (after watch), of one commodity unless it is null. */
	private static List<JSONObject> mine(Call c, String table, Object goodsId) throws Exception {
		long id = c.member().getLong("MEMBER_ID");
		watch(c, id);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : c.server.rows(table)) {
			if (row.optLong("MEMBER_ID") == id && (goodsId == null || row.opt("COMMODITY_ID").toString().equals(goodsId.toString()))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Logs the member's messages that are due: a price below a subscription's wished one (once per
	 * price), a reminder's buy cycle come round (once per cycle). Login runs it before it counts them.
	 */
	public static void watch(Call c, long memberId) throws Exception {
		for (JSONObject row : c.server.rows("lowPriceSubs")) {
			JSONObject goods = commodity(c, row.get("COMMODITY_ID"));
			double price = goods.getDouble("PRICE");
			if (row.optLong("MEMBER_ID") == memberId && price < row.getDouble("WANT_PRICE") && price != row.optDouble("LOGGED_PRICE")) {
				row.put("LOGGED_PRICE", price);
				log(c, "lowPriceLogs", row).put("NEW_PRICE", goods.get("PRICE")).put("UPDATE_TIME", date(new Date())).put("READ", 0);
			}
		}
		for (JSONObject row : c.server.rows("buyReminders")) {
			long days = row.getLong("BUY_DAYS"), last = new SimpleDateFormat("yyyy-MM-dd").parse(row.getString("LAST_BUY_DATE")).getTime();
			long cycles = days > 0 ? (System.currentTimeMillis() - last) / (days * DAY) : 0;
			String due = date(new Date(last + cycles * days * DAY));
			if (row.optLong("MEMBER_ID") == memberId && cycles > 0 && due.compareTo(row.optString("REMINDED")) > 0) {
				row.put("REMINDED", due);
				log(c, "reminderLogs", row).put("PUB_TIME", due).put("UPDATE_COUNT", 1)
						.put("MSG_CONTENT", "您关注的" + commodity(c, row.get("COMMODITY_ID")).get("COMMODITY_NAME") + "该补货了。");
			}
		}
	}

	/** A new message of the member about the row's commodity (ids shared by both message tables). */
	private static JSONObject log(Call c, String table, JSONObject row) throws Exception {
		long id = Math.max(c.server.nextId("reminderLogs", "PUB_TASK_LOG_ID"), c.server.nextId("lowPriceLogs", "PUB_TASK_LOG_ID"));
		JSONObject log = new JSONObject().put("PUB_TASK_LOG_ID", id).put("MEMBER_ID", row.get("MEMBER_ID"))
				.put("COMMODITY_ID", row.get("COMMODITY_ID"));
		c.server.table(table).put(log);
		return log;
	}

	/** The member's row whose key has the request's value, or null. */
	private static JSONObject myRow(Call c, String table, String key) throws Exception {
		JSONObject row = c.server.find(table, key, c.p.opt(key));
		return row != null && row.optLong("MEMBER_ID") == c.member().getLong("MEMBER_ID") ? row : null;
	}

	private static boolean remove(Call c, String table, String key) throws Exception {
		JSONObject row = myRow(c, table, key);
		return row != null && remove(c.server.table(table), row);
	}

	private static boolean remove(JSONArray table, JSONObject row) {
		for (int i = 0; i < table.length(); i++) {
			if (table.opt(i) == row) {
				table.remove(i);
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> copies(List<JSONObject> rows, String... keys) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			out.add(Call.pick(row, keys));
		}
		return out;
	}

	/**
	 * A commodity or one of its specs by COMMODITY_ID: COMMODITY_NAME, MAIN_PIC, PRICE (the spec's),
	 * BRAND_ID, SHOP_ID and SHOP_NAME; null if there is none.
	 */
	private static JSONObject commodity(Call c, Object id) throws Exception {
		for (JSONObject goods : c.server.rows("commodities")) {
			JSONObject hit = goods.opt("COMMODITY_ID").toString().equals(String.valueOf(id)) ? goods : null;
			JSONArray specs = goods.optJSONArray("SPECS");
			for (int i = 0; hit == null && specs != null && i < specs.length(); i++) {
				hit = specs.getJSONObject(i).opt("COMMODITY_ID").toString().equals(String.valueOf(id)) ? specs.getJSONObject(i) : null;
			}
			if (hit != null) {
				JSONObject shop = c.server.find("shops", "SHOP_ID", goods.get("SHOP_ID"));
				return Call.pick(goods, "COMMODITY_NAME", "BRAND_ID", "SHOP_ID").put("PRICE", hit.get("PRICE"))
						.put("MAIN_PIC", goods.getJSONArray("PICS").get(0)).put("SHOP_NAME", shop.get("SHOP_NAME"));
			}
		}
		return null;
	}

	private static String date(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
}
