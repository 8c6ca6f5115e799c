/*
 * Response model whose public info holds a sign and a notify URL; Info exposes both through
 * getters and has no setters in this class.
 */
package com.obmenia.third;

import com.obmenia.sdk.model.BaseData;

public class Result extends BaseData {
    public Info getInfo() {
        return info;
    }
    public Info info;

    public static class Info{

        /**签名**/
        private String sign;

        public String getSign() {
            return sign;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }
        private String notifyUrl;
    }
}
