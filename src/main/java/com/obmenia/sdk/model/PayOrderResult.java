/*
 * Maps the order-creation reply: info holds one DiscountBean, whose flag, label and discounted
 * amount are read through plain getters.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * The order-creation reply, with the discount that applies to it.
 */
public class PayOrderResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private DiscountBean discount;

        public DiscountBean getDiscount() {
            return discount;
        }
    }

    /**
     * Serializable, so the discount alone can be put into an Intent or Bundle. has_discount is an
     * int flag, and after_discount_money stays the string the reply sent.
     */
    public static class DiscountBean implements Serializable {
        private int has_discount;
        private String discount_label;
        private String after_discount_money;

        public int getHas_discount() {
            return has_discount;
        }

        public String getDiscount_label() {
            return discount_label;
        }

        public String getAfter_discount_money() {
            return after_discount_money;
        }
    }
}
