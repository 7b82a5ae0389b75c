/*
 * Exercises the "more" tab against the server: the version check and upgrade download, logout,
 * feedback and the about page. Each case starts with the device account created by initMember and
 * the version code set to 1, so the server's versions table decides whether an upgrade is offered.
 * The alert and toast helpers poll until the wanted message shows, because the screens post them
 * from worker threads once the server replies.
 */
package com.elravo.fingertip.activity.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elravo.androidfmk.utils.FingerTipUtil;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.VersionUpgrade;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.MainActivity;
import com.elravo.fingertip.services.LoginOrRegService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class MoreActivityTest extends ServerTestBase {

    @Before
    public void deviceLoggedIn() {
        InfoConf.VERSION_CODE = "1"; // as the splash stores the manifest's versionCode
        // initMember sets up the device account, whose member id logout must bring back.
        assertTrue(LoginOrRegService.initMember(context));
    }

    private MoreActivity more() {
        return Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    /** The latest alert dialog once it shows the message. */
    private AlertDialog alert(String message) throws InterruptedException {
        // The latest dialog may be an older one, or may not yet have its message, so every poll
        // checks both that a dialog exists and that its message matches.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void toast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void theVersionCheckSaysSoWhenNoNewerVersionIsOut() throws Exception {
        // Removing the row at index 1 of the versions table leaves no version newer than code 1,
        // so the check ends in the up-to-date alert.
        server.table("versions").remove(1);
        more().findViewById(R.id.new_version_layout).performClick();
        alert("当前版本已是最新版本！");
    }

    @Test
    public void aNewerVersionIsDownloadedAndRefusedForItsSignature() throws Exception {
        // Mounted external storage with registered block counts gives the upgrade storage it can
        // download to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        more().findViewById(R.id.new_version_layout).performClick();
        // Confirming the offered version starts the download; the install alert appears only once
        // the download has finished.
        alert("检测到最新版本1.1").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog install = alert("是否马上进行安装?");
        File file = VersionUpgrade.downloadFile;
        try (InputStream served = ShopServer.class.getResourceAsStream("pkg/fingertip-1.1.apk")) {
            // The downloaded file must match, byte for byte, the package the server serves.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        // Confirming install leads to the download-failure alert: the file is deleted and no
        // install screen starts.
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert("下载失败，请稍后重试！");
        assertFalse(file.exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logoutEndsTheTypedPasswordLoginAndTheDeviceAccountIsBack() throws Exception {
        MainActivity main = startApp();
        // The device account's id, compared again once logout has ended the typed-password login.
        long device = InfoConf.MEMBERID;
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("USERNAME", "zhangsan");
        // The password is sent as its MD5 hash, with auto login off and remember on, as the login
        // form would send it.
        info.put("PASSWD", FingerTipUtil.encodeToMD5("123456"));
        info.put("IS_AUTO_LOGIN", "0");
        info.put("IS_REMEMBER", "1");
        SharedPreferences prefs = FingerTipUtil.getPer(context);
        assertTrue(LoginOrRegService.toLogin(prefs, info, context));
        // A successful typed login stores the real username in preferences; logout must remove it
        // along with the stored password.
        assertEquals("zhangsan", prefs.getString("realUsername", ""));

        main.findViewById(R.id.main_tab_help).performClick();
        View logout = shown(main).findViewById(R.id.logout_layout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Logout first asks for confirmation; the row hides only after the confirm and the
        // server's reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> logout.getVisibility() == View.GONE, 5000);
        toast("退出成功");
        assertEquals("1", InfoConf.IS_AUTO_LOGIN);
        assertEquals(device, InfoConf.MEMBERID.longValue());
        // The server's session for the current token maps back to the device account, not to the
        // typed login.
        assertEquals(device, server.sessions.get(InfoConf.TOKEN).longValue());
        assertFalse(prefs.contains("realUsername"));
        assertFalse(prefs.contains("realPwd"));
        // the next visit of the tab shows no logout row
        assertEquals(View.GONE, more().findViewById(R.id.logout_layout).getVisibility());
    }

    @Test
    public void feedbackIsStoredForTheMemberAndAnEmptyOneRefused() throws Exception {
        MoreActivity more = more();
        more.findViewById(R.id.feedback_layout).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.goFeed).performClick();
        // An empty feedback is refused with a toast before anything is sent.
        toast("请输入反馈内容!");

        ((TextView) feedback.findViewById(R.id.feedBackContent)).setText("希望增加夜间配送");
        feedback.findViewById(R.id.goFeed).performClick();
        // The screen finishes once the server has stored the feedback, and the success toast
        // follows.
        idleUntil(() -> feedback.isFinishing(), 5000);
        toast("反馈成功,谢谢您的反馈!");
        assertEquals(1, server.table("feedbacks").length());
        assertEquals(InfoConf.MEMBERID.longValue(), server.table("feedbacks").getJSONObject(0).getLong("MEMBER_ID"));
        assertEquals("希望增加夜间配送", server.table("feedbacks").getJSONObject(0).getString("CONTENT"));
    }

    @Test
    public void aboutShowsTheServersPicture() throws Exception {
        MoreActivity more = more();
        more.findViewById(R.id.about_us_layout).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        String page = shadowOf((WebView) help.findViewById(R.id.introduce)).getLastLoadDataWithBaseURL().data;
        // The picture's URL comes from the service URL with its service/shop part replaced, so a
        // service at host/app/service/shop puts host/app/about.jpg in the page.
        assertTrue(page, page.contains(WebserviceUtil.wsdl.replace("service/shop", "about.jpg")));
    }
}
