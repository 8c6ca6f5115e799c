package com.obmenia.sdk.dialog.callback;

/**
 * Told when a new password has been set.
 */
public interface PsdSetCallback {
    void onPasswordSet();
}
