/*
 * Keeps shared SDK state and actions behind a lazily created singleton: an enabled flag that
 * starts true, the authentication callback set through BeApi, and helpers that read or write the
 * static fields of BaseInfo. requestPay asks the server which pay platform to use after an order
 * exists, then either shows the SDK pay dialog or hands the original params to the pay plugin. On
 * each of its outcomes it clears LoginManager.payInProgress, and when the pay cannot go on it
 * reports CODE_PAY_FAIL back through BeSdk. initAppInfo fills the app id, key and channel that
 * requestPay later sends.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.obmenia.AuthenticationCallback;
import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.PayParams;
import com.obmenia.connect.LoginManager;
import com.obmenia.logreport.LogReporter;
import com.obmenia.plugin.PayPlugin;
import com.obmenia.sdk.dialog.BindingPhoneDialog;
import com.obmenia.sdk.dialog.PayDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.PayTypeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;

public class ControlCenter {
    private static final String TAG = "TwControlCenter";

    private static ControlCenter instance;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled = true;

    private AuthenticationCallback authenticationCallback;

    public static ControlCenter getInstance() {
        if (instance == null) {
            instance = new ControlCenter();
        }
        return instance;
    }

    /**
     * Returns "" when no session is stored or when reading the name throws, for example when
     * getInfo returns null.
     */
    public String getAccount(Context context) {
        String uname = "";
        try {
            if (BaseInfo.gSessionObj!=null) {
                uname = BaseInfo.gSessionObj.getInfo().getUname();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getAccount"+":LoginReturn is null");

        }
        return uname;
    }

    public void requestPay(final Activity activity, final PayParams payParams, final PayOrderResult orderResult) {
        // Posts do=pay to the login URL with the user name and BaseInfo.gChannelId, so initAppInfo
        // should have run before this; a progress dialog shows while the request is out.
        HttpUtils.getInstance().post()
                .url(BaseService.getURL_LOGIN()).addDo("pay")
                .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .addParams("platform", BaseInfo.gChannelId)
                .isShowprogressDia(activity, true, "下单成功，正在启动支付")
                .build()
                .execute(new CallBackAdapter<PayTypeResult>(PayTypeResult.class) {
                    @Override
                    protected void onNext(PayTypeResult typeInfo) {
                        // The in-progress flag is cleared first on each of the three outcomes,
                        // before any dialog or result callback.
                        LoginManager.payInProgress = false;
                        // With no info in the reply, nothing is shown and the game is told the pay failed.
                        if (typeInfo.getInfo() != null) {
                            Log.i("PayType result: " + typeInfo.getInfo().getPlatform());
                            // The SDK dialog is used on the Buer channel, or when the server names
                            // platform "1"; for example platform "3" on another channel goes to
                            // PayPlugin with the original params.
                            if (LoginManager.isBuerChannel() || typeInfo.getInfo().getPlatform().equals("1")) {
                                // The discount comes from the order result, so orderResult and its
                                // info must be non-null on this branch.
                                PayDialog.show2(activity, typeInfo.getInfo().getPlatform(), orderResult.getInfo().getDiscount());
                            } else {
                                PayPlugin.getInstance().pay(payParams);
                            }
                        } else {
                            BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL, typeInfo.getMsg(), payParams);
                        }
                    }

                    @Override
                    public void onErrorData(int code, String msg, String url, String params) {
                        LoginManager.payInProgress = false;
                        BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL,
                                msg, payParams);
                        // Besides telling the game, the error reply is sent to the log reporter
                        // with its code, request URL and params.
                        LogReporter.getInstance().report(code, 1,
                                "pay: " + msg,
                                url, params);
                    }

                    @Override
                    public void onFailure(int code, String msg, String requestId) {
                        // no answer at all: the game is told as for an error reply
                        LoginManager.payInProgress = false;
                        BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL, msg, payParams);
                    }
                });
    }

    public void initAppInfo(Context context) {
        // Each call re-reads the manifest only for fields still empty, since getAppId and
        // getChannel return the cached BaseInfo values.
        BaseInfo.gAppId = BeApi.getAppId();
        BaseInfo.gAppKey = CommonUtils.getStringFromMateData(context, "BUER_APP_KEY");
        BaseInfo.gChannelId = BeApi.getChannel();
    }

    public void setScreenOrientation(int screenOrientation) {
        // Maps 0 to sensor portrait and 1 to sensor landscape; 2 and any other value fall to the
        // default and allow all sensor rotations.
        switch (screenOrientation) {
            case BeApi.SCREEN_ORIENTATION_PORTRAIT:
                BaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case BeApi.SCREEN_ORIENTATION_LANDSCAPE:
                BaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            default:
                BaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
        }
    }

    public void startLogin(Context context, String uname, String pass, boolean remember, String type, String thirdId) {
        LoginController.getInstance().login(context,uname,pass,remember,type,thirdId);
    }

    public String getUid() {
        // Stays null when BeSdk has no user, so callers must handle a null uid before login.
        String uid = null;

        if (BeSdk.getInstance().getUser() != null) {
            uid = BeSdk.getInstance().getUser().getUserID();
        }
        return uid;
    }

    public AuthenticationCallback getAuthenticationCallback() {
        return authenticationCallback;
    }

    /**
     * Same as startLogin: every argument is passed on unchanged to LoginController.
     */
    public void loginDirect(Context context, String uname, String pass, boolean remember, String type, String thirdId) {
        startLogin(context, uname, pass, remember, type, thirdId);
    }

    public void showBindingPhoneDialog(Activity activity, BindingPhoneDialog.BindingListener bindingListener) {
        // A new dialog is built on each call and shown through the activity's fragment manager
        // under a fixed tag.
        BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
        bindingPhoneDialog.setListener(bindingListener);
        bindingPhoneDialog.show(activity.getFragmentManager(), "bindingPhoneDialog");
    }

    public void setAuthenticationCallback(AuthenticationCallback authenticationCallback) {
        this.authenticationCallback = authenticationCallback;
    }
}
