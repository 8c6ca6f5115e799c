package com.obmenia.demo.eventbus;

/**
 * Posted when the account has been upgraded to the name it carries.
 */
public class AccountUpgradeEvent {
    private String uname;

    public AccountUpgradeEvent(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }
}
