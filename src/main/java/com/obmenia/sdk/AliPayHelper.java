package com.obmenia.sdk;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.obmenia.Code;
import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.sdk.log.Log;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Alipay's app payment: pays the server's signed order string with Alipay off the main thread,
 * then posts the outcome as a PayResultEvent to the pay dialog (9000 paid, 6001 cancelled, any
 * other status failed or unknown, which the dialog asks the server about).
 */
public class AliPayHelper {
    private Activity activity;

    public AliPayHelper(Activity activity) {
        this.activity = activity;
    }

    public void pay(final String orderId, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                String status = result == null ? null : result.get("resultStatus");
                Log.i("alipay order " + orderId + ": " + result);
                int code = "9000".equals(status) ? Code.CODE_PAY_SUCCESS
                        : "6001".equals(status) ? Code.CODE_PAY_CANCEL : Code.CODE_PAY_FAIL;
                EventBus.getDefault().post(new PayResultEvent(code, result == null ? null : result.get("memo")));
            }
        }).start();
    }
}
