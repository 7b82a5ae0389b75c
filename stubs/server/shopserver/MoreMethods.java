/*
 * Part of the shop server stand-in (see ShopServer): the settings tab's methods, the update check
 * (VersionUpgrade) and the member's feedback (FeedBackActivity).
 */
package shopserver;

import org.json.JSONObject;

public class MoreMethods {

	/**
	 * The newest version against the app's VERSION_CODE. ISFORCED: 0 none newer, 1 a newer one,
	 * 2 a newer one and one of the newer ones FORCED, 3 the newest has no package (UPDATE_URL).
	 */
	public JSONObject checkversion(Call c) throws Exception {
		int code = c.p.optInt("VERSION_CODE");
		JSONObject newest = null;
		boolean forced = false;
		for (JSONObject v : c.server.rows("versions")) {
			if (v.getInt("VERSION_CODE") > code) {
				forced |= v.optInt("FORCED") == 1;
				newest = newest == null || v.getInt("VERSION_CODE") > newest.getInt("VERSION_CODE") ? v : newest;
			}
		}
		if (newest == null) {
			return Call.ok().put("ISFORCED", "0");
		}
		return Call.pick(newest, "VERSION_NAME", "REMARK", "UPDATE_URL").put("RESULT", 1)
				.put("ISFORCED", newest.optString("UPDATE_URL").isEmpty() ? "3" : forced ? "2" : "1");
	}

	/** Stores the member's CONTENT. */
	public JSONObject feedback(Call c) throws Exception {
		JSONObject m = c.member();
		c.server.table("feedbacks").put(new JSONObject().put("FEEDBACK_ID", c.server.nextId("feedbacks", "FEEDBACK_ID"))
				.put("MEMBER_ID", m.get("MEMBER_ID")).put("CONTENT", c.p.optString("CONTENT")));
		return Call.ok();
	}
}
