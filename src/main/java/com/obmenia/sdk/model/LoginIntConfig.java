package com.obmenia.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The loginInitConfig reply: the device IDs of the operator's internal test devices.
 */
public class LoginIntConfig extends BaseData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<String> internal_imeis = new ArrayList<>();

        public List<String> getInternal_imeis() {
            return internal_imeis;
        }
    }
}
