/*
 * Robolectric tests that drive the SDK's float button and user centre through its dialogs, found
 * by tag and view name, after logging a player into the backend the tests configure. Each test
 * seeds accounts or notices on that backend, acts by clicks and typed text, and checks toasts,
 * which dialogs show or are gone, the backend's records and the results the game callback
 * receives, such as "logout:8". A real-name callback registered before each test collects every
 * reply in order.
 */
package com.obmenia;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.AuthenticationNoticeDialog;
import com.obmenia.sdk.model.FcmData;
import com.obmenia.sdk.webview.js.WebJs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The float button and the user centre behind it, after a login on the SDK's own channel, against
 * the backend stand-in: the account centre and what it opens, customer service, notices.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Player {
    /**
     * Tags of the user-centre and account-centre dialogs, passed to the view helpers.
     */
    private static final String CENTRE = "userCenterDialog", ACCOUNT = "accountDialog";
    /**
     * One entry per real-name reply, "fail" or the adult and sex values, in arrival order.
     */
    private final List<String> realName = new ArrayList<>();

    @Before
    public void hearTheRealName() {
        // Registered before each test so that even a reply caused by closing the dialog is
        // recorded.
        BeApi.getInstance().authentication(new AuthenticationCallback() {
            @Override
            public void onSuccess(FcmData.FcmDataInfo info) {
                realName.add("adult " + info.getAdult() + " sex " + info.getSex());
            }

            @Override
            public void onFail() {
                realName.add("fail");
            }
        });
    }

    /** Logs a new account in and opens the account centre from the float button. */
    private void openAccountCentre() {
        backend.users.create("player1", "secret1");
        logIn("player1", "secret1");
        floatButton().performClick();
        click(CENTRE, "buer_tv_user_account");
    }

    /** Waits out the fast-click guards, which let one request through per 300 ms. */
    private static void pause() throws InterruptedException {
        // 350 ms leaves 50 ms of margin past the 300 ms window.
        Thread.sleep(350);
    }

    @Test
    public void theFloatButtonShowsAfterLoginOpensTheUserCentreAndHides() {
        assertNull(floatButton());
        backend.users.create("player1", "secret1");
        logIn("player1", "secret1");
        assertTrue(floatButton().isShown());
        // Hiding removes the button; showing it again brings it back for the click below.
        BeApi.getInstance().hideFloatView();
        assertNull(floatButton());
        BeApi.getInstance().showFloatView();
        floatButton().performClick();
        assertEquals("用户中心", text(CENTRE, "buer_tv_top_title"));
        click(CENTRE, "buer_iv_close_dia");
        gone(CENTRE);
        BeApi.getInstance().logout(activity);
        SdkState.await(() -> game.has("logout:8"));
        assertNull(floatButton());
        assertNull(BeApi.getInstance().getUid());
        // After logout the button stays absent across onPause and onResume.
        BeApi.getInstance().onPause(activity);
        BeApi.getInstance().onResume(activity);
        assertNull(floatButton());
    }

    @Test
    public void aChangedPasswordLogsOutAndOnlyTheNewOneLogsIn() throws Exception {
        openAccountCentre();
        click(ACCOUNT, "buer_change_psd");
        String change = "changePsdDialog";
        type(change, "buer_old_psd", "secret1");
        type(change, "buer_new_psd", "newpass1");
        type(change, "buer_again_new_psd", "newpass2");
        click(change, "buer_btn_login_account");
        // The two new passwords differ, so submitting shows the mismatch toast.
        assertEquals("您两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        type(change, "buer_again_new_psd", "newpass1");
        pause();
        click(change, "buer_btn_login_account");
        String countdown = "TwLogoutAfterUpdataAccountDialog";
        assertTrue(text(countdown, "buer_tv_back_login").startsWith("返回登录("));
        assertTrue(text(countdown, "buer_tv_back_login_notify").startsWith("密码修改成功!"));
        // Cleared so the awaited logout must come from this click, not from an earlier result.
        game.results.clear();
        click(countdown, "buer_tv_back_login");
        SdkState.await(() -> game.has("logout:8"));
        // Every dialog of the chain, from the countdown back to the user centre, closes on return
        // to login.
        for (String tag : new String[]{countdown, change, ACCOUNT, CENTRE}) {
            gone(tag);
        }

        openAccountLogin();
        // The old password now fails with login:5 and opens a dialog dismissed below; the new one
        // succeeds with login:4.
        logIn("player1", "secret1", "login:5");
        click("onAuthResult", "buer_tv_dialog_lift");
        logIn("player1", "newpass1", "login:4");
    }

    private void bindPhone(String tag, String phone) {
        type(tag, "buer_account_phone", phone);
        click(tag, "buer_btn_get_code");
        // The code is typed only once the button is disabled, which happens when its countdown
        // starts.
        SdkState.await(() -> !view(tag, "buer_btn_get_code").isEnabled());
        // Reads the code the backend sent for binding this number.
        type(tag, "buer_et_input_code", backend.users.lastCode("bind:" + phone));
        click(tag, "buer_btn_bind_phone");
        toast("手机绑定成功");
        gone(tag);
    }

    @Test
    public void aBoundPhoneReadsAsBound() {
        openAccountCentre();
        click(ACCOUNT, "buer_tv_binding_phone");
        bindPhone("bindingPhoneDialog", "13800000001");
        assertEquals("13800000001", backend.users.find("player1").phone);
        // A second tap on a bound account only toasts and opens no binding dialog.
        click(ACCOUNT, "buer_tv_binding_phone");
        toast("该账户已绑定手机");
        assertNull(dialog("bindingPhoneDialog"));
    }

    @Test
    public void aQuickRegisteredAccountBindsAPhoneThenUpgradesToItsOwnName() throws Exception {
        quickRegister();
        floatButton().performClick();
        click(CENTRE, "buer_tv_user_account");
        // Waits for the upgrade entry to show once the account dialog has loaded for the
        // quick-registered account.
        SdkState.await(() -> view(ACCOUNT, "buer_tv_account_upgrade").isShown());

        click(ACCOUNT, "buer_tv_account_upgrade");
        // Accepting the hint opens phone binding; the upgrade below then uses a code sent to that
        // phone.
        click("accountUpgradeHintDialog", "buer_btn_upgrade_account");
        gone("accountUpgradeHintDialog");
        bindPhone("bindingPhoneDialog", "13800000002");
        click(ACCOUNT, "buer_tv_account_upgrade");
        String upgrade = "accountUpgradeDialog";
        click(upgrade, "buer_btn_getverificationcode");
        SdkState.await(() -> !view(upgrade, "buer_btn_getverificationcode").isEnabled());
        type(upgrade, "buer_account_input_account", "hero2024");
        type(upgrade, "buer_et_ungraccount_password", "mypass1");
        type(upgrade, "buer_verificationcode_input", backend.users.lastCode("up:13800000002"));
        pause();
        click(upgrade, "buer_btn_upgrade_account");
        String countdown = "logoutAfterUpdataAccountDialog";
        assertTrue(text(countdown, "buer_tv_back_login_notify").startsWith("账号升级成功!"));
        click(countdown, "buer_tv_back_login");
        SdkState.await(() -> game.has("logout:8"));
        gone(ACCOUNT);

        openAccountLogin();
        // The chosen name now logs in with the new password and is the name the game sees.
        logIn("hero2024", "mypass1", "login:4");
        assertEquals("hero2024", game.user.getUsername());
    }

    @Test
    public void realNameReachesTheGameAndTheEntryReadsAsVerified() {
        openAccountCentre();
        click(ACCOUNT, "buer_tv_registration");
        click("authenticationDialog", "buer_iv_close_dia");
        gone("authenticationDialog");
        // Closing without submitting reports one failure to the callback.
        assertEquals("[fail]", realName.toString());

        click(ACCOUNT, "buer_tv_registration");
        type("authenticationDialog", "buer_et_input_id", "110105201501010017");
        click("authenticationDialog", "buer_btn_submit");
        // An ID number without a name is refused with the ask-for-name toast.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type("authenticationDialog", "buer_et_authentication", "张三");
        click("authenticationDialog", "buer_btn_submit");
        SdkState.await(() -> realName.size() == 2);
        // The backend's reply for this ID reaches the callback as adult 0, sex 1.
        assertEquals("adult 0 sex 1", realName.get(1));
        gone("authenticationDialog");
        // A verified account hides the real-name entry; after reopening the centre, tapping it
        // only toasts.
        assertFalse(view(ACCOUNT, "buer_tv_registration").isShown());

        click(ACCOUNT, "buer_iv_close_dia");
        click(CENTRE, "buer_tv_user_account");
        click(ACCOUNT, "buer_tv_registration");
        toast("该账户已完成实名验证");
        assertNull(dialog("authenticationDialog"));
    }

    /**
     * Builds a backend-style reply with the given button ids, e.g. notice("a", "b") gives
     * sm_buttons ["a","b"], feeds it to openFCM, and awaits once before returning openFCM's
     * result.
     */
    private boolean notice(String... buttons) {
        String json = "{\"ret\":1,\"info\":{\"use_heart\":1,\"is_sm_pop\":1,\"sm_message\":\"请实名\","
                + "\"sm_buttons\":[\"" + String.join("\",\"", buttons) + "\"]}}";
        boolean useHeart = AuthenticationNoticeDialog.openFCM(activity, json);
        SdkState.await(() -> true);
        return useHeart;
    }

    @Test
    public void theForcedRealNameNoticeAndItsButtons() {
        backend.users.create("player1", "secret1");
        logIn("player1", "secret1");
        String notice = "authenticationNoticeDialog", auth = "authenticationDialog";
        // With the wait and verify buttons both show, while the logout button stays hidden.
        assertTrue(notice("btn_wait_autonym", "btn_autonym"));
        assertEquals("请实名", text(notice, "buer_txt_authentication_content"));
        assertTrue(view(notice, "btn_wait_autonym").isShown());
        assertFalse(view(notice, "btn_submit_logout").isShown());
        click(notice, "btn_wait_autonym");
        gone(notice);

        notice("btn_autonym", "btn_submit_logout");
        click(notice, "btn_autonym");
        gone(notice);
        click(auth, "buer_iv_close_dia");
        // Closing the dialog here gives the forced-verification warning toast.
        assertEquals("游戏强制实名认证，再关闭将会注销游戏", ShadowToast.getTextOfLatestToast());
        type(auth, "buer_et_authentication", "李四");
        type(auth, "buer_et_input_id", "110105491231012");
        click(auth, "buer_btn_submit");
        SdkState.await(() -> realName.size() == 1);
        // The only reply of this test, for a different ID, reads adult 1, sex 2.
        assertEquals("adult 1 sex 2", realName.get(0));
        gone(auth);

        notice("btn_autonym");
        // Once the player is verified, a notice offering only verification opens no dialog.
        assertNull(dialog(notice));
        notice("btn_submit_logout");
        // The logout button ends the session, reported to the game as logout:8.
        click(notice, "btn_submit_logout");
        SdkState.await(() -> game.has("logout:8"));
        gone(notice);
    }

    @Test
    public void customerServiceShowsTheChannelsTheBackendGivesAndOpensTheOnlinePage() {
        // With the backend's phone set to "0", the phone entry and the group entry are hidden
        // below, while the single-contact entry shows.
        backend.account.phone = "0";
        backend.users.create("player1", "secret1");
        logIn("player1", "secret1");
        floatButton().performClick();
        click(CENTRE, "buer_tv_user_service");
        String kf = "contactCustomerServicesDialog";
        // Waits for the group entry to be disabled, then runs main-looper work for 400 ms before
        // checking which entries show.
        SdkState.await(() -> !view(kf, "buer_tv_add_qq_group").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(view(kf, "buer_tv_call_phone").isShown());
        assertFalse(view(kf, "buer_tv_add_qq_group").isShown());
        assertTrue(view(kf, "buer_tv_add_qq").isShown());

        click(kf, "buer_rl_contact_online");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        // The started intent is replayed into a real CommonWebActivity; its WebView, the first
        // child of the content view, must load kf.html with the WebJs bridge.
        ViewGroup content = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get()
                .findViewById(android.R.id.content);
        WebView web = (WebView) content.getChildAt(0);
        assertEquals(backend.url() + "/html/kf.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("WebJs") instanceof WebJs);
    }

    @Test
    public void bothNoticeTabsListWhatTheBackendPublished() {
        backend.account.publish("开服公告", "新服今日开启", "2026-01-01");
        backend.account.publish("维护公告", "今晚维护两小时", "2026-01-02");
        backend.users.create("player1", "secret1");
        logIn("player1", "secret1");
        floatButton().performClick();
        click(CENTRE, "buer_tv_user_notice");
        String notices = "noticeDialog";
        // The notice published last opens first, and the history below lists it on top.
        SdkState.await(() -> text(notices, "buer_tv_notice_content").equals("今晚维护两小时"));
        assertEquals("维护公告", text(notices, "buer_tv_notice_title"));

        click(notices, "buer_rb_select_history");
        ListView list = (ListView) view(notices, "buer_lv_notice");
        assertTrue(list.isShown());
        SdkState.await(() -> list.getChildCount() == 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), "buer_tv_notice_title"));
        }
        assertEquals("[维护公告, 开服公告]", titles.toString());

        // After the activity is recreated, the notice dialog still answers, and the new-notice tab
        // hides the list again.
        activity = controller.recreate().get();
        click(notices, "buer_rb_new_notice");
        SdkState.await(() -> text(notices, "buer_tv_notice_content").equals("今晚维护两小时"));
        assertFalse(view(notices, "buer_lv_notice").isShown());
    }

    @Test
    public void loggingOutInTheAccountCentreTellsTheGame() {
        openAccountCentre();
        game.results.clear();
        click(ACCOUNT, "buer_tv_unsubscribe");
        SdkState.await(() -> game.has("logout:8"));
        gone(ACCOUNT);
        gone(CENTRE);
        // Logging out in the centre also ends the player's backend session.
        assertTrue(backend.users.sessions.isEmpty());
        assertNull(floatButton());
    }
}
