package com.obmenia.sdk;

import android.content.Context;

/**
 * Logs an account in by name and password.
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

    public void login(Context context, String uname, String pass, boolean remember, String type, String thirdId) {
    }
}
