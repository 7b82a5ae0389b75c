/*
 * Part of the shop server stand-in (see ShopServer): the start-up methods, the home background
 * (WelcomeActvity) and the member's unread notification (NotificationService).
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupMethods {

	/** For the screen's width: the smallest background at least as wide, else the widest. */
	public JSONObject getBackGroundImg(Call c) throws Exception {
		int width = c.p.optInt("width");
		JSONObject best = null;
		for (JSONObject row : c.server.rows("backgrounds")) {
			int w = row.getInt("WIDTH");
			if (best == null) {
				best = row;
			} else if (best.getInt("WIDTH") >= width ? w >= width && w < best.getInt("WIDTH")
					: w > best.getInt("WIDTH")) {
				best = row;
			}
		}
		return best == null ? Call.fail("没有背景图片") : Call.ok().put("URL", best.get("URL"));
	}

	/** The oldest message for all members or this one that the member has not got yet; it is then got. */
	public JSONObject queryNotifyMessage(Call c) throws Exception {
		long id = c.member().getLong("MEMBER_ID");
		for (JSONObject row : c.server.rows("notifications")) {
			JSONArray readBy = row.getJSONArray("READ_BY");
			boolean read = false;
			for (int i = 0; i < readBy.length(); i++) {
				read |= readBy.getLong(i) == id;
			}
			if (!read && (row.getLong("MEMBER_ID") == 0 || row.getLong("MEMBER_ID") == id)) {
				readBy.put(id);
				return Call.pick(row, "NOTIFY_MSG", "JUMP_TYPE").put("RESULT", 1);
			}
		}
		return Call.ok();
	}
}
