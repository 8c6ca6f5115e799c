/*
 * Holds the heartbeat reply's info block: a use_heart flag plus the real-name prompt fields.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * The heartbeat reply: whether to keep beating (use_heart 1) and the real-name prompt to show.
 */
public class HeartBeat extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * Serializable like BaseData, so the whole reply stays serializable. Its prompt getters match
     * AuthenMsg's three methods by name and type, though InfoBean does not declare that interface.
     */
    public static class InfoBean implements Serializable {
        private int use_heart;
        private int is_sm_pop;
        private String sm_message;
        private List<String> sm_buttons;

        public int getUse_heart() {
            return use_heart;
        }

        public int getIs_sm_pop() {
            return is_sm_pop;
        }

        /**
         * Setters exist only for the prompt fields, so use_heart can be read but not changed.
         */
        public void setIs_sm_pop(int is_sm_pop) {
            this.is_sm_pop = is_sm_pop;
        }

        public String getSm_message() {
            return sm_message;
        }

        public void setSm_message(String sm_message) {
            this.sm_message = sm_message;
        }

        public List<String> getSm_buttons() {
            return sm_buttons;
        }

        public void setSm_buttons(List<String> sm_buttons) {
            this.sm_buttons = sm_buttons;
        }
    }
}
