package com.obmenia;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.backend.Backend;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * The tests' player: the game's activity, which inits the SDK before each test, its SDKCallBack,
 * and what a player does on the SDK's screens. Each step waits for what the screen shows.
 */
public abstract class Player {
    static final String LOGIN = "loginDialog";
    final Backend backend = TestGame.backend();
    final GameCallback game = new GameCallback();
    ActivityController<Activity> controller;
    Activity activity;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        BeApi.getInstance().initSDK(activity, null, game);
        SdkState.await(() -> game.has("init:1"));
    }

    /** A dialog of the game's activity, or one the gift bag's tabs opened (in its child fragments). */
    DialogFragment dialog(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        DialogFragment bag = (DialogFragment) activity.getFragmentManager().findFragmentByTag("giftBagDialog");
        return dialog != null || bag == null ? dialog : (DialogFragment) bag.getChildFragmentManager().findFragmentByTag(tag);
    }

    View view(String tag, String id) {
        int resId = RUtils.addRInfo("id", id);
        SdkState.await(() -> dialog(tag) != null && dialog(tag).getDialog() != null
                && dialog(tag).getDialog().findViewById(resId) != null);
        return dialog(tag).getDialog().findViewById(resId);
    }

    String text(String tag, String id) {
        return ((TextView) view(tag, id)).getText().toString();
    }

    static String text(View parent, String id) {
        return ((TextView) parent.findViewById(RUtils.addRInfo("id", id))).getText().toString();
    }

    void type(String tag, String id, String text) {
        ((EditText) view(tag, id)).setText(text);
    }

    void click(String tag, String id) {
        view(tag, id).performClick();
        SdkState.await(() -> true);
    }

    void gone(String tag) {
        SdkState.await(() -> dialog(tag) == null);
    }

    void toast(String text) {
        SdkState.await(() -> ShadowToast.showedToast(text));
    }

    View floatButton() {
        return activity.getWindow().getDecorView().findViewById(RUtils.addRInfo("id", "buer_float_view"));
    }

    /** The login dialog on account login (it opens on phone login while nothing is remembered). */
    void openAccountLogin() {
        BeApi.getInstance().login(activity);
        if (text(LOGIN, "buer_tv_top_title").equals("手机登录")) {
            click(LOGIN, "buer_tv_registeraccount");
        }
        assertEquals("账号登录", text(LOGIN, "buer_tv_top_title"));
    }

    /** Account and password typed on account login, the login button tapped; waits for the game's result. */
    void logIn(String account, String password, String result) {
        type(LOGIN, "buer_et_account_login_account", account);
        type(LOGIN, "buer_et_account_login_password", password);
        game.results.clear();
        click(LOGIN, "buer_btn_login_account");
        SdkState.await(() -> game.has(result));
    }

    /** From BeApi.login to a logged-in game, the login dialog gone. */
    void logIn(String account, String password) {
        openAccountLogin();
        logIn(account, password, "login:4");
        gone(LOGIN);
    }

    /** Quick registration from the login dialog; returns the account it offered and logged in. */
    String quickRegister() {
        BeApi.getInstance().login(activity);
        assertEquals("手机登录", text(LOGIN, "buer_tv_top_title"));
        click(LOGIN, "buer_tv_phonelogin");
        assertEquals("账号注册", text(LOGIN, "buer_tv_top_title"));
        SdkState.await(() -> !text(LOGIN, "buer_account_login_account").isEmpty());
        String account = text(LOGIN, "buer_account_login_account");
        click(LOGIN, "buer_account_login_reg");
        SdkState.await(() -> game.has("login:4"));
        gone(LOGIN);
        return account;
    }
}
