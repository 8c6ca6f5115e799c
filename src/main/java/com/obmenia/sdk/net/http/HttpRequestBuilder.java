/*
 * Declares the fluent request builder. Each setter-style call stores its value in the protected
 * fields and returns the builder, so calls chain. build turns the collected state into a
 * RequestCall. Concrete builders implement the calls, and the fields are the state they share
 * until build.
 */
package com.obmenia.sdk.net.http;

import android.app.Activity;

import com.obmenia.sdk.okhttp.HttpConstants;

import java.util.Map;

/**
 * What a request builder holds and the calls a request chain makes on it.
 */
public abstract class HttpRequestBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected Activity activity;
    /** The OkHttp client a request goes through; OkHttpManger keeps the default one. */
    protected String connectType = HttpConstants.DEFAULT_CLIENT_TYPE;
    protected boolean crashCallback;
    protected boolean showProgress;
    protected String requestId;

    public abstract HttpRequestBuilder url(String url);

    public abstract HttpRequestBuilder addMapParams(Map<String, String> map);

    public abstract HttpRequestBuilder tag(Object tag);

    public abstract HttpRequestBuilder params(Map<String, String> params);

    public abstract HttpRequestBuilder addDo(String dos);

    public abstract HttpRequestBuilder addParmas(Map<String, String> map);

    public abstract HttpRequestBuilder addParams(String key, String val);

    public abstract HttpRequestBuilder headers(Map<String, String> headers);

    public abstract HttpRequestBuilder addHeader(String key, String val);

    public abstract RequestCall build();

    /**
     * Both overloads set showProgress together with the activity the progress dialog belongs to;
     * the second overload also takes the dialog's message.
     */
    public abstract HttpRequestBuilder isShowprogressDia(Activity activity, boolean showProgress);

    public abstract HttpRequestBuilder isShowprogressDia(Activity activity, boolean showProgress, String message);
}
