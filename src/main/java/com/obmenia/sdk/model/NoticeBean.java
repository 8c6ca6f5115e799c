/*
 * Wraps the notices reply as a base reply plus a list of entries, each holding a title, content
 * and time, kept in the order the reply lists them.
 */
package com.obmenia.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The get_gg reply: the game's notices, newest first.
 */
public class NoticeBean extends BaseData {
    /**
     * Starts as an empty list rather than null.
     */
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String content;
        private String time;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }
    }
}
