/*
 * Gives the game one entry point into the SDK: a lazily created singleton whose calls mostly
 * forward to LoginManager, ControlCenter and FloatViewManager. initSDK must finish first, because
 * login, logout, exit, submitExtendData and pay return early until LoginManager.initSuccess is
 * set. The Activity lifecycle methods log their name and forward to LoginManager without that
 * check, so the host activity can call them at any time. The static getAppId and getChannel read
 * manifest metadata once and cache the result in BaseInfo, which other SDK classes also read.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.obmenia.AuthenticationCallback;
import com.obmenia.BeSdk;
import com.obmenia.OAIDObserver;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.UserExtraData;
import com.obmenia.connect.LoginManager;
import com.obmenia.sdk.floatView.FloatViewManager;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.permission.ProtocolGuideline;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.ToastUtils;

public class BeApi {

    /**
     * 竖屏
     */
    public final static int SCREEN_ORIENTATION_PORTRAIT = 0;
    /**
     * 横屏
     *
     */
    public final static int SCREEN_ORIENTATION_LANDSCAPE = 1;
    /**
     * 自动竖屏或横屏
     *
     */
    public final static int SCREEN_ORIENTATION_AUTO = 2;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BeApi instance = null;

    private BeApi() {
    }

    /**
     * 获取BeApi单例对象
     * @return BeApi对象，全局唯一
     */
    public static BeApi getInstance() {
        if (instance == null) {
            instance = new BeApi();
        }
        return instance;
    }

    /**
     * 初始化SDK
     * @param activity 初始化Activity对象
     * @param bundle 传入activity的bundle
     * @param listener 监听初始化情况
     */
    public void initSDK(final Activity activity, final Bundle bundle, final SDKCallBack listener) {
        // below API 23 the protocol guideline is shown before init
        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23 init is deferred into this Runnable, so the SDK is not initialised
            // until the guideline calls it back.
            ProtocolGuideline.showOnlyBySdk(activity, new Runnable() {
                @Override
                public void run() {
                    LoginManager.getInstance().initSdk(activity, bundle, listener);
                }
            });
        } else {
            LoginManager.getInstance().initSdk(activity, bundle, listener);
        }
    }

    /**
     * 登陆
     */
    public void login(Activity activity) {
        // Return without doing anything on a null activity or before init has succeeded;
        // checkNotReady has already logged or shown a toast.
        if (checkNotReady(activity)) {
            return;
        }
        LoginManager.getInstance().login(activity);
    }

    /**
     * 登出
     */
    public void logout(Activity activity) {
        if (checkNotReady(activity)) {
            return;
        }
        LoginManager.getInstance().logout(activity);
    }

    /**
     * 退出游戏
     */
    public void exit(Activity activity) {
        if (checkNotReady(activity)) {
            return;
        }
        LoginManager.getInstance().exit(activity);
    }

    /**
     * 提交游戏用户数据
     * @param extraData 角色信息
     */
    public void submitExtendData(Activity activity, UserExtraData extraData) {
        if (checkNotReady(activity)) {
            return;
        }
        LoginManager.getInstance().reportUserData(activity, extraData);
    }

    /**
     * 支付流程
     * @param activity 支付传入activity对象
     * @param params 支付参数
     */
    public void pay(Activity activity, PayParams params) {
        if (checkNotReady(activity)) {
            return;
        }

        LoginManager.getInstance().pay(activity, params);
    }

    /**
     * 实名认证
     * @param listener  认证结果回调监听
     */
    public void authentication(AuthenticationCallback listener) {
        // Only stores the listener; ControlCenter hands it back to whatever later runs the check.
        ControlCenter.getInstance().setAuthenticationCallback(listener);
    }

    /**
     * 设置游戏横竖屏
     *
     */
    public void setScreenOrientation(int screenOrientation) {
        // ControlCenter turns this SDK constant into an Android orientation value in BaseInfo;
        // values other than 0 and 1 give automatic sensor rotation.
        ControlCenter.getInstance().setScreenOrientation(screenOrientation);
    }

    /**
     * 获取用户uid
     *
     */
    public String getUid() {
        return ControlCenter.getInstance().getUid();
    }

    /**
     * Activity启动时调用
     * @param activity 执行onStart的活动
     */
    public void onStart(Activity activity) {
        Log.i("onStart");
        LoginManager.getInstance().onStart(activity);
    }

    /**
     * 当游戏失去焦点或者应用不可见的时候将被调用，同时暂停悬浮窗。
     */
    public void onPause(Activity activity) {
        Log.i("onPause");
        // The float view is paused before LoginManager gets the pause, so it stops even if that
        // call does little.
        FloatViewManager.getInstance().pause();
        LoginManager.getInstance().onPause(activity);
    }

    /**
     * Activity恢复交互状态时
     */
    public void onResume(Activity activity) {
        Log.i("onResume");
        LoginManager.getInstance().onResume(activity);
    }

    /**
     * Activity获得新的Intent时
     */
    public void onNewIntent(Intent newIntent) {
        Log.i("onNewIntent");
        LoginManager.getInstance().onNewIntent(newIntent);
    }

    /**
     * Activity停止时
     */
    public void onStop(Activity activity) {
        Log.i("onStop");
        LoginManager.getInstance().onStop(activity);
    }

    /**
     * Activity销毁时
     */
    public void onDestroy(Activity activity) {
        Log.i("onDestroy");
        LoginManager.getInstance().onDestroy(activity);
    }

    /**
     * 当从停止状态转为启动状态的时候被回调。
     * onStop 之后，onStart之前。
     */
    public void onRestart(Activity activity) {
        Log.i("onRestart");
        LoginManager.getInstance().onRestart(activity);
    }

    /**
     * 配置变化（如屏幕旋转）时回调本方法
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("onConfigurationChanged");
        LoginManager.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * 保存状态时回调。
     */
    public void onSaveInstanceState(Bundle outState) {
        Log.i("onSaveInstanceState");
        LoginManager.getInstance().onSaveInstanceState(outState);
    }

    /**
     * 接收Activity返回结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult");
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission request result
     *
     * @param requestCode  Request code
     * @param permissions  Permission
     * @param grantResults Result of authorization
     */

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("onRequestPermissionsResult");
        LoginManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 窗口焦点变化时
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i("onWindowFocusChanged");
        // Forwarded without the init check, as for the other lifecycle hooks.
        LoginManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * 已废弃，无操作
     */
    @Deprecated
    public void accountCenter(Activity activity) {
    }

    /**
     * 启动页面创建时
     */
    @Deprecated
    public void onLauncherCreate(Activity activity) {
    }

    /**
     * 启动页面获得新的Intent时
     * @param newIntent 新的intent
     */
    @Deprecated
    public void onLauncherNewIntent(Intent newIntent) {
    }

    /**
     * 启动页面开始交互时
     * @param activity  平台启动activity对象
     */
    @Deprecated
    public void onLauncherResume(Activity activity ) {
    }

    /**
     * 手机绑定接口
     * @param activity 绑定的activity
     * @param o 未使用
     */
    @Deprecated
    public void bindPhone(Activity activity, Object o) {

    }

    /**
     * Read once from the BUER_GAME_ID metadata, then served from BaseInfo.gAppId until that field
     * is emptied again.
     */
    public static String getAppId() {
        if (TextUtils.isEmpty(BaseInfo.gAppId)) {
            // The int is joined onto an empty string, so 1234 becomes "1234", and a missing key
            // giving 0 becomes "0", which is not empty and so is cached.
            BaseInfo.gAppId = "" + CommonUtils.getIntFromMateData(BeSdk.getInstance().getApplication(),
                    "BUER_GAME_ID");
        }
        return BaseInfo.gAppId;
    }

    public static String getChannel() {
        if (TextUtils.isEmpty(BaseInfo.gChannelId)) {
            int channelId = CommonUtils.getIntFromMateData(BeSdk.getInstance().getApplication(),
                    "BUER_CHANNELID");
            // A channel id of 0, as when BUER_CHANNELID is missing, is stored as "1"; any other
            // value such as 57 is kept as "57".
            BaseInfo.gChannelId = String.valueOf(channelId == 0 ? 1 : channelId);
        }
        return BaseInfo.gChannelId;
    }

    /**
     * 注册OAIDObserver
     *
     * @param context
     * @param observer
     */
    public static void registerOAIDObserver(Context context, OAIDObserver observer) {
        LoginManager.registerOaidObserver(context, observer);
    }

    public void showFloatView() {
        // The flag is set before show so BaseInfo already holds the wanted visibility when
        // FloatViewManager acts on it; hideFloatView does the same.
        BaseInfo.isShowFloatView = true;
        FloatViewManager.getInstance().show();
    }

    public void hideFloatView() {
        BaseInfo.isShowFloatView = false;
        FloatViewManager.getInstance().hide();
    }

    /**
     * 游戏中心入口
     */
    public void startGameCenter() {
        LoginManager.getInstance().startGameCenter();
    }


    /**
     * Returns true when the call must be skipped, so callers read it as "not ready".
     */
    private boolean checkNotReady(Activity activity) {
        if (activity == null) {
            Log.e("activity is null");
            return true;
        }

        if (!LoginManager.initSuccess) {
            // The toast asks the player to wait for initialisation to finish and try again later.
            ToastUtils.toastShow(activity, "请等待初始化完成稍后再试");
            return true;
        }
        return false;
    }


}
