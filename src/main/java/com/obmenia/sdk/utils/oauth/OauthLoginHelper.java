/*
 * Connects the SDK's OauthApi to LoginManager.LoginCallback and keeps the auto-login preferences
 * in step with each result. initOauth registers two handlers. On success, one sets the master
 * auto-login flag plus the WeChat or QQ flag chosen by the response's login type. On failure, the
 * other clears all three flags. Both then pass the callback a WxLoginResult built from the same
 * response fields. The remaining methods forward to OauthApi's singleton, and all of them are
 * synchronized on the class.
 */
package com.obmenia.sdk.utils.oauth;

import android.app.Activity;
import android.content.Intent;

import com.obmenia.WxLoginResult;
import com.obmenia.sdk.utils.SPUtils;
import com.u2020.usdk.oauth.OauthAPICallback;
import com.u2020.usdk.oauth.OauthApi;
import com.u2020.usdk.oauth.pojo.OauthResp;

public class OauthLoginHelper {
    public static synchronized void initOauth(final Activity activity, final LoginManager.LoginCallback callback) {
        OauthApi.initialize(activity, new OauthAPICallback() {
            @Override
            public void OnLoginNotify(OauthResp resp) {
                WxLoginResult wxLoginResult = new WxLoginResult(resp.getOpenId(),
                        resp.getWxRespCode(),
                        resp.getAccessToken(),
                        resp.getRefreshToken(),
                        resp.getLoginType());
                // The flags are written before the callback runs, so a callback that calls
                // tryAutoLogin already sees the remembered login.
                SPUtils.put(activity, "TENCENT_AUTO_LOGIN", true);
                // Type 0x0101 sets the WeChat flag and 0x0102 the QQ flag. Any other type still
                // sets the master flag, so tryAutoLogin would then start neither login yet return
                // true.
                if (resp.getLoginType() == 0x0101) {
                    SPUtils.put(activity, "TENCENT_AUTO_WX", true);
                } else if (resp.getLoginType() == 0x0102) {
                    SPUtils.put(activity, "TENCENT_AUTO_QQ", true);
                }
                callback.onLoginSuccess(wxLoginResult);
            }

            @Override
            public void OnLoginFail(OauthResp resp) {
                WxLoginResult wxLoginResult = new WxLoginResult(resp.getOpenId(),
                        resp.getWxRespCode(),
                        resp.getAccessToken(),
                        resp.getRefreshToken(),
                        resp.getLoginType());
                // Clearing all three flags sends the next tryAutoLogin back to the login dialog.
                SPUtils.put(activity, "TENCENT_AUTO_LOGIN", false);
                SPUtils.put(activity, "TENCENT_AUTO_WX", false);
                SPUtils.put(activity, "TENCENT_AUTO_QQ", false);
                callback.onLoginFailure(wxLoginResult);
            }
        });
    }

    public static synchronized void loginWithQQ(String appId) {
        OauthApi.getInstance().loginWithQQ(appId);
    }

    public static synchronized void loginWithWX(String appId) {
        OauthApi.getInstance().loginWithWXByRespCode(appId, null);
    }

    public static synchronized void handleActivityResult(int requestCode, int resultCode, Intent data) {
        OauthApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
