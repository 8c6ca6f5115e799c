/*
 * Game-side callbacks for init, login, logout, pay, exit and extension events, most carrying a
 * status and message.
 */
package com.obmenia;

import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;

public interface SDKCallBack {
    void onInitResult(int status, String msg);

    void onLoginResult(int status, String msg, SDKUser user);

    void onLogoutResult(int status, String msg);

    void onPayResult(int status, String msg, PayParams payParams);

    void onExitResult(boolean exit);

    void onExtension(ExtensionBean extension);
}
