/*
 * Exposes methods that page script in a WebView can call to log out, pay, report player data and
 * quit. Bridge calls arrive on a WebView background thread, so each method hands its work to the
 * host Activity's UI thread.
 */
package com.obmenia.sdk.webview.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.FcmData;
import com.obmenia.sdk.utils.JsonUtils;

public class WebJs {
    Activity mActivity;
    ForceVerifyLintener forceVerifyLintener;

    public WebJs(Activity activity, ForceVerifyLintener forceVerifyLintener) {
        this.mActivity = activity;
        this.forceVerifyLintener = forceVerifyLintener;
    }

    /**
     * Callback pair for a forced verification step; both carry the type and callback strings, and
     * success also carries an FcmDataInfo record.
     */
    public interface ForceVerifyLintener {

        public void onForceVerifySuccess(String type, String callback, FcmData.FcmDataInfo fcmDataInfo);

        public void onForceVerifyFail(String type, String callback);
    }

    @JavascriptInterface
    public void switchUser() {
        Log.i("game logout");
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                BeApi.getInstance().logout(WebJs.this.mActivity);//重新登录
            }
        });
    }

    @JavascriptInterface
    public void pay(final String jsonStr) {
        Log.i("class method pay , " + jsonStr);
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // JSON text from the page is parsed into PayParams on the UI thread, then handed
                // to BeApi with the Activity.
                PayParams payParams = new PayParams().fromJson(jsonStr);
                BeApi.getInstance().pay(WebJs.this.mActivity, payParams);
            }
        });
    }

    @JavascriptInterface
    public void reportUserInfo(final String userinfo) {
        Log.i("userinfo = " + userinfo);
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                UserExtraData userExtraData = JsonUtils.fromJson(userinfo, UserExtraData.class);
                // When the JSON helper cannot map the text it returns null, and nothing is
                // submitted.
                if (userExtraData == null) {
                    Log.i("userExtraData is null");
                    return;
                }
                BeApi.getInstance().submitExtendData(WebJs.this.mActivity, userExtraData);
            }
        });
    }

    @JavascriptInterface
    public void exitGame() {
        Log.i("exitGame");
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The Activity is finished first, then System.exit(0) ends the whole process.
                WebJs.this.mActivity.finish();
                System.exit(0);
            }
        });
    }

    @JavascriptInterface
    public void forceVerify(String type,String callback) {
        Log.i("type is " + type+"  callback is " + callback);
    }
}
