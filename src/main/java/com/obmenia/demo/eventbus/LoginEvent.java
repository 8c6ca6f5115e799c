package com.obmenia.demo.eventbus;

/**
 * Posted to the login dialogs: code 1 when a login has finished (they close), code 2 when the
 * phone login cannot go on (SIM card or SMS permission).
 */
public class LoginEvent {
    private int code;

    public LoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
