package com.obmenia.sdk;

import android.app.Activity;

/**
 * Alipay's app payment.
 */
public class AliPayHelper {
    private Activity activity;

    public AliPayHelper(Activity activity) {
        this.activity = activity;
    }

    public void pay(String orderId, String orderInfo) {
    }
}
