/*
 * Builds and holds one shared OkHttpClient per client type and sends form requests through it.
 * Requests go either asynchronously with a caller's Callback or synchronously, returning the body
 * text. The constructor registers only the default client type, so any other clientType finds no
 * entry in the map. Both send methods take their headers from one lazily built Headers.Builder
 * shared by every request. Each send method also writes the chosen method into the static
 * HttpConstants.requestMethod before building the request.
 */
package com.obmenia.sdk.okhttp;

import android.os.Build;
import android.webkit.WebSettings;

import com.obmenia.BeSdk;
import com.obmenia.sdk.net.service.SystemDns;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpManger {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile OkHttpManger instance;
    /**
     * 超时设置（以毫秒为单位）
     */
    private int readTimeoutMs = 15000;//超时设置
    private int connectTimeoutMs = 15000;//超时设置
    private int writeTimeoutMs = 10000;//超时设置
    /**
     * 按客户端类型保存的 OkHttpClient
     */
    private Map<String, OkHttpClient> clientsByType = new HashMap<String, OkHttpClient>();

    /**
     * The timeout fields are already set when this body runs, because field initializers run
     * first: 15 s for connect and read, 10 s for write.
     */
    public OkHttpManger() {

        HttpsUtils.SSLParams sslFactory = HttpsUtils.getSslSocketFactory();

        // Keeps at most 10 idle connections, each evicted after 10 seconds of idleness, and
        // follows redirects automatically.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                .dns(new SystemDns())
                .connectionPool(new ConnectionPool(10, 10, TimeUnit.SECONDS))
                .hostnameVerifier(HttpsUtils.getHostnameVerifier())
                .followRedirects(true);
        // When HttpsUtils yields no SSL params, the client keeps OkHttp's default socket factory
        // and trust manager.
        if(sslFactory != null){
            httpClientBuilder.sslSocketFactory(sslFactory.sSLSocketFactory, sslFactory.trustManager);
        }
        OkHttpClient defaultHttpClient = httpClientBuilder.build();
        // Raises OkHttp's per-host concurrency limit from its default of 5 to 10 for this client.
        defaultHttpClient.dispatcher().setMaxRequestsPerHost(10);
        clientsByType.put(HttpConstants.DEFAULT_CLIENT_TYPE, defaultHttpClient);
    }

    private Headers.Builder headersBuilder;



    private RequestBody requestBody;

    /**
     * Built on the first call and then returned as the same builder, so headers a caller adds to
     * it reach every later request. The method is not synchronized, so two threads making the
     * first call at once may each build one.
     */
    public Headers.Builder getHeaders() {
        if (headersBuilder != null) {
            return headersBuilder;
        } else {
            headersBuilder = new Headers.Builder()
                    .add("Accept-Charset", HttpConstants.DEFAULT_HEADER_VALUE)
                    .add("Accept-Encoding", HttpConstants.DEFAULT_HEADER_VALUE)
                    .add("Accept", HttpConstants.DEFAULT_HEADER_VALUE)
                    .add("Content-Type", HttpConstants.DEFAULT_HEADER_VALUE)
                    .add("Cache-Control", "no-cache")
                    .add("Pragma", "no-cache");
            // getDefaultUserAgent(Context) exists from API 17 on, and older releases get a fixed
            // agent string; both values end with the same suffix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                headersBuilder.add("User-Agent", WebSettings.getDefaultUserAgent(BeSdk.getInstance().getApplication()) + "; JXTW");
            } else {
                headersBuilder.add("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17; JXTW");
            }
            return headersBuilder;
        }
    }

    public static OkHttpManger getInstance() {
        if (instance == null) {
            synchronized (OkHttpManger.class) {
                if (instance == null)
                    instance = new OkHttpManger();
            }
        }
        return instance;
    }


    /**
     * 异步请求（POST 或 GET）
     */
    public void postAsynBackString(String url, int httpType, String clientType, String param, Callback responseCallback) {
        // The URL set here is replaced for GET requests in the else branch below.
        Request.Builder requestBuilder = new Request.Builder()
                .url(url);
        requestBuilder.headers(getHeaders().build());

        // METHOD_POST and METHOD_POST_FORM send param as a form body; every other httpType becomes a
        // GET.
        if (HttpConstants.METHOD_POST == httpType || HttpConstants.METHOD_POST_FORM == httpType) {
            HttpConstants.requestMethod = "POST";
            RequestBody body = RequestBody.create(MediaType.parse(HttpConstants.DEFAULT_MEDIA_TYPE), param);
            if (body != null) {
                requestBuilder.method(HttpConstants.requestMethod, body);
            }
        } else {
            HttpConstants.requestMethod = "GET";
            String finalUrl = String.format("%s?%s", url, param);
            requestBuilder.url(finalUrl);
        }
        // enqueue runs the call on OkHttp's dispatcher threads, and the callback hears back there
        // unless it is a MainThreadCallback. clientType must be a key put into clientsByType.
        clientsByType.get(clientType).newCall(requestBuilder.build()).enqueue(responseCallback);
    }


    /**
     * 同步的Post请求
     */
    public String postSynBackString(String url, String clientType, String param) {
        // Returns the response body text whatever the status. On an IOException it returns a JSON
        // object string with ret 0 and msg set to the exception message.
        String backStr = null;

        Request.Builder requestBuilder = new Request.Builder()
                .url(url);
        requestBuilder.headers(getHeaders().build());

        HttpConstants.requestMethod = "POST";
        Request request = requestBuilder
                .post(RequestBody.create(MediaType.parse(HttpConstants.DEFAULT_MEDIA_TYPE), param))
                .build();

        if (requestBody != null) {
            requestBuilder.method(HttpConstants.requestMethod, requestBody);
        }
        Call mCall = clientsByType.get(clientType).newCall(request);
        try {
            // A non-2xx body is returned the same way as a success. execute blocks the calling
            // thread for up to the configured timeouts, so this must not be called on Android's
            // main thread.
            backStr = mCall.execute().body().string();
        } catch (IOException e) {
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("ret", 0);
                retObj.put("msg", e.getMessage());
            } catch (JSONException e1) {
            }
            backStr = retObj.toString();
        }

        return backStr;
    }

}
