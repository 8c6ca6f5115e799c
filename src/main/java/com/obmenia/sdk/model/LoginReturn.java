/*
 * Models the login reply as a base reply plus one nested InfoBean that holds the account's uid,
 * name, stored password and three int flags. Callers read the account through getInfo.
 */
package com.obmenia.sdk.model;

/**
 * A login reply; its info is the session's account.
 */
public class LoginReturn extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String uid;
        private String uname;
        /** The password as the server stores it (MD5). */
        private String p;
        /**
         * fcm, adult and bindPhone are ints that start at 0 and have setters, so the session's
         * copy can be changed after login. uid and p have only getters.
         */
        private int fcm;
        private int adult;
        private int bindPhone;

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getP() {
            return p;
        }

        public int getFcm() {
            return fcm;
        }

        public void setFcm(int fcm) {
            this.fcm = fcm;
        }

        public int getAdult() {
            return adult;
        }

        public void setAdult(int adult) {
            this.adult = adult;
        }

        public int getBindPhone() {
            return bindPhone;
        }

        public void setBindPhone(int bindPhone) {
            this.bindPhone = bindPhone;
        }
    }
}
