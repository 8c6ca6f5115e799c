/*
 * Stand-in for the WeChat/QQ sign-in library (com.u2020.usdk.oauth), which is not served: only the
 * members the SDK's oauth helper calls. A sign-in shows a plain window that the player answers:
 * "授权" signs in (OnLoginNotify) as the player this device has for that app id (an openId made at
 * the first sign-in and kept), with a new code and new tokens; "取消" refuses (OnLoginFail). It
 * talks to neither WeChat nor QQ.
 */
package com.u2020.usdk.oauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.u2020.usdk.oauth.pojo.OauthResp;

import java.util.UUID;

public class OauthApi {
    private static final String TAG = "OauthApi";
    private static final int WX = 0x0101;
    private static final int QQ = 0x0102;
    private static OauthApi instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Activity activity;
    private OauthAPICallback callback;

    public static synchronized void initialize(Activity activity, OauthAPICallback callback) {
        if (instance == null) {
            instance = new OauthApi();
        }
        instance.activity = activity;
        instance.callback = callback;
    }

    public static OauthApi getInstance() {
        return instance;
    }

    public void loginWithQQ(String appId) {
        signIn("QQ", appId, QQ);
    }

    /** WeChat's sign-in, answered with the code WeChat gives the app (wxRespCode). */
    public void loginWithWXByRespCode(String appId, String state) {
        signIn("微信", appId, WX);
    }

    /** The real QQ sign-in returns through the activity result; this one answers from its window. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    private void signIn(final String name, final String appId, final int type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    callback.OnLoginFail(new OauthResp(null, null, null, null, type));
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(name + "登录")
                        .setMessage("应用 " + appId + " 申请使用你的" + name + "账号登录")
                        .setCancelable(false)
                        .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String code = type == WX ? newToken() : null;
                                String refresh = type == WX ? newToken() : null;
                                callback.OnLoginNotify(new OauthResp(openId(appId, type), code, newToken(), refresh, type));
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.OnLoginFail(new OauthResp(null, null, null, null, type));
                            }
                        })
                        .show();
            }
        });
    }

    /** The player's id at this app id, the same at every sign-in on this device. */
    private String openId(String appId, int type) {
        SharedPreferences prefs = activity.getSharedPreferences("u2020_oauth", Context.MODE_PRIVATE);
        String key = type + ":" + appId;
        String openId = prefs.getString(key, null);
        if (openId == null) {
            openId = "o" + newToken().substring(0, 27);
            prefs.edit().putString(key, openId).apply();
        }
        return openId;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
