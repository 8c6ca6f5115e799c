package com.obmenia.sdk.model;

/**
 * The kf reply: the customer-service channels; an empty or "0" value means the channel is off.
 */
public class KfResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        /** the link that joins the players' QQ group */
        private String pyq_url;
        /** the service QQ number, and the link that opens a chat with it */
        private String kfq;
        private String kfq_url;
        /** the service phone number */
        private String kft;
        /** the online service page */
        private String contactURL;

        public String getPyq_url() {
            return pyq_url;
        }

        public String getKfq() {
            return kfq;
        }

        public String getKfq_url() {
            return kfq_url;
        }

        public String getKft() {
            return kft;
        }

        public String getContactURL() {
            return contactURL;
        }
    }
}
