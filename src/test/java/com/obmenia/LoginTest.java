/*
 * Robolectric tests of the SDK's login dialog and the calls around it, run against a local backend
 * whose received requests and stored users the tests inspect. They cover password and phone-code
 * logins, remembered accounts, password reset through a bound phone, the notice page the update
 * turns on, auto-login after a restart, and logout and exit. They also cover role data and quick
 * registration. Outcomes are read from the game's callback strings. The assertions show 4 for a
 * successful login, 5 for a failed one, 6 for a cancelled one and 8 for a logout.
 */
package com.obmenia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.loading.AccountLoadingPopup;
import com.obmenia.sdk.login.LoginByPhoneNunView;
import com.obmenia.sdk.model.Initialation;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.FileConfig;
import com.obmenia.sdk.utils.FileStorage;
import com.obmenia.sdk.utils.LoginInfoStore;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in on the SDK's own channel, from BeApi.login, as a player does it on the login dialog,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Player {
    @Test
    public void accountLoginWithItsPasswordAndTheErrorsOnTheWay() {
        backend.users.create("player1", "secret1");
        openAccountLogin();
        int sent = backend.received("login").size();
        type(LOGIN, "buer_et_account_login_account", "player1");
        click(LOGIN, "buer_btn_login_account");
        assertEquals(sent, backend.received("login").size());

        // A wrong password ends with login:5 and an onAuthResult dialog carrying the backend's
        // error text.
        logIn("player1", "wrong", "login:5");
        assertEquals("亲爱的玩家，您好！登录异常[0:账号或密码错误]，若有需要请联系客服协助解决。",
                text("onAuthResult", "buer_tv_dialog_content"));
        // Closes the error dialog before the next attempt.
        click("onAuthResult", "buer_tv_dialog_lift");

        logIn("player1", "secret1", "login:4");
        // game.user comes from the success callback.
        assertEquals("player1", game.user.getUsername());
        gone(LOGIN);
    }

    @Test
    public void phoneLoginWithTheCodeSentToThePhone() {
        String phone = "13800000001";
        BeApi.getInstance().login(activity);
        type(LOGIN, "buer_phonenum_input", phone);
        click(LOGIN, "buer_btn_getverificationcode");
        SdkState.await(() -> !view(LOGIN, "buer_btn_getverificationcode").isEnabled());
        assertEquals("发送验证码成功", ShadowToast.getTextOfLatestToast());
        // Reads the code the backend generated for this phone.
        String code = backend.users.lastCode(phone);

        // Picks a code sure to differ from the one sent: "111111" if the real code is "000000",
        // otherwise "000000".
        type(LOGIN, "buer_verificationcode_input", code.equals("000000") ? "111111" : "000000");
        click(LOGIN, "buer_btn_login_phonenum");
        SdkState.await(() -> game.has("login:5"));
        // Dismisses the failure dialog so the login dialog can be used again.
        click("onAuthResult", "buer_tv_dialog_lift");

        type(LOGIN, "buer_verificationcode_input", code);
        click(LOGIN, "buer_btn_login_phonenum");
        SdkState.await(() -> game.has("login:4"));
        // A phone login lands on the account the backend keeps for that phone.
        assertEquals(backend.users.byPhone(phone).uname, game.user.getUsername());
        gone(LOGIN);
    }

    /**
     * Keeps only the ViewGroup children, which are treated as account rows.
     */
    private List<ViewGroup> rows(ListView list) {
        List<ViewGroup> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ViewGroup) {
                rows.add((ViewGroup) list.getChildAt(i));
            }
        }
        return rows;
    }

    private String names(ListView list) {
        List<String> names = new ArrayList<>();
        for (ViewGroup row : rows(list)) {
            // Child 1 of a row is taken as its account name.
            names.add(((TextView) row.getChildAt(1)).getText().toString());
        }
        return names.toString();
    }

    @Test
    public void theNextLoginOffersTheRememberedAccounts() {
        backend.users.create("first1", "secret1");
        backend.users.create("second2", "secret2");
        openAccountLogin();
        logIn("first1", "secret1", "login:4");
        gone(LOGIN);
        openAccountLogin();
        // After a login, the dialog reopens prefilled with the last account and its remembered
        // password.
        SdkState.await(() -> text(LOGIN, "buer_et_account_login_account").equals("first1"));
        assertEquals("secret1", text(LOGIN, "buer_et_account_login_password"));
        logIn("second2", "secret2", "login:4");
        gone(LOGIN);

        openAccountLogin();
        SdkState.await(() -> text(LOGIN, "buer_et_account_login_account").equals("second2"));
        click(LOGIN, "buer_account_login_more");
        // The account list is the content of the most recent popup window.
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // The latest login is listed first.
        SdkState.await(() -> names(list).equals("[second2, first1]"));
        // Tapping a row's name fills both fields with that account.
        rows(list).get(1).getChildAt(1).performClick();
        SdkState.await(() -> true);
        assertEquals("first1", text(LOGIN, "buer_et_account_login_account"));
        assertEquals("secret1", text(LOGIN, "buer_et_account_login_password"));

        click(LOGIN, "buer_account_login_more");
        // Once first1 is picked, the list reopens with first1 first.
        SdkState.await(() -> names(list).equals("[first1, second2]"));
        // Child 3 of a row removes that account from the list and from LoginInfoStore, leaving one
        // stored account.
        rows(list).get(1).getChildAt(3).performClick();
        SdkState.await(() -> names(list).equals("[first1]"));
        assertEquals(1, LoginInfoStore.loadLoginInfos(activity).size());
        assertEquals("first1", text(LOGIN, "buer_et_account_login_account"));
    }

    @Test
    public void accountsStayInsideTheAppAndAPasswordNotToRememberIsNotKept() {
        activity.getApplicationInfo().targetSdkVersion = 28;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backend.users.create("first1", "secret1");
        backend.users.create("second2", "secret2");
        logIn("first1", "secret1");
        assertFalse(new File(Constants.ACCOUNT_FILE_PATH).exists());

        openAccountLogin();
        // Toggles the remember-password box so second2's password is not kept.
        click(LOGIN, "buer_cb_remember_pad");
        logIn("second2", "secret2", "login:4");
        gone(LOGIN);
        // Index 1 holds second2, stored with an empty password.
        assertEquals("", LoginInfoStore.loadLoginInfos(activity).get(1).getP());
        openAccountLogin();
        SdkState.await(() -> text(LOGIN, "buer_et_account_login_account").equals("second2"));
        assertEquals("", text(LOGIN, "buer_et_account_login_password"));
    }

    @Test
    public void aForgottenPasswordIsSetAgainThroughTheBoundPhone() {
        // The bound phone is what the reset flow checks against.
        backend.users.create("forget1", "oldpass1").phone = "13900000002";
        openAccountLogin();
        click(LOGIN, "buer_login_forget_password");
        String forget = "forgetPsdDialog";
        type(forget, "buer_input_account", "forget1");
        type(forget, "buer_input_phone", "13900000002");
        click(forget, "buer_btn_get_code");
        SdkState.await(() -> !view(forget, "buer_btn_get_code").isEnabled());
        // The reset code is looked up under "account:phone".
        type(forget, "buer_et_input_code", backend.users.lastCode("forget1:13900000002"));
        click(forget, "buer_btn_bind_phone");
        type("setPsdDialog", "buer_new_psd", "newpass1");
        type("setPsdDialog", "buer_again_new_psd", "newpass1");
        click("setPsdDialog", "buer_btn_set_psd");
        // Both dialogs close once the new password is set.
        SdkState.await(() -> dialog(forget) == null && dialog("setPsdDialog") == null);

        // The old password no longer works.
        logIn("forget1", "oldpass1", "login:5");
        click("onAuthResult", "buer_tv_dialog_lift");
        logIn("forget1", "newpass1", "login:4");
    }

    @Test
    public void theBackKeyCancelsTheLoginUnderTheNoticeTheUpdateAskedFor() {
        FileConfig saved = new FileConfig.Builder().setFileName("domain.ini").build();
        // Waits until domain.ini has been saved, so the following update can be seen changing it.
        SdkState.await(() -> FileStorage.getInstance().readObject(activity, saved) != null);
        String notice = backend.url() + "/html/xieyi.html";
        backend.core.noticeFlag = 1;
        backend.core.noticeUrl = notice;
        DomainUpdater.update(activity);
        // Waits until the saved InfoBean carries the notice URL, so the next login shows the
        // notice.
        SdkState.await(() -> notice.equals(((Initialation.InfoBean) FileStorage.getInstance().readObject(activity, saved)).getUrl()));

        BeApi.getInstance().login(activity);
        // The notice dialog is looked up by its URL.
        WebView page = (WebView) view(notice, "buer_webview_notice");
        assertEquals(notice, shadowOf(page).getLastLoadedUrl());
        click(notice, "buer_iv_close_dia");
        gone(notice);

        // Back on the login dialog cancels: the game gets login:6 and the dialog closes.
        dialog(LOGIN).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SdkState.await(() -> game.has("login:6") && dialog(LOGIN) == null);
    }

    @Test
    public void uidAfterLoginAndAfterARestartWhereTheAccountLogsInByItself() {
        String uid = backend.users.create("player1", "secret1").uid;
        openAccountLogin();
        // Turns on auto-login so the account logs in by itself after the restart.
        click(LOGIN, "buer_cb_auto_login");
        logIn("player1", "secret1", "login:4");
        assertEquals(uid, BeApi.getInstance().getUid());

        SdkState.reset();
        // The uid survives the reset.
        assertEquals(uid, BeApi.getInstance().getUid());
        startGame();
        // Clears earlier results so only the restarted login is checked.
        game.results.clear();
        BeApi.getInstance().login(activity);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Auto-login shows a loading popup naming the account instead of the login dialog.
        assertEquals("亲爱的player1，登录中", text(popup.getContentView(), "buer_tv_loading_text"));
        SdkState.await(() -> game.has("login:4"));
        assertNull(dialog(LOGIN));
        assertEquals(uid, game.user.getUserID());
    }

    @Test
    public void theAutoLoginCountdownStopsWithThePopupAndStartsAfreshWhenItShowsAgain() throws Exception {
        backend.users.create("player1", "secret1");
        openAccountLogin();
        click(LOGIN, "buer_cb_auto_login");
        logIn("player1", "secret1", "login:4");
        SdkState.reset();
        startGame();
        game.results.clear();
        // Baseline count, used to show the dismissed popup sends no login.
        int logins = backend.received("login").size();
        BeApi.getInstance().login(activity);
        AccountLoadingPopup popup = (AccountLoadingPopup) shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.dismiss();
        // Waits past the countdown; no login request may go out while the popup is dismissed.
        Thread.sleep(2500);
        SdkState.await(() -> true);
        Thread.sleep(200);
        assertEquals(logins, backend.received("login").size());

        // Showing the popup again starts the countdown afresh, and the login completes.
        popup.show();
        SdkState.await(() -> game.has("login:4"));
        // Shown once more after the login, it is still showing 300 ms later.
        popup.show();
        Thread.sleep(300);
        SdkState.await(() -> true);
        assertTrue(popup.isShowing());
        popup.dismiss();
    }

    @Test
    public void thePhoneLoginViewBuiltFromALayoutSendsTheCode() {
        // Built from an attribute set, as layout inflation does, rather than by the login dialog.
        LoginByPhoneNunView phone = new LoginByPhoneNunView(activity, Robolectric.buildAttributeSet().build());
        ((EditText) phone.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"))).setText("13800000003");
        phone.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode")).performClick();
        // The code request reaches the backend for this number.
        SdkState.await(() -> backend.users.lastCode("13800000003") != null);
    }

    @Test
    public void theAgreementPageOpensInTheOrientationTheGameSet() {
        // A landscape setting leads the agreement page to request sensor landscape.
        BeApi.getInstance().setScreenOrientation(BeApi.SCREEN_ORIENTATION_LANDSCAPE);
        BeApi.getInstance().login(activity);
        // Tapping the agreement starts CommonWebActivity; its intent is rebuilt here to check the
        // orientation.
        click(LOGIN, "buer_tv_accept_agreement");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                Robolectric.buildActivity(CommonWebActivity.class, page).setup().get().getRequestedOrientation());
    }

    @Test
    public void logoutThenTheDialogAgainAndExitAsTheGameAsks() {
        backend.users.create("player1", "secret1");
        openAccountLogin();
        click(LOGIN, "buer_cb_auto_login");
        logIn("player1", "secret1", "login:4");
        gone(LOGIN);
        BeApi.getInstance().logout(activity);
        // Logout reports logout:8 and leaves no session on the backend.
        SdkState.await(() -> game.has("logout:8"));
        assertTrue(backend.users.sessions.isEmpty());
        BeApi.getInstance().login(activity);
        // After a logout, login shows the account dialog even though auto-login was on.
        assertEquals("账号登录", text(LOGIN, "buer_tv_top_title"));

        // With the default meta data, exit reports exit:true without a dialog.
        BeApi.getInstance().exit(activity);
        SdkState.await(() -> game.has("exit:true"));
        Bundle metaData = TestGame.defaultMetaData();
        // This flag makes exit show exitDialog: cancel keeps the activity, and sure finishes it.
        metaData.putBoolean(Code.BUER_IS_BUER_EXITDIALOG, true);
        TestGame.setMetaData(activity, metaData);
        BeApi.getInstance().exit(activity);
        click("exitDialog", "buer_exit_cencal");
        gone("exitDialog");
        assertFalse(activity.isFinishing());
        BeApi.getInstance().exit(activity);
        click("exitDialog", "buer_exit_sure");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roleDataReachesTheBackend() {
        UserExtraData role = new UserExtraData();
        role.setDataType(UserExtraData.TYPE_ENTER_GAME);
        role.setServerID("1");
        role.setRoleID("900001");
        role.setRoleName("hero");
        role.setRoleLevel("10");
        BeApi.getInstance().submitExtendData(activity, role);
        SdkState.await(() -> !backend.core.logs("role").isEmpty());
        Map<String, String> sent = backend.core.logs("role").get(0);
        // Joins the four fields the backend logged for the role, in the order id, name, level,
        // server.
        assertEquals("900001 hero 10 1", sent.get("role_id") + " " + sent.get("role_name") + " "
                + sent.get("role_level") + " " + sent.get("server_id"));
    }

    @Test
    public void quickRegistrationLogsTheOfferedAccountInAndRemembersIt() {
        // quickRegister returns the account name the backend offered.
        String account = quickRegister();
        assertEquals(account, game.user.getUsername());
        assertEquals(backend.users.find(account).uid, game.user.getUserID());
        // The new account is stored first in LoginInfoStore.
        assertEquals(account, LoginInfoStore.loadLoginInfos(activity).get(0).getU());
    }
}
