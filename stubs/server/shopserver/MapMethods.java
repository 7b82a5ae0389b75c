/*
 * Part of the shop server stand-in (see ShopServer): the maps' methods, the shops on the shop map and
 * the brand activities by shop on the brand map.
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class MapMethods {

	/**
	 * The shop map's shops: the same query as the shop list (KEY a part of the name, RANGE metres
	 * around the centre, 0 none, nearest first, SHOP_ID left out), with their coordinates.
	 */
	public JSONObject queryShopMapList(Call c) throws Exception {
		return new ShopMethods().queryShopList(c);
	}

	/**
	 * One row per shop and brand with an activity there: the shop's coordinates, the brand's name and
	 * logo.
	 */
	public JSONObject queryBrandMap(Call c) throws Exception {
		JSONArray list = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (JSONObject a : c.server.rows("activities")) {
			JSONObject brand = c.server.find("brands", "BRAND_ID", a.optLong("BRAND_ID"));
			if (brand != null && seen.add(a.optLong("SHOP_ID") + "/" + a.optLong("BRAND_ID"))) {
				JSONObject shop = c.server.find("shops", "SHOP_ID", a.get("SHOP_ID"));
				list.put(Call.pick(shop, "SHOP_ID", "LONGITUDE", "LATITUDE")
						.put("BRAND_ID", brand.get("BRAND_ID")).put("BRAND_NAME", brand.get("BRAND_NAME"))
						.put("MAIN_PIC", brand.get("MAIN_PIC")));
			}
		}
		return Call.ok().put("DATALIST", list);
	}
}
