/*
 * A plain POST request: it passes its data to HttpRequest's content constructor and always creates
 * its RequestCall with METHOD_POST, whatever setMethod stored.
 */
package com.obmenia.sdk.net.http;

import com.obmenia.sdk.okhttp.HttpConstants;

import java.util.Map;

public class PostRequest extends HttpRequest
{

    public PostRequest(String url, Object tag, Map<String, String> params,
                          String content, Map<String, String> headers)
    {
        super(url, tag, params, content, headers);
    }

    @Override
    public RequestCall createCall()
    {
        return new RequestCall(this, HttpConstants.METHOD_POST);
    }

}
