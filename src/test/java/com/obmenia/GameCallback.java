/*
 * Records every SDK callback in results as a "kind:status" string, in the order they arrive, so
 * tests can wait on or assert a sequence of outcomes. The last login's user and the last payment's
 * params are kept for later checks, and has looks up one exact entry.
 */
package com.obmenia;

import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's SDKCallBack in the tests: it writes down each result as "kind:status".
 */
public class GameCallback implements SDKCallBack {
    public final List<String> results = new ArrayList<>();
    public SDKUser user;
    public PayParams payParams;

    @Override
    public void onInitResult(int status, String msg) {
        results.add("init:" + status);
    }

    @Override
    public void onLoginResult(int status, String msg, SDKUser user) {
        results.add("login:" + status);
        // Overwritten on every login result, failed or not, so it holds the user from the latest
        // login callback.
        this.user = user;
    }

    @Override
    public void onLogoutResult(int status, String msg) {
        results.add("logout:" + status);
    }

    @Override
    public void onPayResult(int status, String msg, PayParams payParams) {
        results.add("pay:" + status);
        this.payParams = payParams;
    }

    @Override
    public void onExitResult(boolean exit) {
        // The exit flag goes in as text, giving "exit:true" or "exit:false".
        results.add("exit:" + exit);
    }

    @Override
    public void onExtension(ExtensionBean extension) {
        results.add("extension");
    }

    public boolean has(String result) {
        // Matches whole entries only, so "login:4" is not found from "login:40" or "login".
        return results.contains(result);
    }
}
