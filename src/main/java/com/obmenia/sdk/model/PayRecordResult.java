/*
 * Maps one month of recharge records: the month's date, its total allM, and a list of orders, each
 * with a product name, a date and an amount oiM.
 */
package com.obmenia.sdk.model;

import java.util.List;

/**
 * The recharge records of a month (do=get_yb_list): the month, its total and its orders.
 */
public class PayRecordResult extends BaseData {
    private String date;
    private int allM;
    /**
     * Has no initializer, so it stays null until a reply fills it.
     */
    private List<DataBean> data;

    public String getDate() {
        return date;
    }

    public int getAllM() {
        return allM;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String prdN;
        private String date;
        private int oiM;

        public String getPrdN() {
            return prdN;
        }

        public String getDate() {
            return date;
        }

        public int getOiM() {
            return oiM;
        }
    }
}
