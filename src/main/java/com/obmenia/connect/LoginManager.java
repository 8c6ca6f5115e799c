/*
 * Keeps the game's callback, the current activity and the last order in one lazily made instance.
 * Each call branches on the channel: the SDK's own channel uses its dialogs and backend requests,
 * and any other channel hands off to UserPlugin. initSdk must run first, because it stores the
 * callback and installs GameCallbackBridge as BeSdk's listener. Every result then flows through
 * BeSdk into that bridge, which updates shared flags and calls the game's SDKCallBack. The static
 * payInProgress flag links pay and the bridge: pay sets it, and every pay result clears it.
 */
package com.obmenia.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.AuthPayListener;
import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.OAIDObserver;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.UserExtraData;
import com.obmenia.WxLoginResult;
import com.obmenia.plugin.UserPlugin;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.LoginController;
import com.obmenia.sdk.dialog.ExitDialog;
import com.obmenia.sdk.dialog.GiftBagDialog;
import com.obmenia.sdk.dialog.LoginDialog;
import com.obmenia.sdk.dialog.NoticeBeforeLoginDialog;
import com.obmenia.sdk.dialog.callback.LoadingListener;
import com.obmenia.sdk.floatView.FloatViewManager;
import com.obmenia.sdk.loading.AccountLoadingPopup;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.Initialation;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.service.GiftNotifyThread;
import com.obmenia.sdk.versionupdates.VersionUpdateManager;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.FileConfig;
import com.obmenia.sdk.utils.FileStorage;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;

import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * The SDK's facade behind BeApi: it keeps the game's callback and activity, routes each call to
 * the SDK's own screens or to the channel's plug-ins, and hands every result back to the game.
 */
public class LoginManager {
    /** Set once init has succeeded; BeApi refuses calls before. */
    public static boolean initSuccess = false;
    /** Set while an order is being placed. */
    public static boolean payInProgress = false;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoginManager instance;
    /**
     * Updated by initSdk, login, logout, exit, pay and onResume, so showGiftBag shows on the
     * latest of these.
     */
    private Activity activity;
    /**
     * Set only in initSdk; until then the bridge drops every result meant for the game.
     */
    private SDKCallBack sdkCallBack;
    /**
     * The last order passed to pay. The bridge uses it when a pay code arrives through onResult
     * without an order.
     */
    private PayParams payParams;
    private GiftNotifyThread worker;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The SDK's own channel ("1", which BUER_CHANNELID 0 also reads as). */
    public static boolean isBuerChannel() {
        // A null channel does not equal "1", so it counts as a third-party channel.
        return "1".equals(BeApi.getChannel());
    }

    public static boolean isOfficialChannel() {
        return isBuerChannel();
    }

    public static boolean isOwnChannel() {
        return isBuerChannel();
    }

    public static void registerOaidObserver(Context context, OAIDObserver observer) {
        // The observer is called at once only if the OAID is already known; otherwise this call
        // does nothing.
        if (observer != null && !TextUtils.isEmpty(BaseInfo.gOAId)) {
            observer.valid(BaseInfo.gOAId);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void initSdk(Activity activity, Bundle bundle, SDKCallBack callBack) {
        this.activity = activity;
        this.sdkCallBack = callBack;
        // The bridge is installed before initThird and onCreate, so results they report already
        // reach the game.
        BeSdk.getInstance().setSDKListener(new GameCallbackBridge());
        if (!isBuerChannel()) {
            // the channel's adapter reports the init result itself
            BeSdk.getInstance().initThird(activity);
        }
        // Runs for every channel, after the third-party init has started.
        BeSdk.getInstance().onCreate(activity, bundle);
        if (isBuerChannel()) {
            // The SDK's own channel reports success right away, and the bridge sets initSuccess
            // and calls onInitResult.
            BeSdk.getInstance().onResult(Code.CODE_INIT_SUCCESS, "init success");
        }
        VersionUpdateManager.getInstance().checkForcedUpdate(activity);
        // started now, so an order it saved before a restart is queried again
        getWorker().setActivity(new WeakReference<>(activity));
    }

    public void login(final Activity activity) {
        this.activity = activity;
        if (!isBuerChannel()) {
            UserPlugin.getInstance().login();
            return;
        }
        // A true result means the OAuth path has taken over this login; false goes on to account
        // login.
        if (tencentLogin(activity)) {
            return;
        }
        final String account = RUtils.getStringKeyForValue(activity, "buer_account");
        final String password = RUtils.getStringKeyForValue(activity, "buer_password");
        // Auto-login needs the flag and both stored values; for example, the flag set with an
        // empty password still opens the dialog. logout clears the flag on success.
        if (!(Boolean) SPUtils.get(activity, "isautologin", false) || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showLoginDialog(activity);
            return;
        }
        // the remembered account logs in by itself unless the player switches within the countdown
        AccountLoadingPopup popup = new AccountLoadingPopup(activity);
        popup.setListener(new LoadingListener() {
            @Override
            public void onTimeout() {
                // When the countdown ends without a switch, the remembered account logs in.
                LoginController.getInstance().login(activity, account, password, true, BaseInfo.gChannelId, null);
            }

            @Override
            public void onSwitchAccount() {
                showLoginDialog(activity);
            }
        });
        popup.show();
    }

    /**
     * The WeChat/QQ variant (meta-data BUER_WXAPPID and BUER_QQAPPID): its login-type chooser, or
     * the last WeChat/QQ sign-in again; a sign-in goes to extLogin and its result to the game.
     */
    private boolean tencentLogin(final Activity activity) {
        com.obmenia.sdk.utils.oauth.LoginManager oauth = com.obmenia.sdk.utils.oauth.LoginManager.getInstance();
        // Without configuration this path is skipped, and login goes on to account login.
        if (!oauth.isConfigured()) {
            return false;
        }
        oauth.login(activity, new com.obmenia.sdk.utils.oauth.LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(WxLoginResult result) {
                BeSdk.getInstance().onLoginResult(activity, result.toJsonString(), true);
            }

            @Override
            public void onLoginFailure(WxLoginResult result) {
                // A failure reports CODE_LOGIN_FAIL with an empty user, which the bridge passes to
                // onLoginResult.
                BeSdk.getInstance().onAuthResult(Code.CODE_LOGIN_FAIL, "oauth login fail", new SDKUser(), true);
            }
        });
        // The callback is registered first, and the returned value tells login whether this path
        // took over.
        return oauth.tryAutoLogin(activity);
    }

    /** The login dialog, under the notice the update reply (domain.ini) asks to show first. */
    private void showLoginDialog(Activity activity) {
        new LoginDialog().show(activity.getFragmentManager(), "loginDialog");
        // No saved file gives null and no notice. The notice also needs flag 1 and a non-empty
        // URL, which serves as its fragment tag.
        Initialation.InfoBean info = (Initialation.InfoBean) FileStorage.getInstance().readObject(activity,
                new FileConfig.Builder().setFileName("domain.ini").build());
        if (info != null && info.getFlag() == 1 && !TextUtils.isEmpty(info.getUrl())) {
            new NoticeBeforeLoginDialog().show(activity.getFragmentManager(), info.getUrl());
        }
    }

    public void logout(final Activity activity) {
        this.activity = activity;
        if (!isBuerChannel()) {
            UserPlugin.getInstance().logout();
            return;
        }
        HttpUtils.getInstance().postBASE_URL().addDo("unlogin").isShowprogressDia(activity, true, "正在注销")
                .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn results) {
                        // Clearing the flag makes the next login open the dialog instead of
                        // auto-logging in.
                        SPUtils.put(activity, "isautologin", false);
                        FloatViewManager.getInstance().hide();
                        LogReporter.getInstance().onLogoutReport();
                        // This success is what makes the bridge clear the user and the OAuth
                        // auto-login.
                        BeSdk.getInstance().onResult(Code.CODE_LOGOUT_SUCCESS, "logout success");
                    }

                    @Override
                    protected void onErrorAfterToast(int ret, String msg, String requestId) {
                        // On failure, the auto-login flag and the current user are both kept.
                        BeSdk.getInstance().onResult(Code.CODE_LOGOUT_FAIL, msg);
                    }
                });
    }

    public void exit(Activity activity) {
        this.activity = activity;
        if (!isBuerChannel()) {
            UserPlugin.getInstance().exit();
        } else if (CommonUtils.getBooleanFromMateData(activity, Code.BUER_IS_BUER_EXITDIALOG)) {
            new ExitDialog().show(activity.getFragmentManager(), "exitDialog");
        } else {
            // the game shows its own exit screen
            BeSdk.getInstance().onResult(Code.CODE_EXIT_SUCCESS, "exit success");
        }
    }

    public void reportUserData(Activity activity, UserExtraData extraData) {
        // Third-party channels get the role data through their plug-in; the own channel reports it
        // through LogReporter.
        if (!isBuerChannel()) {
            UserPlugin.getInstance().submitExtraData(extraData);
        } else {
            LogReporter.getInstance().submitExtendData(activity, extraData);
        }
    }

    /**
     * Places the game's order with the backend, then lets ControlCenter start its payment. A pay
     * while an order is being placed is dropped.
     */
    public void pay(final Activity activity, final PayParams params) {
        this.activity = activity;
        SDKUser user = BeSdk.getInstance().getUser();
        // This check comes before the login check, and a dropped pay gets no result at all.
        if (payInProgress) {
            Log.e("pay in progress, this one is dropped");
            return;
        }
        // The flag is not set on this path, and the bridge's onPayResult clears it anyway.
        if (user == null) {
            BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL, "not logged in", params);
            return;
        }
        this.payParams = params;
        // Set before the request; only the bridge's onPayResult clears it, which covers the error
        // path below and any pay result reported later.
        payInProgress = true;
        HttpUtils.getInstance().postBASE_URL().addDo("order")
                .addParams("uname", user.getUsername())
                .addParams("order_id", params.getOrderID())
                .addParams("money", "" + params.getPrice())
                .addParams("product_id", params.getProductId())
                .addParams("product_name", params.getProductName())
                .addParams("server_id", params.getServerId())
                .addParams("server_name", params.getServerName())
                .addParams("role_id", params.getRoleId())
                .addParams("role_name", params.getRoleName())
                .addParams("extension", params.getExtension())
                .isShowprogressDia(activity, true, "正在创建订单")
                .build().execute(new CallBackAdapter<PayOrderResult>(PayOrderResult.class) {
                    @Override
                    protected void onNext(PayOrderResult result) {
                        // ControlCenter takes over from here, and payInProgress stays true until a
                        // pay result reaches the bridge.
                        ControlCenter.getInstance().requestPay(activity, params, result);
                    }

                    @Override
                    protected void onErrorAfterToast(int ret, String msg, String requestId) {
                        BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL, msg, params);
                    }
                });
    }

    public PayParams getPayParams() {
        return payParams;
    }

    /** The worker that keeps an unfinished order and queries it again. */
    public GiftNotifyThread getWorker() {
        // Started once, on its first use; initSdk already calls this, so later calls get the
        // running thread.
        if (worker == null) {
            worker = new GiftNotifyThread("buer_worker");
            worker.start();
        }
        return worker;
    }

    /** The gift notification's tap: the gift bag over the game. */
    public void showGiftBag(Intent intent) {
        // Before any entry point has stored an activity, the tap does nothing.
        if (activity != null) {
            new GiftBagDialog().show(activity.getFragmentManager(), "giftBagDialog");
        }
    }

    public void startGameCenter() {
        // On the SDK's own channel this does nothing.
        if (!isBuerChannel()) {
            UserPlugin.getInstance().startGameCenter(null);
        }
    }

    public void onStart(Activity activity) {
        BeSdk.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        BeSdk.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        // Only onResume, of the lifecycle methods, updates the stored activity; the others just
        // forward.
        this.activity = activity;
        BeSdk.getInstance().onResume(activity);
    }

    public void onNewIntent(Intent intent) {
        BeSdk.getInstance().onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        BeSdk.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        BeSdk.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        BeSdk.getInstance().onRestart(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        BeSdk.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        BeSdk.getInstance().onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        BeSdk.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * Turns BeSdk's AuthPayListener results into the game's SDKCallBack calls, by their Code.
     */
    private class GameCallbackBridge implements AuthPayListener {
        @Override
        public void onAuthResult(int authType, String message, SDKUser user, boolean isCallBackToCp) {
            Log.i("onAuthResult " + authType + " " + message);
            // The float button and the gift check follow only a successful login on the own
            // channel.
            if (authType == Code.CODE_LOGIN_SUCCESS && isBuerChannel()) {
                FloatViewManager.getInstance().show();
                getWorker().sendGift();
            }
            // Results that arrive before initSdk stored a callback reach no one.
            if (sdkCallBack != null) {
                sdkCallBack.onLoginResult(authType, message, user);
            }
        }

        @Override
        public void onPayResult(int payType, String message, PayParams params) {
            Log.i("onPayResult " + payType + " " + message);
            // Every pay result, success or not, frees pay for the next order.
            payInProgress = false;
            if (sdkCallBack != null) {
                sdkCallBack.onPayResult(payType, message, params);
            }
        }

        @Override
        public void onResult(int type, String message) {
            Log.i("onResult " + type + " " + message);
            if (type == Code.CODE_INIT_SUCCESS) {
                // Set before the callback check, so init counts as done even when no game callback
                // is set.
                initSuccess = true;
            }
            if (type == Code.CODE_LOGOUT_SUCCESS) {
                // every logout ends here: the user goes, and the WeChat/QQ sign-in is not run again by itself
                BeSdk.getInstance().clearUser();
                com.obmenia.sdk.utils.oauth.LoginManager.getInstance().clearAutoLogin(BeSdk.getInstance().getApplication());
            }
            if (sdkCallBack == null) {
                return;
            }
            switch (type) {
                case Code.CODE_INIT_SUCCESS:
                case Code.CODE_INIT_FAIL:
                    sdkCallBack.onInitResult(type, message);
                    break;
                case Code.CODE_LOGIN_SUCCESS:
                case Code.CODE_LOGIN_FAIL:
                case Code.CODE_LOGIN_CANCEL:
                    // The user is not passed in, so it is read from BeSdk when the result arrives.
                    sdkCallBack.onLoginResult(type, message, BeSdk.getInstance().getUser());
                    break;
                case Code.CODE_LOGOUT_SUCCESS:
                case Code.CODE_LOGOUT_FAIL:
                case Code.CODE_LOGOUT_SUCCESS_FOR_SPECIL_CODE:
                    sdkCallBack.onLogoutResult(type, message);
                    break;
                case Code.CODE_PAY_SUCCESS:
                case Code.CODE_PAY_FAIL:
                case Code.CODE_PAY_CANCEL:
                    // Pay codes that come without an order use the stored one, and going through
                    // onPayResult also clears payInProgress.
                    onPayResult(type, message, payParams);
                    break;
                case Code.CODE_EXIT_SUCCESS:
                    sdkCallBack.onExitResult(true);
                    break;
                case Code.CODE_EXIT_CANCEL:
                    sdkCallBack.onExitResult(false);
                    break;
                default:
                    // Codes outside these cases are only logged and not passed on to the game.
                    Log.i("result not for the game: " + type);
                    break;
            }
        }
    }
}
