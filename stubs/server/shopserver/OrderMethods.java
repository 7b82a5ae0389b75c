/*
 * Part of the shop server stand-in (see ShopServer): settling, addresses, orders and online payment
 * (the order screens and the member's order lists). Prices and stock are re-checked against the seed
 * data, money is counted in BigDecimal and replied as yuan text with two decimals. An order's PAY_STATE
 * changes only when a payment is confirmed, and nothing here confirms one.
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OrderMethods {

	/** The member's addresses (the requested one first), the shop's pay channels and delivery orgs. */
	public JSONObject queryOrderSettleInfo(Call c) throws Exception {
		ShopServer s = c.server;
		JSONObject m = c.member();
		long shopId = c.p.optLong("SHOP_ID");
		List<JSONObject> rows = addresses(c, m);
		for (JSONObject row : rows) {
			if (row.optLong("DELIVERY_ADDR_ID") == c.p.optLong("DELIVERY_ADDR_ID", -1)) {
				rows.remove(row);
				rows.add(0, row);
				break;
			}
		}
		JSONArray address = new JSONArray();
		for (JSONObject row : rows) {
			address.put(Call.pick(row, "RECEIVER_NAME", "RECEIVER_TEL", "ADDR", "DELIVERY_ADDR_ID"));
		}
		JSONArray channels = new JSONArray();
		for (JSONObject row : s.rows("payChannels")) {
			if (accepts(row, shopId)) {
				channels.put(Call.pick(row, "PAY_CHANNEL_ID", "CHANNEL_CODE", "NAME", "NOTE"));
			}
		}
		JSONArray deliverys = new JSONArray();
		for (JSONObject row : s.rows("deliveryOrgs")) {
			if (row.optLong("SHOP_ID") == shopId) {
				deliverys.put(Call.pick(row, "DELIVERY_ORG_ID", "DELIVERY_NAME", "DELIVERY_PRICE", "FREE_PRICE", "NOTE"));
			}
		}
		return Call.ok().put("ADDRESS", address).put("CHANNELS", channels).put("DELIVERYS", deliverys);
	}

	/**
	 * One shop's cart as an order: each line is re-priced and its stock checked (a spec's own stock when
	 * COMMODITY_ID names a spec); points lines (with SCORE) against the points goods of the shop and the
	 * member's balance. Then stock is lowered and the order stored, unpaid.
	 */
	public JSONObject saveOrder(Call c) throws Exception {
		ShopServer s = c.server;
		JSONObject m = c.member();
		JSONObject order = newOrder(c, m);
		if (order.has("RESULTMSG")) {
			return order;
		}
		JSONArray lines = c.p.optJSONArray("COMM_ITEMS");
		if (lines == null || lines.length() == 0) {
			return Call.fail("购物车为空");
		}
		BigDecimal goods = BigDecimal.ZERO, cash = BigDecimal.ZERO;
		long payScore = 0;
		List<Object[]> takes = new ArrayList<Object[]>(); // {row, key, count}: stock taken once every line is good
		JSONArray items = new JSONArray();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			int count = line.optInt("COUNT");
			long shopId = order.getLong("SHOP_ID");
			if (line.has("SCORE")) {
				JSONObject score = scoreGoods(s, shopId, line.optLong("COMMODITY_ID"), line.optLong("NEW_COMMODITY_ID"));
				if (score == null || count <= 0) {
					return Call.fail("积分商品已下架：" + line.optString("COMMODITY_NAME"));
				}
				String name = score.getString("COMMODITY_NAME");
				BigDecimal price = money(score.get("PRICE"));
				if (price.compareTo(money(line.opt("PRICE"))) != 0 || money(line.opt("SCORE")).compareTo(money(score.get("SCORE"))) != 0) {
					return Call.fail("商品价格已变动：" + name);
				}
				if (score.getInt("INNAGE") < score.getInt("BUY_COUNT") + count) {
					return Call.fail("库存不足：" + name);
				}
				goods = goods.add(price.multiply(BigDecimal.valueOf(count)));
				payScore += score.getLong("SCORE") * count;
				items.put(new JSONObject().put("COMMODITY_ID", score.get("COMMODITY_ID"))
						.put("NEW_COMMODITY_ID", line.optLong("NEW_COMMODITY_ID")).put("COMMODITY_NAME", name)
						.put("COUNT", count).put("PRICE", text(price)).put("SCORE", score.get("SCORE")).put("SPEC", "")
						.put("PICTURE_URL", score.getJSONArray("PICS").getString(0)));
				takes.add(new Object[] {score, "BUY_COUNT", -count});
				continue;
			}
			// A spec line names the spec in COMMODITY_ID and its commodity in NEW_COMMODITY_ID; a plain line only the latter.
			long id = line.optLong("COMMODITY_ID");
			JSONObject[] found = goods(s, shopId, id != 0 ? id : line.optLong("NEW_COMMODITY_ID"));
			if (found == null || count <= 0) {
				return Call.fail("商品已下架：" + line.optString("COMMODITY_NAME"));
			}
			JSONObject commodity = found[0], spec = found[1];
			String name = commodity.getString("COMMODITY_NAME");
			BigDecimal price = money((spec != null ? spec : commodity).get("PRICE"));
			if (price.compareTo(money(line.opt("PRICE"))) != 0) {
				return Call.fail("商品价格已变动：" + name);
			}
			if ((spec != null ? spec : commodity).getInt("INNAGE") < count) {
				return Call.fail("库存不足：" + name);
			}
			goods = goods.add(price.multiply(BigDecimal.valueOf(count)));
			cash = cash.add(price.multiply(BigDecimal.valueOf(count)));
			items.put(new JSONObject().put("COMMODITY_ID", commodity.get("COMMODITY_ID"))
					.put("NEW_COMMODITY_ID", line.optLong("NEW_COMMODITY_ID")).put("COMMODITY_NAME", name)
					.put("COUNT", count).put("PRICE", text(price)).put("SPEC", spec != null ? spec.getString("SPECVALUE") : "")
					.put("PICTURE_URL", commodity.getJSONArray("PICS").getString(0)));
			takes.add(new Object[] {commodity, "INNAGE", count});
			if (spec != null) {
				takes.add(new Object[] {spec, "INNAGE", count});
			}
		}
		if (m.optLong("SCORE_BALANCE") < payScore) {
			return Call.fail("积分不足");
		}
		for (Object[] take : takes) {
			JSONObject row = (JSONObject) take[0];
			row.put((String) take[1], row.getInt((String) take[1]) - (Integer) take[2]);
		}
		long getScore = cash.setScale(0, RoundingMode.DOWN).longValue();
		m.put("SCORE_BALANCE", m.optLong("SCORE_BALANCE") - payScore + getScore);
		m.put("SCORE_AMOUNT", m.optLong("SCORE_AMOUNT") + getScore);
		store(s, order, goods, items, String.valueOf(payScore), String.valueOf(getScore));
		return placed(s, order).put("SCORE_BALANCE", m.get("SCORE_BALANCE"));
	}

	/** A group buy as an order of one at the group price; the group forms when SALE_COUNT have joined. */
	public JSONObject saveGroupBuyOrder(Call c) throws Exception {
		ShopServer s = c.server;
		JSONObject m = c.member();
		JSONObject order = newOrder(c, m);
		if (order.has("RESULTMSG")) {
			return order;
		}
		JSONObject groupBuy = s.find("groupBuys", "GROUP_BUY_ID", c.p.optLong("GROUP_BUY_ID"));
		if (groupBuy == null || groupBuy.getLong("SHOP_ID") != order.getLong("SHOP_ID")
				|| groupBuy.getString("END_TIME").compareTo(now()) < 0) {
			return Call.fail("团购已结束");
		}
		JSONObject commodity = s.find("commodities", "COMMODITY_ID", groupBuy.get("COMMODITY_ID"));
		if (commodity.getInt("INNAGE") < 1) {
			return Call.fail("库存不足：" + commodity.getString("COMMODITY_NAME"));
		}
		commodity.put("INNAGE", commodity.getInt("INNAGE") - 1);
		groupBuy.put("ORDER_CNT", groupBuy.getInt("ORDER_CNT") + 1);
		BigDecimal price = money(groupBuy.get("SALE_PRICE"));
		JSONArray items = new JSONArray().put(new JSONObject().put("COMMODITY_ID", commodity.get("COMMODITY_ID"))
				.put("COMMODITY_NAME", groupBuy.getString("GROUPBUY_NAME")).put("COUNT", 1).put("PRICE", text(price))
				.put("SPEC", "").put("PICTURE_URL", groupBuy.getJSONArray("PICS").getString(0)));
		order.put("GROUP_BUY_ID", groupBuy.get("GROUP_BUY_ID"));
		store(s, order, price, items, "0", "0");
		return placed(s, order);
	}

	public JSONObject queryAddress(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject row : addresses(c, c.member())) {
			list.put(Call.pick(row, "RECEIVER_NAME", "RECEIVER_TEL", "ADDR", "DELIVERY_ADDR_ID"));
		}
		return Call.ok().put("DATALIST", list);
	}

	public JSONObject saveAddress(Call c) throws Exception {
		JSONObject m = c.member();
		String name = c.p.optString("RECEIVER_NAME").trim(), tel = c.p.optString("RECEIVER_TEL").trim(),
				addr = c.p.optString("ADDR").trim();
		if (name.isEmpty() || tel.isEmpty() || addr.isEmpty()) {
			return Call.fail("送货信息不完整");
		}
		long id = c.server.nextId("addresses", "DELIVERY_ADDR_ID");
		c.server.table("addresses").put(new JSONObject().put("DELIVERY_ADDR_ID", id).put("MEMBER_ID", m.get("MEMBER_ID"))
				.put("RECEIVER_NAME", name).put("RECEIVER_TEL", tel).put("ADDR", addr));
		return Call.ok().put("DELIVERY_ADDR_ID", id);
	}

	/**
	 * Deletes one of the member's addresses (keys addressId and shopId, as OrderAddressActivity sends them);
	 * the reply is the address list left, which the screen shows.
	 */
	public JSONObject delAddress(Call c) throws Exception {
		JSONObject m = c.member();
		JSONArray table = c.server.table("addresses");
		for (int i = 0; i < table.length(); i++) {
			JSONObject row = table.getJSONObject(i);
			if (row.optLong("MEMBER_ID") == m.getLong("MEMBER_ID") && row.optString("DELIVERY_ADDR_ID").equals(c.p.optString("addressId"))) {
				table.remove(i);
				return queryAddress(c);
			}
		}
		return Call.fail("地址不存在");
	}

	public JSONObject queryOrderCommodity(Call c) throws Exception {
		JSONObject o = order(c, "ORDER_FORM_ID", c.p.optLong("ORDER_FORM_ID"), false);
		return o == null ? Call.ok().put("NO_DATA", 1) : detail(o, "DELIVERY_FREE", true).put("SHOP_ID", o.get("SHOP_ID"));
	}

	public JSONObject queryGroupBuyOrderCommodity(Call c) throws Exception {
		JSONObject o = order(c, "ORDER_FORM_ID", c.p.optLong("ORDER_FORM_ID"), true);
		return o == null ? Call.ok().put("NO_DATA", 1) : detail(o, "DELIVERY_FEE", false).put("IS_FINISH", isFinish(c.server, o));
	}

	/** What is left to pay on an online order, with its trade number and the merchant settings. */
	public JSONObject onlinePay(Call c) throws Exception {
		long id = c.p.optLong("FINGER_ORDER_FORM_ID");
		JSONObject o = order(c, "FINGER_ORDER_FORM_ID", id, false);
		o = o != null ? o : order(c, "FINGER_ORDER_FORM_ID", id, true);
		JSONObject reply = Call.ok().put("TYPE", "ONLINEPAY");
		if (o == null || o.getInt("PAY_STATE") == 1 || !"ONLINE".equals(o.getString("BUSINESS_CODE"))) {
			return reply.put("SHOP_ID", "").put("LEFT_MONEY", "0.00");
		}
		return merchant(c.server, o, Call.pick(o, "SHOP_ID", "CHANNEL_CODE", "OUT_TRADE_NO", "LEFT_MONEY")
				.put("RESULT", 1).put("TYPE", "ONLINEPAY"));
	}

	public JSONObject queryMemberOrderList(Call c) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : orders(c, false)) {
			rows.add(Call.pick(o, "ORDER_FORM_ID", "OLD_ORDER_FORM_ID", "CREATE_TIME", "PAY_MONEY", "PAY_SCORE",
					"BUSINESS_CODE", "STATE", "PAY_STATE", "SHOP_NAME"));
		}
		return c.page(rows);
	}

	public JSONObject queryMemberGroupBuyOrderList(Call c) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : orders(c, true)) {
			rows.add(Call.pick(o, "ORDER_FORM_ID", "OLD_ORDER_FORM_ID", "CREATE_TIME", "PAY_MONEY", "BUSINESS_CODE",
					"STATE", "PAY_STATE", "SHOP_NAME").put("IS_FINISH", isFinish(c.server, o)));
		}
		return c.page(rows);
	}

	// ---- helpers ----

	private static boolean accepts(JSONObject channel, long shopId) throws Exception {
		JSONArray shops = channel.getJSONArray("SHOP_IDS");
		for (int i = 0; i < shops.length(); i++) {
			if (shops.getLong(i) == shopId) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> addresses(Call c, JSONObject m) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : c.server.rows("addresses")) {
			if (row.optLong("MEMBER_ID") == m.optLong("MEMBER_ID")) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The order's head from the request (shop, the member's address, the shop's delivery and channel), or a failure reply. */
	private static JSONObject newOrder(Call c, JSONObject m) throws Exception {
		ShopServer s = c.server;
		JSONObject shop = s.find("shops", "SHOP_ID", c.p.optLong("SHOP_ID"));
		JSONObject addr = s.find("addresses", "DELIVERY_ADDR_ID", c.p.optLong("DELIVERY_ADDR_ID"));
		JSONObject delivery = s.find("deliveryOrgs", "DELIVERY_ORG_ID", c.p.optLong("DELIVERY_ORG_ID"));
		JSONObject channel = s.find("payChannels", "PAY_CHANNEL_ID", c.p.optLong("PAY_CHANNEL"));
		if (shop == null) {
			return Call.fail("店铺不存在");
		}
		if (addr == null || addr.optLong("MEMBER_ID") != m.getLong("MEMBER_ID")) {
			return Call.fail("请选择送货地址");
		}
		if (delivery == null || delivery.getLong("SHOP_ID") != shop.getLong("SHOP_ID")) {
			return Call.fail("请选择配送方式");
		}
		if (channel == null || !accepts(channel, shop.getLong("SHOP_ID"))) {
			return Call.fail("请选择支付方式");
		}
		String code = channel.getString("CHANNEL_CODE");
		return new JSONObject().put("MEMBER_ID", m.get("MEMBER_ID")).put("SHOP_ID", shop.get("SHOP_ID"))
				.put("SHOP_NAME", shop.get("SHOP_NAME")).put("DELIVERY_ORG_ID", delivery.get("DELIVERY_ORG_ID"))
				.put("PAY_CHANNEL_ID", channel.get("PAY_CHANNEL_ID")).put("CHANNEL_CODE", code)
				.put("BUSINESS_CODE", "ZHIFUBAO".equals(code) || "YINLIAN".equals(code) ? "ONLINE" : "OFFLINE")
				.put("RECV_NAME", addr.get("RECEIVER_NAME")).put("RECV_ADDR", addr.get("ADDR"))
				.put("RECV_PHONE", addr.get("RECEIVER_TEL")).put("NOTE", c.p.optString("NOTE"))
				.put("DELIVERY_PRICE", delivery.get("DELIVERY_PRICE")).put("FREE_PRICE", delivery.get("FREE_PRICE"));
	}

	/** Money, ids and state of a new order; delivery is free from the org's FREE_PRICE on. */
	private static void store(ShopServer s, JSONObject o, BigDecimal goods, JSONArray items, String payScore, String getScore)
			throws Exception {
		BigDecimal free = money(o.remove("FREE_PRICE")), price = money(o.remove("DELIVERY_PRICE"));
		BigDecimal fee = goods.compareTo(free) >= 0 ? BigDecimal.ZERO : price;
		String money = text(goods.add(fee));
		long id = s.nextId("orders", "ORDER_FORM_ID");
		String time = now();
		o.put("ORDER_FORM_ID", id).put("FINGER_ORDER_FORM_ID", id)
				.put("OLD_ORDER_FORM_ID", time.replaceAll("\\D", "").substring(0, 8) + String.format("%06d", id))
				.put("OUT_TRADE_NO", time.replaceAll("\\D", "") + String.format("%06d", id)).put("CREATE_TIME", time)
				.put("DELIVERY_FEE", text(fee)).put("MONEY", money).put("PAY_MONEY", money).put("LEFT_MONEY", money)
				.put("PAY_SCORE", payScore).put("GET_SCORE", getScore).put("STATE", 0).put("PAY_STATE", 0).put("ITEMS", items);
		s.table("orders").put(o);
	}

	private static JSONObject placed(ShopServer s, JSONObject o) throws Exception {
		return merchant(s, o, Call.pick(o, "MONEY", "OUT_TRADE_NO", "GET_SCORE").put("RESULT", 1)
				.put("ORDER_FORM_IDS", o.getString("ORDER_FORM_ID")));
	}

	/** Alipay orders get the merchant settings the app signs with. */
	private static JSONObject merchant(ShopServer s, JSONObject o, JSONObject reply) throws Exception {
		if ("ZHIFUBAO".equals(o.getString("CHANNEL_CODE"))) {
			JSONObject settings = s.data.getJSONObject("alipayMerchant");
			for (Iterator<String> k = settings.keys(); k.hasNext();) {
				String key = k.next();
				reply.put(key, settings.get(key));
			}
		}
		return reply;
	}

	/** An order with its lines; the fee under the key the screen reads, line points where it shows them. */
	private static JSONObject detail(JSONObject o, String feeKey, boolean score) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray items = o.getJSONArray("ITEMS");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			list.put(Call.pick(item, "PICTURE_URL", "COMMODITY_NAME", "PRICE", "COUNT", "SPEC").putOpt("SCORE", score ? item.opt("SCORE") : null));
		}
		return Call.pick(o, "ORDER_FORM_ID", "CREATE_TIME", "MONEY", "SHOP_NAME", "GET_SCORE", "PAY_STATE", "STATE",
				"FINGER_ORDER_FORM_ID", "LEFT_MONEY", "RECV_NAME", "RECV_ADDR", "RECV_PHONE", "NOTE", "BUSINESS_CODE")
				.put(feeKey, o.get("DELIVERY_FEE")).put("RESULT", 1).put("COMMODITY_LIST", list);
	}

	/** The member's orders, newest first: group-buy ones or the others. */
	private static List<JSONObject> orders(Call c, boolean groupBuy) {
		JSONObject m = c.member();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : c.server.rows("orders")) {
			if (o.optLong("MEMBER_ID") == m.optLong("MEMBER_ID") && o.has("GROUP_BUY_ID") == groupBuy) {
				rows.add(o);
			}
		}
		Collections.reverse(rows);
		return rows;
	}

	private static JSONObject order(Call c, String key, long id, boolean groupBuy) {
		for (JSONObject o : orders(c, groupBuy)) {
			if (o.optLong(key) == id) {
				return o;
			}
		}
		return null;
	}

	private static int isFinish(ShopServer s, JSONObject o) {
		JSONObject g = s.find("groupBuys", "GROUP_BUY_ID", o.opt("GROUP_BUY_ID"));
		return g.optInt("ORDER_CNT") >= g.optInt("SALE_COUNT") ? 1 : 0;
	}

	/** The commodity and, when the id is one of its specs, the spec; null when no such goods are in the shop. */
	private static JSONObject[] goods(ShopServer s, long shopId, long id) throws Exception {
		for (JSONObject commodity : s.rows("commodities")) {
			if (commodity.optLong("SHOP_ID") != shopId) {
				continue;
			}
			if (commodity.optLong("COMMODITY_ID") == id) {
				return new JSONObject[] {commodity, null};
			}
			JSONArray specs = commodity.optJSONArray("SPECS");
			for (int i = 0; specs != null && i < specs.length(); i++) {
				if (specs.getJSONObject(i).optLong("COMMODITY_ID") == id) {
					return new JSONObject[] {commodity, specs.getJSONObject(i)};
				}
			}
		}
		return null;
	}

	/** The shop's points goods for the line: by its COMMODITY_SCORE_ID or by its commodity's id. */
	private static JSONObject scoreGoods(ShopServer s, long shopId, long commodityId, long newCommodityId) {
		for (JSONObject row : s.rows("scoreGoods")) {
			if (row.optLong("SHOP_ID") == shopId && (row.optLong("COMMODITY_ID") == commodityId
					|| row.optLong("COMMODITY_ID") == newCommodityId || row.optLong("COMMODITY_SCORE_ID") == newCommodityId)) {
				return row;
			}
		}
		return null;
	}

	private static BigDecimal money(Object v) {
		return new BigDecimal(String.valueOf(v)).setScale(2, RoundingMode.HALF_UP);
	}

	private static String text(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
