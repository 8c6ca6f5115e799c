/*
 * Maps the pay dialog's notice reply down to one title string in info.
 */
package com.obmenia.sdk.model;

/**
 * The pay dialog's notice.
 */
public class PmdResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
