/*
 * Holds what one HTTP call needs (url, tag, params map, headers, body string, content type, method
 * code and progress flag) and turns it into a RequestCall. The constructors fill different subsets
 * of these fields; only the RequestParams one sets requestId, connectType and requestInfo.
 * setMethod should be called before createCall, since createCall hands the stored method code to
 * RequestCall and an unset method stays 0.
 */
package com.obmenia.sdk.net.http;

import com.obmenia.sdk.net.http.utils.Exceptions;
import com.obmenia.sdk.okhttp.HttpConstants;

import java.util.Map;

/**
 * Request data handed to RequestCall. body holds the string that is actually sent.
 */
public class HttpRequest
{
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected String requestId;
    protected Map<String, String> extraHeaders;
    /**
     * Used as the content type unless the RequestParams constructor replaces it with
     * params.getConnectType().
     */
    protected String connectType = HttpConstants.DEFAULT_MEDIA_TYPE;
    protected int method;
    /**
     * Null unless a constructor receives content or a query string; RequestCall posts it as it is,
     * without re-encoding.
     */
    protected String body;
    protected boolean showProgress = false;
    /**
     * Kept only by the RequestParams constructor; RequestCall reads the progress flag, activity
     * and progress message from it rather than from the fields here.
     */
    protected RequestParams requestInfo;
    protected HttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers)
    {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.extraHeaders = headers;

        if (url == null)
        {
            Exceptions.illegalArgument("url can not be null.");
        }
    }
    protected HttpRequest(RequestParams params)
    {
        this.requestInfo = params;
        url = params.getUrl();
        tag = params.getTag();
        this.params = params.getParams();
        this.requestId = params.getRequestId();
        this.extraHeaders = params.getHeaders();
        // The query string built earlier becomes the body, so later edits to the params map do not
        // change what is sent.
        this.body = params.getQueryString();
        this.showProgress = params.isShowProgress();
        this.connectType = params.getConnectType();
        if (params.getUrl() == null)
            Exceptions.illegalArgument("url can not be null.");
    }
    protected HttpRequest(String url, Object tag, Map<String, String> params,
            String content, Map<String, String> headers)
    {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.extraHeaders = headers;
        this.body = content;
        // requestInfo is only set by the RequestParams constructor
        if (this.requestInfo != null) {
            this.showProgress = this.requestInfo.isShowProgress();
        }
        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
    }
    public HttpRequest(String url, Object tag, Map<String, String> params,
                       String content, Map<String, String> headers,boolean showProgress)
    {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.extraHeaders = headers;
        this.body = content;
        this.showProgress = showProgress;
        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
    }

    /**
     * Returns this so it can be chained straight into createCall; the int is whatever
     * HttpConstants code the caller passes.
     */
    public HttpRequest setMethod(int method){
        this.method = method;
        return this;
    }

    public RequestCall createCall()
    {
        return new RequestCall(this,method);
    }
}
