/*
 * Part of the shop server stand-in (see ShopServer): the member-session methods that
 * LoginOrRegService calls (device registration, login, session check, the new member's gift).
 */
package shopserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MemberMethods {

	/** Device registration: DEVICE_ID + TYPE map to one device member, made on first sight. */
	public JSONObject initMember(Call c) throws Exception {
		ShopServer s = c.server;
		String deviceId = c.p.optString("DEVICE_ID");
		int type = c.p.optInt("TYPE");
		if (deviceId.isEmpty()) {
			return Call.fail("缺少设备号");
		}
		JSONObject m = null;
		for (JSONObject row : s.rows("members")) {
			if (deviceId.equals(row.optString("DEVICE_ID")) && type == row.optInt("TYPE")) {
				m = row;
			}
		}
		boolean isNew = m == null;
		if (isNew) {
			long id = s.nextId("members", "MEMBER_ID");
			m = new JSONObject().put("MEMBER_ID", id).put("USERNAME", "finger" + id)
					.put("PASSWD", ShopServer.md5(UUID.randomUUID().toString())).put("NICKNAME", "").put("SEX", "1")
					.put("PHONE", "").put("EMAIL", "").put("IS_AUTO", "0").put("LOGIN_TIME", "")
					.put("SCORE_AMOUNT", 0).put("SCORE_BALANCE", 0).put("GIFTED", 0)
					.put("DEVICE_ID", deviceId).put("TYPE", type);
			s.table("members").put(m);
		}
		m.putOpt("DEVICE_TYPE", c.p.opt("DEVICE_TYPE")).putOpt("ANDROID_VERSION", c.p.opt("ANDROID_VERSION"))
				.putOpt("VERSION_NO", c.p.opt("VERSION_NO"));
		JSONObject version = s.find("versions", "VERSION_CODE", c.p.optString("VERSION_NO"));
		return Call.pick(m, "USERNAME", "PASSWD", "MEMBER_ID").put("RESULT", 1).put("ISOLD", isNew ? "0" : "1")
				.putOpt("VERSION_KEY", version == null ? null : version.opt("VERSION_KEY"));
	}

	/** USERNAME + PASSWD (the MD5 hex the app sends): a fresh TOKEN bound to the member. */
	public JSONObject login(Call c) throws Exception {
		ShopServer s = c.server;
		JSONObject m = s.find("members", "USERNAME", c.p.optString("USERNAME"));
		String passwd = c.p.optString("PASSWD");
		if (m == null || passwd.isEmpty() || !passwd.equalsIgnoreCase(m.optString("PASSWD"))) {
			return Call.fail("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		long id = m.getLong("MEMBER_ID");
		s.sessions.put(token, id);
		m.put("LOGIN_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		MemberCentreMethods.watch(c, id);
		int gifts = 0, lowPrice = 0, assistant = 0;
		for (JSONObject row : s.rows("couponLogs")) {
			gifts += row.optLong("MEMBER_ID") == id ? 1 : 0;
		}
		for (JSONObject row : s.rows("lowPriceLogs")) {
			lowPrice += row.optLong("MEMBER_ID") == id && row.optInt("READ") == 0 ? 1 : 0;
		}
		for (JSONObject row : s.rows("reminderLogs")) {
			assistant += row.optLong("MEMBER_ID") == id && row.optInt("UPDATE_COUNT") == 1 ? 1 : 0;
		}
		return Call.pick(m, "MEMBER_ID", "USERNAME", "PASSWD", "NICKNAME", "SEX", "PHONE", "EMAIL", "IS_AUTO",
				"LOGIN_TIME", "SCORE_AMOUNT", "SCORE_BALANCE").put("RESULT", 1)
				.put("IS_AUTO_LOGIN", c.p.optString("IS_AUTO_LOGIN", "0")).put("IS_REMEMBER", c.p.optString("IS_REMEMBER", "0"))
				.put("TOKEN", token).put("GIFT_CNT", gifts).put("LOWPRICE_CNT", lowPrice).put("ASSISTANT_CNT", assistant);
	}

	/** RESULT 1 when the request's TOKEN and MEMBER_ID make a live session, else 0. */
	public JSONObject sessionIsAble(Call c) throws Exception {
		return new JSONObject().put("RESULT", c.sessionMember() != null ? 1 : 0);
	}

	/**
	 * The new member's gift, once: key = MD5(VERSION_KEY + DATE + "finger") for today's DATE.
	 * RESULT 1 given, -3 refused (bad key or already given), -4 no gift left.
	 */
	public JSONObject initCoupon(Call c) throws Exception {
		ShopServer s = c.server;
		JSONObject m = c.member();
		JSONObject version = s.find("versions", "VERSION_CODE", c.p.optString("versionNo"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (version == null || !today.equals(c.p.optString("DATE")) || m.optInt("GIFTED") == 1
				|| !ShopServer.md5(version.getString("VERSION_KEY") + today + "finger").equalsIgnoreCase(c.p.optString("key"))) {
			return new JSONObject().put("RESULT", -3);
		}
		JSONObject gift = null;
		for (JSONObject row : s.rows("ecoupons")) {
			if (gift == null && row.optInt("NEW_MEMBER") == 1 && row.optInt("STOCK") > 0) {
				gift = row;
			}
		}
		if (gift == null) {
			return new JSONObject().put("RESULT", -4);
		}
		gift.put("STOCK", gift.getInt("STOCK") - 1);
		m.put("GIFTED", 1);
		long logId = s.nextId("couponLogs", "SHOP_ECOUPON_LOG_ID");
		s.table("couponLogs").put(new JSONObject().put("SHOP_ECOUPON_LOG_ID", logId).put("MEMBER_ID", m.get("MEMBER_ID"))
				.put("ECOUPON_ID", gift.get("ECOUPON_ID")).put("ECOUPON_NO", String.format("EC%010d", logId))
				.put("TYPE", 1).put("GIVE_PHONE", ""));
		return Call.ok();
	}
}
