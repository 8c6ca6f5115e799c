package com.obmenia.sdk.model;

/**
 * The pay op reply: mll is the pay page URL or the Alipay order string.
 */
public class PayParamsResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String mll;
        private long now;
        private String sU;

        public String getMll() {
            return mll;
        }

        public long getNow() {
            return now;
        }

        public String getsU() {
            return sU;
        }
    }
}
