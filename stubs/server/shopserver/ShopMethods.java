/*
 * Part of the shop server stand-in (see ShopServer): the shop tab's methods, the shop list (by sort,
 * name and distance; also a shop's neighbours), a shop's detail, the goods list and the ad strips.
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopMethods {
	/** The radius (metres) of a shop's neighbours: SHOP_CNT of the detail, RANGE of the nearby list. */
	static final int NEARBY = 2000;

	/**
	 * Shops, paged: SHOP_SORT_ID as ShopSortListActivity names it (0 all, 1 the malls, 2 those with
	 * activities, 3 the recommended ones), KEY a part of the name, RANGE (metres, 0 none) around the
	 * centre CENTER_LONGITUDE/LATITUDE, nearest first; SHOP_DIST only with a centre. SHOP_ID names the
	 * shop the list is around: it is left out, and SHOP_NAME is its name.
	 */
	public JSONObject queryShopList(Call c) throws Exception {
		int sortId = c.p.optInt("SHOP_SORT_ID");
		String key = text(c, "KEY");
		int range = c.p.optInt("RANGE");
		long shopId = c.p.optLong("SHOP_ID");
		boolean centre = !c.p.isNull("CENTER_LONGITUDE") && !c.p.isNull("CENTER_LATITUDE");
		double lon = c.p.optDouble("CENTER_LONGITUDE"), lat = c.p.optDouble("CENTER_LATITUDE");
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject s : c.server.rows("shops")) {
			int dist = centre ? distance(lon, lat, s) : -1;
			int acCnt = count(c, "activities", s.getLong("SHOP_ID"));
			boolean inSort = sortId == 0 || (sortId == 1 && s.optInt("SHOP_SORT_ID") == 1) || (sortId == 2 && acCnt > 0)
					|| (sortId == 3 && s.optInt("RECOMMEND") == 1);
			if (inSort && s.getString("SHOP_NAME").contains(key)
					&& (range <= 0 || (centre && dist <= range)) && s.getLong("SHOP_ID") != shopId) {
				JSONObject row = Call.pick(s, "SHOP_ID", "SHOP_NAME", "SHOP_ICON", "SHOP_ADDR", "LONGITUDE", "LATITUDE")
						.put("ACTIVITY_CNT", acCnt);
				shops.add(centre ? row.put("SHOP_DIST", dist) : row);
			}
		}
		Collections.sort(shops, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int byDist = Integer.compare(a.optInt("SHOP_DIST"), b.optInt("SHOP_DIST"));
				return byDist != 0 ? byDist : Long.compare(a.optLong("SHOP_ID"), b.optLong("SHOP_ID"));
			}
		});
		JSONObject around = c.server.find("shops", "SHOP_ID", shopId);
		return c.page(shops).putOpt("SHOP_NAME", around == null ? null : around.get("SHOP_NAME"));
	}

	/** One shop: where it is, what it has (counts of coupons, activities, price drops, neighbours), pictures. */
	public JSONObject queryShopDetail(Call c) throws Exception {
		JSONObject s = c.server.find("shops", "SHOP_ID", c.p.optLong("SHOP_ID"));
		if (s == null) {
			return Call.ok().put("NO_DATA", 1);
		}
		long id = s.getLong("SHOP_ID");
		int coupons = 0, drops = 0, nearby = 0;
		for (JSONObject e : c.server.rows("ecoupons")) {
			coupons += e.optLong("SHOP_ID") == id && e.optInt("NEW_MEMBER") == 0 ? 1 : 0;
		}
		for (JSONObject log : c.server.rows("priceLogs")) {
			JSONObject goods = c.server.find("commodities", "COMMODITY_ID", log.get("COMMODITY_ID"));
			drops += goods != null && goods.optLong("SHOP_ID") == id ? 1 : 0;
		}
		for (JSONObject other : c.server.rows("shops")) {
			nearby += other != s && distance(s.getDouble("LONGITUDE"), s.getDouble("LATITUDE"), other) <= NEARBY ? 1 : 0;
		}
		boolean hasAd = false;
		for (JSONObject ad : c.server.rows("ads")) {
			hasAd |= ad.optInt("AD_PLACE_ID") == 3 && ad.optInt("TARGET_TYPE") == 2 && ad.optLong("TARGET_ID") == id;
		}
		return Call.pick(s, "SHOP_ID", "SHOP_NAME", "LONGITUDE", "LATITUDE", "TEL", "SHORT_DESC").put("RESULT", 1)
				.put("ADDRESS", s.get("SHOP_ADDR")).put("ECOUPON_CNT", coupons)
				.put("ACTIVITY_CNT", count(c, "activities", id)).put("LOWPRICE_CNT", drops).put("SHOP_CNT", nearby)
				.put("HAS_COMM", count(c, "commodities", id) > 0 ? "1" : "0").put("HAS_AD", hasAd ? "1" : "0")
				.put("PIC_LIST", s.get("PICS")).put("BIGPIC_LIST", s.get("BIGPICS"));
	}

	/**
	 * Goods, paged: SHOP_ID, BRAND_ID, COMM_SORT_ID (a sort or its parent; 0 any) and KEY a part of the
	 * name. MAIN_PIC is the first picture.
	 */
	public JSONObject queryShopCommodityList(Call c) throws Exception {
		long shopId = c.p.optLong("SHOP_ID"), brandId = c.p.optLong("BRAND_ID"), sortId = c.p.optLong("COMM_SORT_ID");
		String key = text(c, "KEY");
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (JSONObject g : c.server.rows("commodities")) {
			JSONObject sort = c.server.find("sorts", "SORT_ID", g.optLong("SORT_ID"));
			if ((shopId == 0 || g.optLong("SHOP_ID") == shopId) && (brandId == 0 || g.optLong("BRAND_ID") == brandId)
					&& (sortId == 0 || g.optLong("SORT_ID") == sortId || (sort != null && sort.optLong("P_ID") == sortId))
					&& g.getString("COMMODITY_NAME").contains(key)) {
				JSONObject shop = c.server.find("shops", "SHOP_ID", g.get("SHOP_ID"));
				goods.add(Call.pick(g, "COMMODITY_ID", "SHOP_ID", "COMMODITY_NAME", "PRICE")
						.put("SHOP_NAME", shop.get("SHOP_NAME")).put("MAIN_PIC", g.getJSONArray("PICS").get(0)));
			}
		}
		return c.page(goods);
	}

	/**
	 * The ads of an AD_PLACE_ID, those of one target (TARGET_TYPE + TARGET_ID) where it is given, with the
	 * place's size in dp. With no ad there is no LIST.
	 */
	public JSONObject queryAd(Call c) throws Exception {
		int place = c.p.optInt("AD_PLACE_ID");
		JSONArray list = new JSONArray();
		for (JSONObject ad : c.server.rows("ads")) {
			if (ad.optInt("AD_PLACE_ID") == place && (c.p.isNull("TARGET_TYPE")
					|| (ad.optInt("TARGET_TYPE") == c.p.optInt("TARGET_TYPE") && ad.optLong("TARGET_ID") == c.p.optLong("TARGET_ID")))) {
				list.put(Call.pick(ad, "IMG_URL", "LINK_URL", "LINK_TYPE", "LINK_PARAM"));
			}
		}
		JSONObject size = c.server.find("adPlaces", "AD_PLACE_ID", place);
		JSONObject reply = size == null ? Call.ok() : Call.pick(size, "WIDTH", "HEIGHT").put("RESULT", 1);
		return list.length() == 0 ? reply : reply.put("LIST", list);
	}

	/** A text param, "" when it is absent or null. */
	private static String text(Call c, String key) {
		return c.p.isNull(key) ? "" : c.p.optString(key);
	}

	/** The rows of a table that belong to a shop. */
	private static int count(Call c, String table, long shopId) {
		int n = 0;
		for (JSONObject row : c.server.rows(table)) {
			n += row.optLong("SHOP_ID") == shopId ? 1 : 0;
		}
		return n;
	}

	/** Great-circle distance in metres from a point to a shop. */
	private static int distance(double lon, double lat, JSONObject shop) throws Exception {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(shop.getDouble("LATITUDE"));
		double dp = p2 - p1, dl = Math.toRadians(shop.getDouble("LONGITUDE") - lon);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}
}
