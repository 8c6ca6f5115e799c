package com.obmenia.imp;

import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.PayInterface;
import com.obmenia.PayParams;
import com.obmenia.sdk.log.Log;

/**
 * The pay plug-in used when the channel brings none: no payment can be made, so every order
 * fails.
 */
public class SimpleDefaultPay implements PayInterface {
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void pay(PayParams data) {
        Log.e("no pay plugin for this channel");
        BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL, "no pay plugin", data);
    }
}
