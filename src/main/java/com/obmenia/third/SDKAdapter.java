package com.obmenia.third;

import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;

/**
 * BaseTUserPay with every channel step doing nothing, so that a channel (Tsdk) overrides the
 * steps it has and calls super first.
 */
public abstract class SDKAdapter extends BaseTUserPay {

    @Override
    protected void getParams(SDKParams params) {
    }

    @Override
    protected void init() {
    }

    @Override
    protected void login() {
    }

    @Override
    protected void logout() {
    }

    @Override
    protected void pay(PayParams params) {
    }

    @Override
    protected void exit() {
    }

    @Override
    protected void submitExtraData(UserExtraData data) {
    }
}
