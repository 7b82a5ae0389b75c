/*
 * Part of the shop server stand-in (see ShopServer): the brand methods of the brand tab (the A-Z brand
 * list, a brand's detail) and the sort list of the brand and commodity categories.
 */
package shopserver;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrandMethods {

	/**
	 * Brands in pinyin order of their names: KEY a part of the name; BRAND_SORT_ID 0 all, -1 those with
	 * activities, -2 the recommended ones, else a brand sort. ACTIVITY_CNT counts each brand's activities.
	 */
	public JSONObject queryAllBrand(Call c) throws Exception {
		String key = c.p.optString("KEY");
		long sortId = c.p.optLong("BRAND_SORT_ID");
		List<JSONObject> brands = new ArrayList<JSONObject>();
		for (JSONObject b : c.server.rows("brands")) {
			int acCnt = activities(c, b.getLong("BRAND_ID")).size();
			boolean inSort = sortId == 0 || (sortId == -1 && acCnt > 0) || (sortId == -2 && b.optInt("RECOMMEND") == 1)
					|| b.optLong("BRAND_SORT_ID") == sortId;
			if (inSort && b.getString("BRAND_NAME").contains(key)) {
				brands.add(Call.pick(b, "BRAND_ID", "BRAND_NAME", "MAIN_PIC").put("ACTIVITY_CNT", acCnt));
			}
		}
		Collections.sort(brands, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return pinyin(a.optString("BRAND_NAME")).compareTo(pinyin(b.optString("BRAND_NAME")));
			}
		});
		return Call.ok().put("DATALIST", new JSONArray(brands));
	}

	/** One brand: its name, story, pictures and (DATALIST) its activities. */
	public JSONObject queryBrandDetail(Call c) throws Exception {
		JSONObject b = c.server.find("brands", "BRAND_ID", c.p.optLong("BRAND_ID"));
		if (b == null) {
			return Call.fail("品牌不存在");
		}
		JSONArray acs = new JSONArray();
		for (JSONObject a : activities(c, b.getLong("BRAND_ID"))) {
			acs.put(Call.pick(a, "MAIN_PIC", "ACTIVITY_NAME").put("SHOP_ACTIVITY_ID", a.getInt("ACTIVITY_ID")));
		}
		return Call.pick(b, "BRAND_ID", "BRAND_NAME", "BRAND_STORY").put("RESULT", 1).put("PIC_LIST", b.get("PICS"))
				.put("BIGPIC_LIST", b.get("BIGPICS")).put("DATALIST", acs);
	}

	/** The sorts of a TYPE (1 commodity, 2 brand); GET_AC 1 adds ACTIVITY_CNT, the brands with activities. */
	public JSONObject querySortList(Call c) throws Exception {
		JSONArray sorts = new JSONArray();
		for (JSONObject s : c.server.rows("sorts")) {
			if (s.optInt("TYPE") == c.p.optInt("TYPE")) {
				sorts.put(Call.pick(s, "SORT_ID", "P_ID", "LOGO", "SORT_NAME"));
			}
		}
		JSONObject reply = Call.ok().put("DATALIST", sorts);
		if (c.p.optInt("GET_AC") == 1) {
			int acBrands = 0;
			for (JSONObject b : c.server.rows("brands")) {
				acBrands += activities(c, b.getLong("BRAND_ID")).isEmpty() ? 0 : 1;
			}
			reply.put("ACTIVITY_CNT", acBrands);
		}
		return reply;
	}

	private static List<JSONObject> activities(Call c, long brandId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : c.server.rows("activities")) {
			if (a.optLong("BRAND_ID") == brandId) {
				list.add(a);
			}
		}
		return list;
	}

	/** The name in toneless pinyin, other characters kept, for the A-Z order. */
	private static String pinyin(String name) {
		StringBuilder out = new StringBuilder();
		for (char ch : name.toCharArray()) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(ch);
			out.append(py == null || py.length == 0 ? String.valueOf(Character.toLowerCase(ch)) : py[0].replaceAll("\\d", ""));
		}
		return out.toString();
	}
}
