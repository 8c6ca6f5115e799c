/*
 * Carries a built request's settings as plain fields. The builder fills them through the setters
 * and the call reads them back through the getters, with no checks and no defaults beyond null and
 * false.
 */
package com.obmenia.sdk.net.http;

import android.app.Activity;

import java.util.Map;

/**
 * A built request's settings, handed from the builder to the call.
 */
public class RequestParams {
    private String url;
    private Activity activity;
    private Object tag;
    private String requestId;
    /**
     * params and headers keep the maps they are given, not copies, so later changes to a passed
     * map show through here.
     */
    private Map<String, String> params;
    private Map<String, String> headers;
    /**
     * Names which OkHttp client runs the request. It is null unless it is set, even though the
     * builder's own default is HttpConstants.DEFAULT_CLIENT_TYPE.
     */
    private String connectType;
    private boolean crashCallback;
    /**
     * Kept beside params as a separate string. Nothing here derives it from params, so the two
     * must be set together.
     */
    private String queryString;
    private boolean showProgress;
    /**
     * Holds the progress dialog's text and stays null when the builder gives none.
     */
    private String progressMessage;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public void setCrashCallback(boolean crashCallback) {
        this.crashCallback = crashCallback;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }
}
