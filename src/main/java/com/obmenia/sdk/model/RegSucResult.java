package com.obmenia.sdk.model;

/**
 * A registration reply: the new account; its sessionId is the new session.
 */
public class RegSucResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String uid;
        private String uname;

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }
    }
}
