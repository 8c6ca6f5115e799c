package com.obmenia.sdk.net.http;

import java.util.List;

/**
 * The request a PostFormBuilder builds; its form body is the builder's query string.
 */
public class RequestCallBuilder extends HttpRequest {
    private List<PostFormBuilder.UploadFile> files;

    public RequestCallBuilder(RequestParams params, List<PostFormBuilder.UploadFile> files) {
        super(params);
        this.files = files;
    }
}
