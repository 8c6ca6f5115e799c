package com.obmenia.demo.eventbus;

/**
 * Posted when the account's password has changed and it must log in again; the account centre
 * closes.
 */
public class AccountChangeEvent {
    private String uname;

    public AccountChangeEvent(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }
}
