/*
 * Decides, from manifest metadata, whether both QQ and WeChat login are configured, and gates
 * every login entry point on that flag so an unconfigured app gets no-ops. The singleton is built
 * eagerly, so BeSdk's Application is read as soon as this class is first used. tryAutoLogin reads
 * the preference flags that OauthLoginHelper's callbacks write. With no remembered login it shows
 * the login dialog; otherwise it replays the remembered WeChat or QQ login. login hands the
 * LoginCallback to OauthLoginHelper, whose handlers keep those flags up to date.
 */
package com.obmenia.sdk.utils.oauth;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.WxLoginResult;
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.SPUtils;

@Deprecated
public class LoginManager {

    private static LoginManager instance = new LoginManager();
    private boolean configured;
    private boolean autoLoginEnabled;

    public static LoginManager getInstance() {
        return instance;
    }

    public boolean isConfigured() {
        return configured;
    }

    private LoginManager() {
        Application app = BeSdk.getInstance().getApplication();
        String wxAppId = CommonUtils.getStringFromMateData(app, "BUER_WXAPPID");
        String qqAppId = CommonUtils.getStringFromMateData(app, "BUER_QQAPPID");
        // Both IDs must be non-empty, and neither may equal "1000", "null" or "0". If either check
        // fails, configured stays false and every public method below returns early.
        if (!TextUtils.isEmpty(wxAppId) && !wxAppId.equals("1000") && !wxAppId.equals("null") && !wxAppId.equals("0")
                && !TextUtils.isEmpty(qqAppId) && !qqAppId.equals("1000") && !qqAppId.equals("null") && !qqAppId.equals("0")) {
            this.configured = true;
        }
    }

    /**
     * Returns false only when unconfigured. Every configured path returns true, even when both
     * remembered-login flags are false and nothing is started.
     */
    public boolean tryAutoLogin(Activity activity) {
        if (!configured) return false;
        autoLoginEnabled = (Boolean) SPUtils.get(activity, "TENCENT_AUTO_LOGIN", false);
        if (!autoLoginEnabled) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            LoginDialog_tencent fragment = new LoginDialog_tencent();
            if (!fragment.isAdded() && !fragment.isVisible() && !fragment.isRemoving()) {
                fragmentManager.beginTransaction().add(fragment, "logindialog").commitAllowingStateLoss();
            }else {
                fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            }

            return true;
        } else {
            boolean wechatAutoLogin = (boolean) SPUtils.get(activity, "TENCENT_AUTO_WX", false);
            boolean qqAutoLogin = (boolean) SPUtils.get(activity, "TENCENT_AUTO_QQ", false);
            // WeChat wins when both flags are set. The app ID is read again from the activity's
            // metadata, not cached.
            if (wechatAutoLogin) {
                loginWithWX(CommonUtils.getStringFromMateData(activity, "BUER_WXAPPID"));
                return true;
            } else if (qqAutoLogin) {
                loginWithQQ(CommonUtils.getStringFromMateData(activity, "BUER_QQAPPID"));
            }
            return true;
        }
    }

    /**
     * Resetting all three flags makes the next tryAutoLogin show the login dialog again.
     */
    public void clearAutoLogin(Context context) {
        if (!configured) return;
        SPUtils.put(context, "TENCENT_AUTO_LOGIN", false);
        SPUtils.put(context, "TENCENT_AUTO_WX", false);
        SPUtils.put(context, "TENCENT_AUTO_QQ", false);
    }

    public void login(Activity activity, LoginCallback callback) {
        if (!configured) return;
        OauthLoginHelper.initOauth(activity, callback);
    }

    public void loginWithQQ(String appId) {
        if (!configured) return;
        OauthLoginHelper.loginWithQQ(appId);
    }

    public void loginWithWX(String appId) {
        if (!configured) return;
        OauthLoginHelper.loginWithWX(appId);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!configured) return;
        OauthLoginHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public interface LoginCallback {
        void onLoginSuccess(WxLoginResult result);

        void onLoginFailure(WxLoginResult result);
    }

}
