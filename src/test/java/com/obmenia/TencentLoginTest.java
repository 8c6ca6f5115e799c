/*
 * Drives the login-type chooser the way a player would, using helpers inherited from Player that
 * act on the SDK's dialogs by key and view-id name. The flows covered are one-key account login,
 * phone-code login, quick registration, WeChat and QQ sign-in, and cancelling with the back key.
 * Each flow ends when the game's callback records a result string: "login:4" on success, "login:5"
 * when sign-in is refused and "login:6" on back. The sign-in windows are AlertDialogs, and signIn
 * answers them by button. signedIn then finds the backend account that the last extLogin request
 * produced.
 */
package com.obmenia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.obmenia.sdk.BeApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The WeChat/QQ login variant (meta-data BUER_WXAPPID and BUER_QQAPPID), from BeApi.login, as a
 * player does it on the login-type chooser, against the backend and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TencentLoginTest.TencentGame.class)
public class TencentLoginTest extends Player {
    /**
     * Adds both app IDs before TestGame's attachBaseContext copies metaData into the package info
     * and resets it to defaults, so the override has to come before the super call.
     */
    public static class TencentGame extends TestGame {
        @Override
        public void attachBaseContext(Context base) {
            metaData.putString("BUER_WXAPPID", "wx5f1e2d3c4b");
            metaData.putString("BUER_QQAPPID", "101234567");
            super.attachBaseContext(base);
        }
    }

    /**
     * The keys the Player helpers use to find the chooser and the phone-code dialog.
     */
    private static final String CHOOSER = "logindialog";
    private static final String PHONE = "2";
    private void await(String result) {
        SdkState.await(() -> game.has(result));
    }

    /** The sign-in stand-in's window: "授权" or "取消". */
    private void signIn(int button, String result) {
        // Resetting the shadow makes the next signIn wait for a new window, and clearing the
        // results means the await can only be met by this click.
        SdkState.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog window = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        game.results.clear();
        window.getButton(button).performClick();
        SdkState.await(() -> game.has(result));
    }

    @Test
    public void oneKeyLoginWithARegisteredAccount() {
        // The account must exist on the backend before the one-key view's login can succeed.
        backend.users.create("player1", "secret1");
        BeApi.getInstance().login(activity);
        click(CHOOSER, "buer_img_onekeyenter");
        type(CHOOSER, "buer_account_login_account", "player1");
        type(CHOOSER, "buer_account_login_password", "secret1");
        click(CHOOSER, "buer_btn_login_account");
        await("login:4");
        assertEquals("player1", game.user.getUsername());
        gone(CHOOSER);
    }

    @Test
    public void phoneCodeFromTheChooser() {
        String phone = "13800000002";
        BeApi.getInstance().login(activity);
        click(CHOOSER, "buer_img_verificationcode");
        type(PHONE, "buer_phonenum_input", phone);
        click(PHONE, "buer_btn_getverificationcode");
        // The code button is disabled once the request goes out; waiting for that means the
        // backend has made the code that lastCode returns.
        SdkState.await(() -> !view(PHONE, "buer_btn_getverificationcode").isEnabled());
        type(PHONE, "buer_verificationcode_input", backend.users.lastCode(phone));
        click(PHONE, "buer_btn_login_phonenum");
        await("login:4");
        assertEquals(backend.users.byPhone(phone).uname, game.user.getUsername());
        // A phone login must close both the phone dialog and the chooser under it.
        SdkState.await(() -> dialog(PHONE) == null && dialog(CHOOSER) == null);
    }

    @Test
    public void quickRegistrationFromTheAccountView() {
        BeApi.getInstance().login(activity);
        click(CHOOSER, "buer_img_onekeyenter");
        click(CHOOSER, "buer_login_regaccount");
        // Quick registration fills the account and password asynchronously, so a non-empty
        // password means the generated account is in place; the agreement box is then ticked
        // before registering.
        SdkState.await(() -> !text(CHOOSER, "buer_account_login_password").isEmpty());
        String account = text(CHOOSER, "buer_account_login_account");
        click(CHOOSER, "buer_cb_accept_agreement");
        click(CHOOSER, "buer_account_login_reg");
        await("login:4");
        assertEquals(account, game.user.getUsername());
        assertEquals(backend.users.find(account).uid, game.user.getUserID());
        gone(CHOOSER);
    }

    /** The account extLogin made for the last sign-in's openId and login type. */
    private Object signedIn() throws Exception {
        // Takes the extension JSON of the latest extLogin request; with loginType L and openId O,
        // the match is any account whose openId ends in ":L:O"; returns null if there is none.
        JSONObject extension = new JSONObject(backend.received("extLogin").get(backend.received("extLogin").size() - 1).get("extension"));
        String key = ":" + extension.getString("loginType") + ":" + extension.getString("openId");
        for (com.obmenia.backend.Users.Account account : backend.users.accounts.values()) {
            if (account.openId != null && account.openId.endsWith(key)) {
                return account.uid;
            }
        }
        return null;
    }

    @Test
    public void weChatAndQqSignInAndTheSignInAgain() throws Exception {
        BeApi.getInstance().login(activity);
        click(CHOOSER, "buer_img_wxlogin");
        signIn(DialogInterface.BUTTON_POSITIVE, "login:4");
        Object weChatUser = signedIn();
        assertEquals(weChatUser, game.user.getUserID());
        assertNull(dialog(CHOOSER));

        // The second login opens the sign-in window with no chooser, and it leads to the same user
        // and a second extLogin request, so the last login type is reused.
        BeApi.getInstance().login(activity);
        signIn(DialogInterface.BUTTON_POSITIVE, "login:4");
        assertNull(dialog(CHOOSER));
        assertEquals(weChatUser, game.user.getUserID());
        assertEquals(2, backend.received("extLogin").size());

        BeApi.getInstance().login(activity);
        // Refusing the sign-in gives "login:5"; the next login then shows the chooser again, and
        // QQ must yield an account different from the WeChat one.
        signIn(DialogInterface.BUTTON_NEGATIVE, "login:5");
        BeApi.getInstance().login(activity);
        click(CHOOSER, "buer_img_qqlogin");
        signIn(DialogInterface.BUTTON_POSITIVE, "login:4");
        assertEquals(signedIn(), game.user.getUserID());
        assertNotEquals(weChatUser, game.user.getUserID());

        // After logout the uid is cleared, and looking up the WeChat icon checks that the chooser
        // is back.
        BeApi.getInstance().logout(activity);
        await("logout:8");
        assertNull(BeApi.getInstance().getUid());
        BeApi.getInstance().login(activity);
        view(CHOOSER, "buer_img_wxlogin");
    }

    @Test
    public void backOnTheChooserOrThePhoneDialogCancels() {
        BeApi.getInstance().login(activity);
        view(CHOOSER, "buer_img_onekeyenter");
        // The back key sent to the chooser's window cancels the whole login with "login:6".
        dialog(CHOOSER).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("login:6");
        gone(CHOOSER);

        // Cleared so the second "login:6" must come from the new cancel.
        game.results.clear();
        BeApi.getInstance().login(activity);
        click(CHOOSER, "buer_img_verificationcode");
        // The back link on the phone dialog returns to the chooser; reopening the phone dialog and
        // pressing back there also cancels the whole login.
        click(PHONE, "buer_tv_backtologintype");
        click(CHOOSER, "buer_img_verificationcode");
        view(PHONE, "buer_phonenum_input");
        dialog(PHONE).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("login:6");
        gone(PHONE);
    }
}
