/*
 * Connects the host SDK's adapter lifecycle to the UC game SDK. getParams reads the orientation
 * and game id that ucSdkInit hands to initSdk. Login, exit and role-data calls go to the UC
 * singleton, and login and exit results come back later through the annotated event receiver,
 * which updates the inherited state and reports to BeSdk. Payment takes two steps: pay asks the
 * server for a sign over HTTP, then ucPay passes that sign with the same order fields to the UC
 * pay call.
 */
package com.obmenia.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

import com.obmenia.ActivityCallbackAdapter;
import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.MainActivityCallback;
import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.ClassInvokeUtils;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Tsdk extends SDKAdapter {
    /**
     * Created lazily on the first getInstance call and reused by UserAdapter for every call it
     * forwards.
     */
    private static Tsdk instance;

    /**
     * Read from the UC_Orientation key in getParams and later turned into a UCOrientation by
     * ucSdkInit.
     */
    private String orientation;
    private int gameId;

    public static Tsdk getInstance() {
        if (instance == null) {
            instance = new Tsdk();
        }
        return instance;
    }

    @Override
    public void getParams(SDKParams params) {
        super.getParams(params);
        orientation = params.getString("UC_Orientation");
        gameId = params.getInt("UC_GameId");
    }

    @Override
    public void init() {
        super.init();
        ucSdkInit();
        // Login and exit results reach BeSdk only through the receiver registered here, since
        // those UC calls are made with null parameters.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        BeSdk.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onDestroy(Activity activity) {
                super.onDestroy(activity);
                // Detaches the receiver when the activity is destroyed, so the UC SDK stops
                // delivering events to this instance.
                UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
            }
        });
        // Of these callbacks only onRestart does any work: it logs and passes the activity to
        // ClassInvokeUtils.resumeCocos2dx.
        BeSdk.getInstance().setActivityCallback(new MainActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onStart(Activity activity) {
            }

            @Override
            public void onPause(Activity activity) {
            }

            @Override
            public void onResume(Activity activity) {
            }

            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onStop(Activity activity) {
            }

            @Override
            public void onDestroy(Activity activity) {
            }

            @Override
            public void onRestart(Activity activity) {
                Log.e("uc onRestart");
                ClassInvokeUtils.resumeCocos2dx(activity);
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onSaveInstanceState(Bundle outState) {

            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }
        });
    }

    @Override
    public void login() {
        super.login();
        try {
            // Success or failure is reported later by the receiver's login handlers; an exception
            // thrown here is only logged, and no failure result goes to BeSdk.
            UCGameSdk.defaultSdk().login(activity, null);
        } catch (Exception e) {
            Log.e("uc login error = " + e.getMessage());
        }
    }

    @Override
    public void logout() {
        super.logout();
        try {
            UCGameSdk.defaultSdk().logout(activity, null);
            // logoutSucc is reported as soon as the call returns, without waiting for any UC
            // event; if logout throws, it is skipped and the error is only logged.
            logoutSucc();
        } catch (Exception e) {
            Log.e("uc logout error = " + e.getMessage());
        }
    }

    /**
     * Holds the order from the most recent pay call.
     */
    PayParams params;

    @Override
    public void pay(PayParams params) {
        this.params = params;
        super.pay(params);
        // Taken from data.accountId in the logged-in user's extension JSON; it stays null if that
        // JSON cannot be parsed or has no data object, and is still sent.
        String accountId = null;
        try {
            JSONObject jsonObject = new JSONObject(BeSdk.getInstance().getUser().getExtension());
            accountId = jsonObject.getJSONObject("data").optString("accountId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copied to an effectively final local so the anonymous callback below can capture it.
        String finalAccountId = accountId;
        // Asks the game server to sign the order. The amount is the price truncated to an int, so
        // 6.99 becomes "6", and ucPay sends the same truncated value.
        HttpUtils.getInstance().postBASE_URL()
                .addParams("do", "getPaySign")
                .addParams("accountId", accountId)
                .addParams("amount", String.valueOf((int) params.getPrice()))
                .addParams("callbackInfo", params.getExtension())
                .addParams("cpOrderId", params.getOrderID())
                .build()
                .execute(new CallBackAdapter<Result>(Result.class) {
                    @Override
                    protected void onNext(Result result) {
                        // A response without info has no notify URL or sign, so the order fails
                        // with the server's message instead of reaching UC.
                        if (result.getInfo() == null) {
                            payFail(result.getMsg(), params);
                            return;
                        }
                        ucPay(params, result, finalAccountId);
                    }

                    @Override
                    protected void onErrorAfterToast(int ret, String msg, String requestId) {
                        // HTTP or server errors also end in payFail, with the error message.
                        payFail(msg, params);
                    }
                });
    }

    @Override
    public void exit() {
        super.exit();
        try {
            // Only opens the UC exit flow; the receiver's exit-success or exit-cancel handler
            // reports the outcome.
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (Exception e) {
            Log.e("uc exit error = " + e.getMessage());
        }
    }

    @Override
    protected void submitExtraData(UserExtraData extraData) {
        super.submitExtraData(extraData);
        // Only role creation, entering the game and level-up are forwarded; any other data type is
        // ignored here.
        if (extraData.getDataType() == UserExtraData.TYPE_CREATE_ROLE ||
                extraData.getDataType() == UserExtraData.TYPE_ENTER_GAME ||
                extraData.getDataType() == UserExtraData.TYPE_LEVEL_UP) {
            try {
                cn.gundam.sdk.shell.param.SDKParams ucData = new cn.gundam.sdk.shell.param.SDKParams();
                ucData.put("roleId", extraData.getRoleID());
                ucData.put("roleName", extraData.getRoleName());
                // roleLevel must be a numeric string; otherwise parseInt throws, the catch below
                // logs it, and no role data is submitted for this call.
                ucData.put("roleLevel", Integer.parseInt(extraData.getRoleLevel()));
                ucData.put("roleCTime", extraData.getRoleCreateTime());
                ucData.put("zoneId", extraData.getServerID());
                ucData.put("zoneName", extraData.getServerName());
                UCGameSdk.defaultSdk().submitRoleData(activity, ucData);
            } catch (Exception e) {
                Log.e("uc submitExtraData error = " + e.getMessage());
            }
        }
    }

    /**
     * Builds the login payload for BeSdk. The UC sid is sent as both sid and openid, along with
     * device, agent and site ids, and the JSON is URL-encoded as UTF-8. Returns null if building
     * or encoding fails.
     */
    private String getThirdLoginParam(String sid) {
        Context context = BeSdk.getInstance().getApplication();

        String result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("sid", sid);
            json.put("openid", sid);
            json.put("uuid", CommonUtils.getDeviceParams(context));
            json.put("agent_id", CommonUtils.getAgentId(context));
            json.put("site_id", CommonUtils.getSiteId(context));
            result = URLEncoder.encode(json.toString(), "utf-8");
        } catch (Exception e) {
        }
        return result;
    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            initSucc();
        }

        @Subscribe(event = 2)
        private void onInitFail() {
            // Resets state to StateDefault and reports CODE_INIT_FAIL, the same result ucSdkInit
            // sends when initSdk throws.
            state = SDKState.StateDefault;
            BeSdk.getInstance().onResult(Code.CODE_INIT_FAIL, "init jy fail");
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // The encoded payload from getThirdLoginParam goes to BeSdk before loginSucc updates
            // this adapter.
            BeSdk.getInstance().onLoginResult(activity, getThirdLoginParam(sid), true);
            loginSucc();
        }

        @Subscribe(event = 5)
        private void onLoginFail(String desc) {
            // Falls back to StateInited because initialisation has already succeeded when a login
            // fails.
            state = SDKState.StateInited;
            BeSdk.getInstance().onResult(Code.CODE_LOGIN_FAIL, "jy login fail:" + desc);
        }

        /**
         * 创建订单回调
         *
         * @see OrderInfo 订单信息
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo order) {
            // Order creation is only logged. The log text says the client gets no payment-success
            // callback and the server callback decides the order's outcome.
            if (order != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", order.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", order.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", order.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", order.getPayWayName()));
                Log.i("此处为订单生成回调，客户端无支付成功回调，订单是否成功以 服务端回调为准: callback orderInfo = " + sb);
            }
        }


        /**
         * 支付界面关闭事件
         *
         * @see OrderInfo 订单信息
         */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo order) {
            // Closing the pay screen is only logged; no pay result is sent to BeSdk.
            if (order != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("'orderId':'%s'", order.getOrderId()));
                sb.append(String.format("'orderAmount':'%s'", order.getOrderAmount()));
                sb.append(String.format("'payWay':'%s'", order.getPayWay()));
                sb.append(String.format("'payWayName':'%s'", order.getPayWayName()));
                Log.i("支付界面关闭: callback orderInfo = " + sb);
            }
        }

        @Subscribe(event = 15)
        private void onExitSucc() {
            // Reports success, finishes the activity if it is still running, and then
            // System.exit(0) ends the whole process.
            BeSdk.getInstance().onResult(Code.CODE_EXIT_SUCCESS, "退出成功");
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            System.exit(0);
        }

        @Subscribe(event = 16)
        private void onExitCancel() {
            // The game keeps running; only the cancel code is reported.
            BeSdk.getInstance().onResult(Code.CODE_EXIT_CANCEL, "退出取消");
        }

    };

    // 初始化SDK
    private void ucSdkInit() {
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(gameId);
        // Only the exact string "1" selects landscape; any other value, including null, falls
        // through to portrait.
        if("1".equals(orientation)){
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        }else{
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        }

        cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        try {
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            state = SDKState.StateDefault;
            BeSdk.getInstance().onResult(Code.CODE_INIT_FAIL, "init jy fail");
            Log.i(e.getMessage());
        }
    }


    /**
     * Combines the server's notify URL and sign with the order fields. callbackInfo, amount,
     * cpOrderId and accountId repeat the values sent in the getPaySign request, and signType is
     * fixed to MD5.
     */
    private void ucPay(final PayParams payParams, final Result result, String accountId) {

        cn.gundam.sdk.shell.param.SDKParams ucParams = new cn.gundam.sdk.shell.param.SDKParams();
        ucParams.put("callbackInfo", payParams.getExtension());
        ucParams.put("notifyUrl", result.getInfo().getNotifyUrl());
        ucParams.put("amount", String.valueOf((int) payParams.getPrice()));
        ucParams.put("cpOrderId", payParams.getOrderID());
        ucParams.put("accountId", accountId);
        ucParams.put("signType", "MD5");
        ucParams.put("sign", result.getInfo().getSign());

        try {
            Log.i("发起支付");
            // An exception thrown here fails the order. Otherwise nothing is reported from this
            // method, and only the receiver's order and pay-exit log handlers follow.
            UCGameSdk.defaultSdk().pay(activity, ucParams);
        } catch (Exception e) {
            Log.e("支付参数错误:" + e.getMessage());
            payFail(e.getMessage(), payParams);
        }
    }
}
