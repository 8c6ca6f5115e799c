package com.obmenia.sdk.okhttp;

public class HttpConstants {
    public static final String DEFAULT_MEDIA_TYPE = "application/x-www-form-urlencoded";
    /** The key of the one OkHttpClient that OkHttpManger builds. */
    public static final String DEFAULT_CLIENT_TYPE = "default";
    public static final String DEFAULT_HEADER_VALUE = "*/*";
    public static final int METHOD_POST = 1;
    public static final int METHOD_POST_FORM = 2;
    public static String requestMethod = "POST";
}
