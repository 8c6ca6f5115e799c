package com.obmenia.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.LoginInfoStore;

import de.greenrobot.event.EventBus;

/**
 * Where every way of logging in ends once the server has accepted it: the account is remembered,
 * the session kept, the game told, and the login dialogs closed.
 */
public class LoginResultHandler {
    private static LoginResultHandler instance;

    private LoginResultHandler() {
    }

    public static LoginResultHandler getInstance() {
        if (instance == null) {
            instance = new LoginResultHandler();
        }
        return instance;
    }

    /**
     * @param pwd      the password to remember: as typed, or the server's MD5 of it
     * @param remember whether the login dialog fills the password in next time
     * @param type     "1" for a login
     */
    public void handleLoginResult(Activity activity, LoginReturn result, String pwd, boolean remember,
                                  String type, boolean callBackToCp) {
        Log.i("login success " + result.getInfo().getUname() + " type " + type);
        LoginInfoStore.saveLogin(activity, result.getInfo().getUname(), pwd, remember);
        BaseInfo.gSessionObj = result;
        if (callBackToCp) {
            BeSdk.getInstance().loginResult(result);
        }
        EventBus.getDefault().post(new LoginEvent(1));
    }

    /**
     * Back on a login dialog whose window is showing: the game is told the login was cancelled
     * (code 6) and the dialog closes.
     */
    public static void cancelOnBack(final DialogFragment loginDialog) {
        loginDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    BeSdk.getInstance().onAuthResult(Code.CODE_LOGIN_CANCEL, "login cancel", new SDKUser(), true);
                    loginDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }
}
