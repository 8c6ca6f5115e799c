package com.obmenia.sdk.model;

/**
 * The wx_switch / ali_switch reply: the pay op to use.
 */
public class PayDoPlatform extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String pay_do;

        public String getPay_do() {
            return pay_do;
        }
    }
}
