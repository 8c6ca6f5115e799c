/*
 * Stand-in for Alipay's app payment SDK (com.alipay.sdk.app.PayTask, the alipaysdk-android AAR),
 * which is billing and not served here: only the member the SDK's AliPayHelper calls. It takes no
 * money: a well-formed order string (app_id, biz_content with out_trade_no, sign) is answered
 * with resultStatus 4000, the order unpaid; anything else with 4000 and the order string's fault.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like the real one (call it off the main thread); the result keys are resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> fields = new HashMap<>();
        if (orderInfo != null) {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        String biz = fields.get("biz_content");
        if (activity == null || fields.get("app_id") == null || fields.get("sign") == null || biz == null
                || !biz.contains("\"out_trade_no\"")) {
            result.put("memo", "订单信息有误");
        } else {
            result.put("memo", "订单支付失败");
        }
        Log.i("PayTask", "stand-in payV2 " + orderInfo + " -> " + result);
        return result;
    }
}
