package com.obmenia.sdk.dialog.callback;

/**
 * The "logging in" popup's outcomes: its countdown ran out, or the player chose another account.
 */
public interface LoadingListener {
    void onTimeout();

    void onSwitchAccount();
}
