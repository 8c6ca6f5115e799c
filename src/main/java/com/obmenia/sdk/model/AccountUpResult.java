package com.obmenia.sdk.model;

/**
 * The accountUp reply (type 1): state 1 when the account can be upgraded, which shows the entry.
 */
public class AccountUpResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private int state;

        public int getState() {
            return state;
        }
    }
}
