package com.obmenia.sdk.utils;

import com.obmenia.sdk.net.http.PostFormBuilder;
import com.obmenia.sdk.net.service.BaseService;

/**
 * Starts every backend request: a new form POST builder, its URL already set where the name
 * says so. Parameters and "do" are left to the caller.
 */
public class HttpUtils {
    private static HttpUtils instance;

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public PostFormBuilder postBASE_URL() {
        return new PostFormBuilder().url(BaseService.getBASE_URL());
    }

    public PostFormBuilder postPay_URL() {
        return new PostFormBuilder().url(BaseService.getPay_URL());
    }

    public PostFormBuilder postPayChange_URL() {
        return new PostFormBuilder().url(BaseService.getPayChange_URL());
    }
}
