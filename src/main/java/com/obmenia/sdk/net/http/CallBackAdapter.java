/*
 * Fills in Callback's onError so that subclasses need only implement onNext: every error, from
 * onAfter or onFailure, is forwarded unchanged to onErrorAfterToast, which does nothing unless
 * overridden.
 */
package com.obmenia.sdk.net.http;

import com.obmenia.sdk.model.BaseData;

import java.lang.reflect.Type;

public abstract class CallBackAdapter<T extends BaseData> extends Callback<T> {

    public CallBackAdapter(Type mType) {
        super(mType);
    }

    @Override
    protected void onError(int ret, String msg, String requestId) {


        onErrorAfterToast(ret, msg, requestId);

    }

    protected void onErrorAfterToast(int ret, String msg, String requestId) {

    }
}
