/*
 * Walks the member centre screens against the server: login, the reset-password flow, completing a
 * device account's profile, the member's coupons, and the followed-goods lists for reminders and
 * price drops. Each screen is built with Robolectric from the intent the previous screen started;
 * next both waits for that intent and checks it against the expected class, so a case follows the
 * path a user's taps would take. Many clicks run their server call on a worker thread, so the
 * cases record loopingThreads first and wait to return to it. followedGoodsDeleted and
 * followedGoodsOffline hold the steps that both followed-goods lists share.
 */
package com.elravo.fingertip.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.androidfmk.ui.listview.BaseList;
import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.activity.activity.CommodityDetailActivity;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.MainActivity;
import com.elravo.fingertip.activity.ThreeGroupTab;
import com.elravo.fingertip.services.LoginOrRegService;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MemberCentreTest extends ServerTestBase {

    /**
     * Builds the activity from the given intent and runs it through create, start and resume.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context, type));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void toast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The next screen the activity opens, as its intent, once it has opened it. */
    private Intent next(Activity a, Class<?> expected) throws InterruptedException {
        // peek leaves the intent queued until it has arrived; get then takes it off, so a later
        // call to next sees the following screen.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // A wrong screen fails here on its class name rather than later on a cast.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void confirm() {
        // Taps the positive button of the newest alert, so it must follow the click that opened
        // the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }


    @Test
    public void loginWithTheRightPasswordSetsTheMemberAndWithAWrongOneShowsTheFailure() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.main_tab_member).performClick();
        // The member screen is the first view in the tab's history, and the login screen is pushed
        // on top of it.
        View memberScreen = ThreeGroupTab.history.get(0);
        // Opening the orders without a login shows the login screen inside the tab.
        shown(main).findViewById(R.id.order_layout).performClick(); // my orders ask for a login
        LoginActivity a = (LoginActivity) shown(main);
        int before = loopingThreads();
        type(a, R.id.userNameTxt, "zhangsan");
        type(a, R.id.passwordTxt, "654321");
        a.findViewById(R.id.loginBtn).performClick();
        toast("登录失败！请确认用户名和密码正确后重试");
        // A failed login leaves the device account's auto-login flag at 1.
        assertEquals("1", InfoConf.IS_AUTO_LOGIN);

        type(a, R.id.passwordTxt, "123456");
        a.findViewById(R.id.loginBtn).performClick();
        next(a, MemberActivity.class);
        assertEquals(1L, InfoConf.MEMBERID.longValue());
        // A typed login clears the auto-login flag and takes the member's id and nickname from the
        // server.
        assertEquals("0", InfoConf.IS_AUTO_LOGIN);
        assertEquals("张三", InfoConf.NICKNAME);
        // the login screen's finish on its worker thread takes the tab back to the member screen
        idleUntil(() -> ThreeGroupTab.history.size() == 1, 10000);
        // The member screen must be attached again under the tab group's content view, not merely
        // remain in the history.
        assertSame(ThreeGroupTab.group.findViewById(android.R.id.content), memberScreen.getParent());
        idleUntil(() -> loopingThreads() == before, 5000);
    }

    @Test
    public void theLoginFormRefusesAnEmptyField() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        int before = loopingThreads();
        type(a, R.id.userNameTxt, "zhangsan");
        a.findViewById(R.id.loginBtn).performClick();
        // A username alone gives the password toast and a password alone gives the username toast;
        // neither reaches the server, so no session exists.
        toast("请输入密码");
        type(a, R.id.userNameTxt, "");
        type(a, R.id.passwordTxt, "123456");
        a.findViewById(R.id.loginBtn).performClick();
        toast("请输入用户名");
        assertTrue(server.sessions.isEmpty());
        idleUntil(() -> loopingThreads() == before, 5000);
    }

    @Test
    public void untickingRememberPasswordForgetsTheStoredPassword() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.passwordTxt, "123456");
        // Ticking remember stores the password, so a fresh login screen shows it; unticking clears
        // it, leaving the field empty.
        a.findViewById(R.id.remPassword).performClick();
        assertEquals("123456", text(start(LoginActivity.class), R.id.passwordTxt));
        a.findViewById(R.id.remPassword).performClick();
        assertEquals("", text(start(LoginActivity.class), R.id.passwordTxt));
    }

    @Test
    public void theResetFlowWithTheSentCodeLetsTheNewPasswordLogIn() throws Exception {
        ForgotPasswordPhoneActivity phone = start(ForgotPasswordPhoneActivity.class);
        int before = loopingThreads();
        type(phone, R.id.phoneNumberTxt, "13900000009");
        phone.findViewById(R.id.okBtn).performClick();
        // An unregistered phone is refused; waiting for the thread count keeps the next click's
        // request from overlapping this one.
        toast("输入的手机号码没有被注册，请确认是否输入正确");
        idleUntil(() -> loopingThreads() == before, 5000);
        type(phone, R.id.phoneNumberTxt, "13800000001");
        phone.findViewById(R.id.okBtn).performClick();
        // The code screen's intent carries the sent code as CODE, which the case uses to type
        // first a wrong code and then the right one.
        Intent sent = next(phone, ForgotPasswordCodeActivity.class);

        ForgotPasswordCodeActivity code = start(ForgotPasswordCodeActivity.class, sent);
        // Appending a 0 makes the code wrong whatever was sent.
        type(code, R.id.codeTxt, sent.getStringExtra("CODE") + "0");
        code.findViewById(R.id.okBtn).performClick();
        toast("验证码错误，请重新输入");
        type(code, R.id.codeTxt, sent.getStringExtra("CODE"));
        code.findViewById(R.id.okBtn).performClick();

        ForgotPasswordResetActivity reset = start(ForgotPasswordResetActivity.class, next(code, ForgotPasswordResetActivity.class));
        int beforeReset = loopingThreads();
        type(reset, R.id.newPasswordTxt, "newpass1");
        type(reset, R.id.conPasswordTxt, "newpass1");
        reset.findViewById(R.id.okBtn).performClick();
        next(reset, LoginActivity.class);
        // The toast is read once the login screen has started, since the reset shows it at that
        // point.
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> loopingThreads() == beforeReset, 5000);

        // Logging in with the new password shows the server stored it.
        assertTrue(login("zhangsan", "newpass1"));
    }

    @Test
    public void completingTheProfileMakesTheDeviceAccountARealMember() throws Exception {
        LoginOrRegService.initMember(context);
        MemberMaterialActivity a = start(MemberMaterialActivity.class);
        assertEquals("完善资料", text(a, R.id.titleTxt));
        int before = loopingThreads();
        type(a, R.id.usernameTxt, "zhangsan");
        type(a, R.id.memberNameTxt, "李四");
        a.findViewById(R.id.okBtn).performClick();
        // A username and name without a password are refused before any request is made.
        toast("请输入密码!");
        idleUntil(() -> loopingThreads() == before, 5000);
        // Read again after the worker has ended, so no later toast from that click can have
        // replaced it.
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.memberPasswordTxt, "abc123");
        type(a, R.id.configPasswordTxt, "abc123");
        type(a, R.id.phoneTxt, "13900000002");
        a.findViewById(R.id.sexWumanRadio).performClick();
        a.findViewById(R.id.okBtn).performClick();
        // An existing username is refused; an unused one lets the profile through.
        toast("此用户名已经被注册");

        type(a, R.id.usernameTxt, "lisi");
        a.findViewById(R.id.okBtn).performClick();
        // IS_SUCC 1 marks the completion screen as a success.
        assertEquals("1", next(a, ModificationCompletionActivity.class).getStringExtra("IS_SUCC"));
        JSONObject member = server.find("members", "MEMBER_ID", InfoConf.MEMBERID);
        // Both the server row and the client flag now mark a completed profile, and the woman
        // radio is stored as sex 2.
        assertEquals("1", member.getString("IS_AUTO"));
        assertEquals("1", InfoConf.IS_AUTO);
        assertEquals("2", member.getString("SEX"));
        assertTrue(login("lisi", "abc123"));
        idleUntil(() -> loopingThreads() == before, 5000);
    }

    @Test
    public void myCouponsListWhatTheMemberCollectedAndActivatedAndDeleteRemovesOne() throws Exception {
        login("zhangsan", "123456");
        MemberActivity centre = start(MemberActivity.class);
        // A logged-in member sees the update-profile button and the price-drop count.
        assertEquals("修改资料", text(centre, R.id.updateMemberBtn));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.lowerCntTxt).getVisibility());
        centre.findViewById(R.id.activate_layout).performClick();
        int before = loopingThreads();
        centre.findViewById(R.id.activateBtn).performClick();
        // An empty activation code is refused; a valid one activates a coupon and adds it to the
        // member's list.
        toast("请输入激活码");
        type(centre, R.id.activeCodeTxt, "FT2024B2");
        centre.findViewById(R.id.activateBtn).performClick();
        toast("礼券激活成功！");
        idleUntil(() -> loopingThreads() == before, 5000);

        MemberGiftActivity list = start(MemberGiftActivity.class);
        idleUntil(() -> list.data.size() == 2, 10000);
        assertEquals("东街口百货50元礼券", list.data.get(0).get("ECOUPON_NAME"));
        assertEquals("万象城20元代金券", list.data.get(1).get("ECOUPON_NAME"));
        View row = list.lisetAdapter.getView(0, null, list.mListView);
        // Position 1 opens the first data row, as the detail then shows the first coupon's name.
        list.mListView.performItemClick(row, 1, 0);

        MemberGiftDetialActivity detail = start(MemberGiftDetialActivity.class, next(list, MemberGiftDetialActivity.class));
        idleUntil(() -> text(detail, R.id.giftNameTxt).equals("东街口百货50元礼券"), 10000);
        assertEquals(context.getResources().getColor(R.color.gray_bg),
                shadowOf((WebView) detail.findViewById(R.id.giftDescTxt)).getBackgroundColor());
        detail.findViewById(R.id.deleteBtn).performClick();
        confirm();
        next(detail, MemberGiftActivity.class);
        // After the delete is confirmed and the list reopens, only coupon 2's log row is left.
        assertEquals(1, server.table("couponLogs").length());
        assertEquals(2, server.table("couponLogs").getJSONObject(0).getInt("ECOUPON_ID"));
    }

    /** Opens the list's first row, its update opens the goods' panel, deletes the first message, then stops following it. */
    private void followedGoodsDeleted(BaseList list, Class<? extends BaseList> detailType, int deleteMessageId,
            String table, String panel) throws Exception {
        idleUntil(() -> list.data.size() == 1, 10000);
        list.mListView.performItemClick(list.lisetAdapter.getView(0, null, list.mListView), 1, 0);

        BaseList detail = start(detailType, next(list, detailType));
        // The delete button's tag is set only once the detail's record has loaded; before that the
        // buttons have nothing to act on.
        idleUntil(() -> !detail.data.isEmpty() && detail.findViewById(R.id.deleteBtn).getTag() != null, 10000);
        detail.findViewById(R.id.updateBtn).performClick();
        // The update button opens the goods' panel, whose activityType names the list kind: ass
        // for reminders, lower for price drops.
        assertEquals(panel, next(detail, CommodityDetailActivity.class).getStringExtra("activityType"));
        int messages = detail.data.size();
        int before = loopingThreads();
        detail.lisetAdapter.getView(0, null, detail.mListView).findViewById(deleteMessageId).performClick();
        // Deleting the first message must shrink the adapter's data by exactly one, for example
        // from 3 messages to 2.
        idleUntil(() -> detail.lisetAdapter.getData().size() == messages - 1, 10000);

        detail.findViewById(R.id.deleteBtn).performClick();
        confirm();
        next(detail, list.getClass());
        // Deleting the followed goods asks for confirmation, returns to the list screen and leaves
        // the server table empty.
        assertEquals(0, server.table(table).length());
        idleUntil(() -> loopingThreads() == before, 5000);
    }

    /** Opens the list's first row with the network gone: the detail stays blank and its buttons do nothing. */
    private void followedGoodsOffline(BaseList list, Class<? extends BaseList> detailType) throws Exception {
        list.mListView.performItemClick(list.lisetAdapter.getView(0, null, list.mListView), 1, 0);
        // The intent is taken while the server still runs, so the list's own load has finished
        // before the server stops.
        Intent intent = next(list, detailType);
        server.stop();
        BaseList detail = start(detailType, intent);
        // the detail's query and its list's load have ended
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().map(t -> t.getClass().getName()).noneMatch(
                n -> n.startsWith(detailType.getName() + "$") || n.startsWith(BaseList.class.getName() + "$")), 10000);
        // Running the main looper delivers anything those threads posted before the buttons are
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.deleteBtn).performClick();
        detail.findViewById(R.id.updateBtn).performClick();
        detail.findViewById(R.id.buyBtn).performClick();
        // With nothing loaded, none of the three buttons starts a screen or shows a confirmation.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFollowedGoodsDetailOpenedOfflineStaysBlankAndItsButtonsDoNothing() throws Exception {
        login("zhangsan", "123456");
        BaseList reminders = start(MemberAssistantActivity.class), drops = start(MemberLowerPriceActivity.class);
        // Both lists are loaded before the first server stop, since the second offline step reuses
        // the drops list as already filled.
        idleUntil(() -> reminders.data.size() == 1 && drops.data.size() == 1, 10000);
        followedGoodsOffline(reminders, MemberAssistantDetailActivity.class);
        followedGoodsOffline(drops, MemberLowerPriceDetailActivity.class);
    }

    @Test
    public void aRecycledCouponRowShowsItsOwnNumberAndLabel() throws Exception {
        login("zhangsan", "123456");
        // a coupon the member gave to a friend's phone, as giveEcoupon keeps it
        server.table("couponLogs").put(new JSONObject("{SHOP_ECOUPON_LOG_ID: 2, MEMBER_ID: 1, ECOUPON_ID: 2,"
                + " ECOUPON_NO: 'EC0000000002', TYPE: 2, GIVE_PHONE: '13900000002'}"));
        MemberGiftActivity list = start(MemberGiftActivity.class);
        idleUntil(() -> list.data.size() == 2, 10000);
        View row = list.lisetAdapter.getView(1, null, list.mListView);
        assertEquals("赠送号码：13900000002", text(row, R.id.giftNumTitleTxt) + text(row, R.id.giftNumberTxt));
        // Passing the row back as the convert view for position 0 reuses it, so both the label and
        // the number must switch back to the coupon number.
        list.lisetAdapter.getView(0, row, list.mListView);
        assertEquals("礼券号码：EC0000000001", text(row, R.id.giftNumTitleTxt) + text(row, R.id.giftNumberTxt));
    }

    @Test
    public void aReminderAppearsInMyListAndDeleteRemovesIt() throws Exception {
        login("zhangsan", "123456");
        MemberAssistantActivity list = start(MemberAssistantActivity.class);
        followedGoodsDeleted(list, MemberAssistantDetailActivity.class, R.id.deleteAssistantBtn, "buyReminders", "ass");
        // the unread messages counted at login were all read
        assertEquals("0", InfoConf.ASSISTANT_CNT);
        // Deleting the reminder also removes its messages on the server.
        assertEquals(0, server.table("reminderLogs").length());
    }

    @Test
    public void aPriceDropSubscriptionAppearsInMyListAndDeleteRemovesIt() throws Exception {
        login("zhangsan", "123456");
        MemberLowerPriceActivity list = start(MemberLowerPriceActivity.class);
        followedGoodsDeleted(list, MemberLowerPriceDetailActivity.class, R.id.deleteLowerPrice, "lowPriceSubs", "lower");
        // Deleting the price-drop subscription removes its logs as well.
        assertEquals(0, server.table("lowPriceLogs").length());
    }
}
