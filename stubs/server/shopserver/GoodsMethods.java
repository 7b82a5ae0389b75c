/*
 * Part of the shop server stand-in (see ShopServer): the goods screens' methods. A commodity's detail
 * (its specs, and the session member's price-drop subscription and purchase reminder), a shop's
 * delivery methods, the points goods, this week's best sellers and the price-drop list.
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoodsMethods {

	/**
	 * One commodity by COMMODITY_ID: NEW_PRICE is its price now; SUB_COMMODITY_LIST its specs, their
	 * PRICE in cents; ONLINE 1 when it and its shop sell online; MAIN_PIC its first picture (read by the
	 * member centre's reminder and price-drop screens). A COMMODITY_PRICE_LOG_ID of it counts one more
	 * look at that price drop (CLICK_COUNT).
	 */
	public JSONObject queryCommodityDetail(Call c) throws Exception {
		ShopServer s = c.server;
		JSONObject g = s.find("commodities", "COMMODITY_ID", c.p.optLong("COMMODITY_ID"));
		if (g == null) {
			return Call.ok().put("NO_DATA", 1);
		}
		long id = g.getLong("COMMODITY_ID");
		JSONObject shop = s.find("shops", "SHOP_ID", g.get("SHOP_ID"));
		JSONObject log = s.find("priceLogs", "COMMODITY_PRICE_LOG_ID", c.p.optLong("COMMODITY_PRICE_LOG_ID"));
		if (log != null && log.getLong("COMMODITY_ID") == id) {
			log.put("CLICK_COUNT", log.optInt("CLICK_COUNT") + 1);
		}
		JSONArray subs = new JSONArray();
		JSONArray specs = g.optJSONArray("SPECS");
		for (int i = 0; specs != null && i < specs.length(); i++) {
			JSONObject spec = specs.getJSONObject(i);
			subs.put(new JSONObject().put("SPECNAME", g.get("SPECNAME")).put("SPECVALUE", spec.get("SPECVALUE"))
					.put("SUB_COMMODITY", Call.pick(spec, "COMMODITY_ID", "INNAGE").put("COMMODITY_NAME", g.get("COMMODITY_NAME"))
							.put("SHOP_NAME", shop.get("SHOP_NAME"))
							.put("PRICE", new BigDecimal(spec.get("PRICE").toString()).movePointRight(2).longValue())));
		}
		JSONObject reply = Call.pick(g, "COMMODITY_ID", "SHOP_ID", "COMMODITY_NAME", "INNAGE", "DELIVERY_NAME", "ESHOP_URL", "DESC")
				.put("RESULT", 1).put("OLD_COMMODITY_ID", id).put("NEW_PRICE", g.get("PRICE")).put("SHOP_NAME", shop.get("SHOP_NAME"))
				.put("ONLINE", online(g, shop)).put("PIC_LIST", g.get("PICS")).put("BIGPIC_LIST", g.get("BIGPICS"))
				.put("SUB_COMMODITY_LIST", subs).put("MAIN_PIC", g.getJSONArray("PICS").get(0));
		JSONObject m = c.sessionMember();
		if (m != null) {
			JSONObject sub = mine(s, "lowPriceSubs", m, id), buy = mine(s, "buyReminders", m, id);
			if (sub != null) {
				reply.put("MEMBER_SUB_ID", sub.get("MEMBER_SUB_ID")).put("EXP_PRICE", sub.get("WANT_PRICE"));
			}
			if (buy != null) {
				reply.put("COMMODITY_BUY_ID", buy.get("COMMODITY_BUY_ID")).put("BUY_DAYS", buy.get("BUY_DAYS"))
						.put("LAST_BUY_TIME", buy.get("LAST_BUY_DATE"));
			}
		}
		return reply;
	}

	/** A shop's delivery methods (SHOP_ID), all of them. */
	public JSONObject queryCommodityDeliList(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject d : c.server.rows("deliveryOrgs")) {
			if (d.optLong("SHOP_ID") == c.p.optLong("SHOP_ID")) {
				list.put(Call.pick(d, "DELIVERY_NAME", "NOTE"));
			}
		}
		return Call.ok().put("DATALIST", list);
	}

	/** Points goods, paged: SHOP_ID (0 any) and KEY a part of the name. */
	public JSONObject queryScoreList(Call c) throws Exception {
		long shopId = c.p.optLong("SHOP_ID");
		String key = c.p.isNull("KEY") ? "" : c.p.optString("KEY");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject sg : c.server.rows("scoreGoods")) {
			if ((shopId == 0 || sg.optLong("SHOP_ID") == shopId) && sg.getString("COMMODITY_NAME").contains(key)) {
				rows.add(Call.pick(sg, "COMMODITY_SCORE_ID", "SHOP_ID", "COMMODITY_NAME", "OLD_PRICE", "PRICE", "SCORE", "INNAGE",
						"BUY_COUNT").put("MAIN_PIC", sg.getJSONArray("PICS").get(0)));
			}
		}
		return c.page(rows);
	}

	/**
	 * One points commodity by COMMODITY_SCORE_ID: PRICE yuan plus SCORE points, INNAGE its stock and
	 * BUY_COUNT what is bought of it; delivery and ONLINE as its commodity's.
	 */
	public JSONObject queryScore(Call c) throws Exception {
		ShopServer s = c.server;
		JSONObject sg = s.find("scoreGoods", "COMMODITY_SCORE_ID", c.p.optLong("COMMODITY_SCORE_ID"));
		if (sg == null) {
			return Call.ok().put("NO_DATA", 1);
		}
		JSONObject g = s.find("commodities", "COMMODITY_ID", sg.get("COMMODITY_ID"));
		JSONObject shop = s.find("shops", "SHOP_ID", sg.get("SHOP_ID"));
		return Call.pick(sg, "COMMODITY_SCORE_ID", "SHOP_ID", "COMMODITY_ID", "COMMODITY_NAME", "OLD_PRICE", "PRICE", "SCORE",
				"INNAGE", "BUY_COUNT", "REMARK").put("RESULT", 1).put("OLD_COMMODITY_ID", sg.get("COMMODITY_ID"))
				.put("SHOP_NAME", shop.get("SHOP_NAME")).put("DELIVERY_NAME", g.get("DELIVERY_NAME"))
				.put("ESHOP_URL", g.get("ESHOP_URL")).put("ONLINE", online(g, shop))
				.put("PIC_LIST", sg.get("PICS")).put("BIGPIC_LIST", sg.get("BIGPICS"));
	}

	/** The best sellers, paged: most SALE_COUNT first, ROWNUM the rank. */
	public JSONObject queryHotCommodityList(Call c) throws Exception {
		List<JSONObject> goods = c.server.rows("commodities");
		Collections.sort(goods, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int bySales = Integer.compare(b.optInt("SALE_COUNT"), a.optInt("SALE_COUNT"));
				return bySales != 0 ? bySales : Long.compare(a.optLong("COMMODITY_ID"), b.optLong("COMMODITY_ID"));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : goods) {
			rows.add(row(c, g, "SALE_COUNT", "PRICE").put("ROWNUM", rows.size() + 1));
		}
		return c.page(rows);
	}

	/** Price drops, paged, latest first: of one shop's goods (SHOP_ID, 0 any), KEY a part of the name or the BARCODE. */
	public JSONObject queryLowLogList(Call c) throws Exception {
		long shopId = c.p.optLong("SHOP_ID");
		String key = c.p.isNull("KEY") ? "" : c.p.optString("KEY");
		List<JSONObject> logs = c.server.rows("priceLogs");
		Collections.sort(logs, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("UPDATE_TIME").compareTo(a.optString("UPDATE_TIME"));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject log : logs) {
			JSONObject g = c.server.find("commodities", "COMMODITY_ID", log.get("COMMODITY_ID"));
			if ((shopId == 0 || g.optLong("SHOP_ID") == shopId) && (g.getString("COMMODITY_NAME").contains(key) || key.equals(g.optString("BARCODE")))) {
				rows.add(row(c, g).put("COMMODITY_PRICE_LOG_ID", log.get("COMMODITY_PRICE_LOG_ID"))
						.put("OLD_PRICE", log.get("OLD_PRICE")).put("NEW_PRICE", log.get("NEW_PRICE")).put("CLICK_COUNT", log.get("CLICK_COUNT")));
			}
		}
		return c.page(rows);
	}

	/** A goods list row: the commodity's id, shop, name, the given keys, SHOP_NAME and MAIN_PIC. */
	private static JSONObject row(Call c, JSONObject g, String... keys) throws Exception {
		JSONObject shop = c.server.find("shops", "SHOP_ID", g.get("SHOP_ID"));
		JSONObject row = Call.pick(g, "COMMODITY_ID", "SHOP_ID", "COMMODITY_NAME");
		for (String k : keys) {
			row.put(k, g.get(k));
		}
		return row.put("SHOP_NAME", shop.get("SHOP_NAME")).put("MAIN_PIC", g.getJSONArray("PICS").get(0));
	}

	private static int online(JSONObject goods, JSONObject shop) {
		return goods.optInt("ONLINE") == 1 && shop.optInt("ONLINE") == 1 ? 1 : 0;
	}

	/** The member's row of a table (a subscription or a reminder) for the commodity, or null. */
	private static JSONObject mine(ShopServer s, String table, JSONObject member, long goodsId) {
		for (JSONObject row : s.rows(table)) {
			if (row.optLong("MEMBER_ID") == member.optLong("MEMBER_ID") && row.optLong("COMMODITY_ID") == goodsId) {
				return row;
			}
		}
		return null;
	}
}
