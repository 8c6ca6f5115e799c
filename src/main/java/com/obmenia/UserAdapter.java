/*
 * An abstract UserInterface whose methods report no support and do nothing, apart from logging for
 * login, logout, submitExtraData and exit. A channel extends it and overrides what it handles.
 */
package com.obmenia;

import com.obmenia.sdk.log.Log;

/**
 * UserInterface with nothing done, so a channel overrides only what it supports.
 */
public abstract class UserAdapter implements UserInterface {
    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports every method as unsupported until a subclass says otherwise.
        return false;
    }

    @Override
    public void login() {
        // Only logs, so a channel that does not override login never sends a login result.
        Log.i("user adapter login");
    }

    @Override
    public void loginCustom(String customData) {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void showAccountCenter() {
    }

    @Override
    public void logout() {
        Log.i("user adapter logout");
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        Log.i("user adapter submitExtraData");
    }

    @Override
    public void exit() {
        Log.i("user adapter exit");
    }

    @Override
    public void postGiftCode(String code) {
    }

    @Override
    public void startGameCenter(String url) {
    }
}
