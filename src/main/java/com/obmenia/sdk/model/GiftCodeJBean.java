package com.obmenia.sdk.model;

/**
 * The get_gamecode reply: the code handed out for the gift.
 */
public class GiftCodeJBean extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
