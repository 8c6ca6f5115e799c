package com.obmenia.sdk.model;

/**
 * The do=pay reply: which platform takes this payment.
 */
public class PayTypeResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String platform;

        public String getPlatform() {
            return platform;
        }
    }
}
