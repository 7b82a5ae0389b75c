/*
 * Part of the shop server stand-in (see ShopServer): one web-service call, its params and the helpers
 * every method uses.
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class Call {
	/** Thrown by member(): the reply becomes {RESULT:0, NOLOGIN:1}. */
	static class NoLogin extends RuntimeException {
	}

	public final ShopServer server;
	/** The request's params (in1), with the app's TOKEN, MEMBER_ID, VERSION_CODE and VERSION_NAME. */
	public final JSONObject p;

	Call(ShopServer server, JSONObject p) {
		this.server = server;
		this.p = p;
	}

	/** The member whose live session the request's TOKEN and MEMBER_ID make, or null. */
	public JSONObject sessionMember() {
		Long id = server.sessions.get(p.optString("TOKEN"));
		return id != null && id == p.optLong("MEMBER_ID", -1) ? server.find("members", "MEMBER_ID", id) : null;
	}

	/** For member-scoped methods: the session's member; a stale or missing session answers NOLOGIN:1. */
	public JSONObject member() {
		JSONObject m = sessionMember();
		if (m == null) {
			throw new NoLogin();
		}
		return m;
	}

	/** A list reply: RESULT 1, the PAGENO-th page of PAGESIZE rows as DATALIST, and PAGECNT. */
	public JSONObject page(List<JSONObject> rows) throws Exception {
		int size = Math.max(1, p.optInt("PAGESIZE", 10)), no = Math.max(1, p.optInt("PAGENO", 1));
		JSONArray list = new JSONArray();
		for (int i = (no - 1) * size; i < Math.min(rows.size(), no * size); i++) {
			list.put(rows.get(i));
		}
		return ok().put("DATALIST", list).put("PAGECNT", (rows.size() + size - 1) / size);
	}

	/** A new reply object holding the given keys of a row (absent keys stay absent). */
	public static JSONObject pick(JSONObject row, String... keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.putOpt(k, row.opt(k));
		}
		return out;
	}

	public static JSONObject ok() throws Exception {
		return new JSONObject().put("RESULT", 1);
	}

	public static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("RESULT", 0).put("RESULTMSG", msg);
	}
}
