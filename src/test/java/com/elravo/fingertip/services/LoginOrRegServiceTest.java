/*
 * Drives LoginOrRegService.initMember and WebserviceUtil.callWSMap against the ServerTestBase
 * server. The tests read that server's members and versions tables and its sessions map (token to
 * member id) to check results. Login state lives in static InfoConf fields and in the prefs from
 * FingerTipUtil.getPer. Clearing the fields therefore imitates a new process while the prefs keep
 * the device account. Failures come back as RESULT codes in the reply map, not as exceptions.
 */
package com.elravo.fingertip.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.ServerTestBase;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginOrRegServiceTest extends ServerTestBase {

    /**
     * Login parameters, with the password sent as its MD5 and with auto-login and remember
     * switched off.
     */
    private Map<String, Object> loginInfo(String username, String plainPassword) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("USERNAME", username);
        info.put("PASSWD", FingerTipUtil.encodeToMD5(plainPassword));
        info.put("IS_AUTO_LOGIN", "0");
        info.put("IS_REMEMBER", "0");
        return info;
    }

    @Test
    public void firstStartRegistersTheDeviceLogsInAndGivesTheNewMembersGiftOnce() throws Exception {
        // On a fresh device with no saved account, initMember registers one, logs it in and asks
        // for the new member's gift.
        assertTrue(LoginOrRegService.initMember(context));

        JSONObject member = server.find("members", "MEMBER_ID", InfoConf.MEMBERID);
        // The token kept in InfoConf must be a live server session belonging to the new member.
        assertEquals(member.getLong("MEMBER_ID"), server.sessions.get(InfoConf.TOKEN).longValue());
        assertEquals("1", InfoConf.IS_AUTO_LOGIN);
        assertEquals(member.getString("USERNAME"), InfoConf.USERNAME);
        SharedPreferences prefs = FingerTipUtil.getPer(context);
        assertEquals(InfoConf.MEMBERID.longValue(), prefs.getLong("initMemberId", -1));
        assertEquals(member.getString("USERNAME"), prefs.getString("username", ""));
        assertEquals(member.getString("PASSWD"), prefs.getString("pwd", ""));
        // initCoupon's key was accepted: the gift is in the member's coupons
        assertEquals("会员礼券赠送成功,请到会员中心查看", ShadowToast.getTextOfLatestToast());
        assertEquals(1, member.getInt("GIFTED"));
    }

    @Test
    public void aLiveSessionIsKeptAndANewStartRenewsIt() throws Exception {
        LoginOrRegService.initMember(context);
        Long memberId = InfoConf.MEMBERID;
        String token = InfoConf.TOKEN;
        // The member count is kept to show that the restart logs into the same account instead of
        // registering another.
        int members = server.table("members").length();

        // With a live token already in memory, a second call keeps that token rather than logging
        // in again.
        assertTrue(LoginOrRegService.initMember(context));
        assertEquals(token, InfoConf.TOKEN);

        // a new process: no session in memory, the device account from the prefs
        InfoConf.MEMBERID = null;
        InfoConf.TOKEN = "";
        assertTrue(LoginOrRegService.initMember(context));
        assertEquals(memberId, InfoConf.MEMBERID);
        assertNotEquals(token, InfoConf.TOKEN);
        assertEquals(memberId.longValue(), server.sessions.get(InfoConf.TOKEN).longValue());
        assertEquals(members, server.table("members").length());
    }

    @Test
    public void aStaleTokenLogsInAgainAndRetriesTheCall() throws Exception {
        LoginOrRegService.initMember(context);
        // Dropping every session makes the client's token stale without the client knowing.
        server.sessions.clear();
        String date = FingerTipUtil.formatDateToStr(new Date(), "yyyy-MM-dd");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("versionNo", "1");
        params.put("DATE", date);
        // The initCoupon key is the MD5 of version 1's VERSION_KEY, then the date as yyyy-MM-dd,
        // then the word finger.
        params.put("key", FingerTipUtil.encodeToMD5(server.find("versions", "VERSION_CODE", 1).getString("VERSION_KEY") + date + "finger"));

        Map<String, Object> reply = WebserviceUtil.callWSMap("initCoupon", params, null, context);

        // No NOLOGIN in the reply and a live token afterwards show that callWSMap logged in again
        // and retried the call. It did not hand the not-logged-in answer back.
        assertNull(reply.get("NOLOGIN"));
        assertEquals("-3", reply.get("RESULT").toString()); // the gift was given at the first start
        assertTrue(server.sessions.containsKey(InfoConf.TOKEN));
    }

    @Test
    public void aWrongPasswordFailsTheLogin() {
        // zhangsan with password 123456 is an account already on the test server, with the
        // nickname 张三; here only the password is wrong.
        assertFalse(login("zhangsan", "654321"));
        assertNull(InfoConf.MEMBERID);
        assertTrue(server.sessions.isEmpty());
        assertTrue(login("zhangsan", "123456"));
        assertEquals("张三", InfoConf.NICKNAME);
    }

    @Test
    public void anUnreachableServerGivesResult50AndASilentOneResult52() throws Exception {
        // Uses two loopback ports. One is bound and then closed, so a connect is refused (50). The
        // other listens with a backlog of 1 but never accepts or answers, so the call connects and
        // then times out (52).
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            int closedPort;
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closedPort = closed.getLocalPort();
            }
            WebserviceUtil.wsdl = "http://127.0.0.1:" + closedPort + "/service/shop";
            assertEquals("50", WebserviceUtil.callWSMap("login", loginInfo("zhangsan", "123456"), null, context).get("RESULT").toString());

            // connected, but no answer within callWS's 20 s
            WebserviceUtil.wsdl = "http://127.0.0.1:" + silent.getLocalPort() + "/service/shop";
            assertEquals("52", WebserviceUtil.callWSMap("login", loginInfo("zhangsan", "123456"), null, context).get("RESULT").toString());
        }
    }
}
