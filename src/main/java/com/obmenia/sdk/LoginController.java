package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;

import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;

/**
 * Logs an account in by name and password, with no login screen: after a quick registration, and
 * for the automatic login of the remembered account.
 */
public class LoginController {
    private static LoginController instance;

    private LoginController() {
    }

    public static LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    /**
     * @param type    the channel the login comes from
     * @param thirdId the session a registration opened, if any (it is already the current one)
     */
    public void login(Context context, final String uname, final String pass, final boolean remember, String type, String thirdId) {
        final Activity activity = (Activity) context;
        Log.i("login " + uname + " channel " + type);
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("login")
                .addParams("uname", uname)
                .addParams("pwd", pass)
                .addParams("type", pass.length() == 32 ? "2" : "1")
                .isShowprogressDia(activity, true, "登录中")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn results) {
                        LoginResultHandler.getInstance().handleLoginResult(activity, results, pass, remember, "1", true);
                    }

                    @Override
                    protected void onError(int ret, String msg, String requestId) {
                        BeSdk.showCommonDialog(activity, ret, msg);
                        BeSdk.getInstance().onAuthResult(Code.CODE_LOGIN_FAIL, "UserInfo is Empty caused by " + msg, new SDKUser(), true);
                    }

                    @Override
                    public void onErrorData(int ret, String msg, String url, String params) {
                        LogReporter.getInstance().reportError(ret, 1, "login: " + msg, url, params);
                    }
                });
    }
}
