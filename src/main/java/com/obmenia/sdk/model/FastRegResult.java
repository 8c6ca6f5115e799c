package com.obmenia.sdk.model;

/**
 * An account name and password the server proposes for a quick registration.
 */
public class FastRegResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String uname;
        private String pwd;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
