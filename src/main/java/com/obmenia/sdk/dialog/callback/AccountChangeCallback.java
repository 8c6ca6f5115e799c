package com.obmenia.sdk.dialog.callback;

/**
 * Told when the account of the account centre changes: it logged out there, or its name or
 * password changed and it must log in again. Override only what you need.
 */
public abstract class AccountChangeCallback {
    public void onLogout() {
    }

    public void onAccountChanged() {
    }
}
