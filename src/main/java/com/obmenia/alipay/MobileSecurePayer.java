/*
 * Keeps fields for an activity, a result string and a result callback, but pay uses none of them
 * or its arguments: it starts a thread with an empty run body and returns true.
 */
package com.obmenia.alipay;

import android.app.Activity;

public class MobileSecurePayer {
    static String TAG = "MobileSecurePayer";
    private Activity mActivity;
    private String resultInfo;
    private AlipayResultCallBack mAlipayResultCallBack;
    public MobileSecurePayer() {
    }

    public boolean pay(final String strOrderInfo, Activity activity,
                       AlipayResultCallBack alipayResultCallBack) {
        {
            new Thread(new Runnable() {
                public void run() {
                }
            }).start();
            // true is returned at once, before the started thread has run, so it tells the caller
            // nothing about any payment.
            return true;
        }
    }
}
