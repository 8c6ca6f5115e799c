/*
 * Builds form POST calls. It collects parameters in an identity-keyed map seeded with app, device,
 * signature and user fields, and tags the URL with a request id and, through url(), a trace id.
 * build() then encodes the map into a query string and packs everything into a RequestParams for
 * RequestCallBuilder. The default fields are created lazily by the first method that touches
 * params, so isCanUsePhoneState(false) has to come before any parameter call to keep the hardware
 * fields out. params() replaces the whole map, default fields included.
 */
package com.obmenia.sdk.net.http;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.okhttp.HttpConstants;
import com.obmenia.sdk.utils.AppUtils;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.PhoneInfo;
import com.obmenia.sdk.utils.SignatureUtils2;
import com.obmenia.sdk.utils.SystemInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PostFormBuilder extends HttpRequestBuilder {
    private RequestParams requestConfig;
    /**
     * Handed to RequestCallBuilder together with the config in build().
     */
    private List<UploadFile> files = new ArrayList<>();
    private String queryString;
    /**
     * Read only inside initDefaultParams, so it matters only up to the moment the map is first
     * created.
     */
    private volatile boolean canUsePhoneState = true;
    private String progressMessage = "加载中...";
    /**
     * Set when the default params are created, and reused by useCommMd5keyToSign so both signs
     * cover the same time value; stays 0 until then.
     */
    long timestamp = 0;

    public PostFormBuilder() {
    }

    /**
     * Keeps any request id already in the url, or else appends a new one; unlike url(), this adds
     * no trace id.
     */
    public PostFormBuilder(String url) {
        parseRequestId(url);
        this.url = addRequestId(url);
    }


    @Override
    public PostFormBuilder url(String url) {
        // Parsing comes first so an id already in the URL is recorded, because addRequestId sets
        // requestId only when it appends a new one.
        parseRequestId(url);
        this.url = addTraceId(addRequestId(url));
        return this;
    }

    @Override
    public PostFormBuilder addMapParams(Map<String, String> map) {
        if (params == null) {
            initDefaultParams();
        }
        params.putAll(map);
        return this;
    }

    @Override
    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public HttpRequestBuilder addDo(String dos) {
        if (params == null) {
            initDefaultParams();
        }
        // A null or empty value is ignored and leaves no "do" entry.
        if (!TextUtils.isEmpty(dos))
            params.put("do", dos);

        return this;
    }

    /**
     * Creates a fresh IdentityHashMap, so any earlier map is dropped. Keys compare by reference:
     * because Java string literals are interned, a later put with the same literal (such as
     * "sign") replaces the value, while an equal String built at runtime adds a second entry.
     */
    private void initDefaultParams() {
        Context context = BeSdk.getInstance().getApplication();
        String appid = BeApi.getAppId();
        timestamp = SDKParams.getCurrentTime();
        // The sign is the MD5 of the app key followed by the timestamp in decimal, and the same
        // timestamp goes into "time".
        String sign = MD5.getMD5String(BaseInfo.gAppKey + timestamp);
        params = new IdentityHashMap<>();
        params.put("time", "" + timestamp);
        params.put("sign", sign);
        params.put("os", "android");
        // Taken from the device clock, separate from "time", which comes from
        // SDKParams.getCurrentTime().
        params.put("millisecond", String.valueOf(System.currentTimeMillis()));
        params.put("appid", appid);
        params.put("agent_id", CommonUtils.getAgentId(context));
        params.put("site_id", CommonUtils.getSiteId(context));
        params.put("version", "1.0.6");
        params.put("sdk_version", "1.0.6");
        params.put("system_version", PhoneInfo.getSystemVersion());
        params.put("mnos", "" + PhoneInfo.getNetworkOperator(context));
        params.put("mtype", BeApi.getChannel());
        // Device id and hardware fields are added only when canUsePhoneState was true when the map
        // was built.
        if (canUsePhoneState) {
            params.put("uuid", CommonUtils.getDeviceParams(context));
            params.put("cpu", HardWareUtils.getCpu());
            params.put("memory", SystemInfoUtils.getTotalMemory());
            params.put("remain_memory", SystemInfoUtils.getAvailableMemory(context));
            params.put("cpu_name", SystemInfoUtils.getCpuName());
            params.put("cpu_max_frequency", SystemInfoUtils.getCpuMaxFrequency());
            params.put("cpu_count", "" + SystemInfoUtils.getCpuCount());
            params.put("disk_size", SystemInfoUtils.getTotalDiskSize());
            params.put("remain_disk_size", SystemInfoUtils.getAvailableDiskSize());
            params.put("resolution", SystemInfoUtils.getResolution(context));
            params.put("devicebrand", PhoneInfo.getBrand());
            params.put("model", PhoneInfo.getModel());
            if (!TextUtils.isEmpty(BaseInfo.gDes)) {
                params.put("des_data", BaseInfo.gDes);
            }
        }
        if (!TextUtils.isEmpty(BaseInfo.gOAId)) {
            params.put("oaid", BaseInfo.gOAId);
        }
        if (!TextUtils.isEmpty(BaseInfo.gMSId)) {
            params.put("media_site_id", BaseInfo.gMSId);
        }
        params.put("app_version", CommonUtils.getVersion(context));
        params.put("display_name", AppUtils.getAppName(context));
        params.put("package", context.getPackageName());
        params.put("sdk_version_code", CommonUtils.getSdkVersionInt());
        params.put("game_version_code", CommonUtils.getVersionInt(context));
        // The session id is sent only when a non-empty one is stored.
        if (!TextUtils.isEmpty(BaseInfo.tempPhpsessid)) {
            params.put("phpsessid", BaseInfo.tempPhpsessid);
        }

        //增加验签信息
        params.put("signatureMD5", SignatureUtils2.md5Signature(context));
        params.put("signatureSHA1", SignatureUtils2.sha1Signature(context));
        params.put("signatureSHA256", SignatureUtils2.sha256Signature(context));

        // User fields are added only when getUser() returns non-null at build time.
        if (BeSdk.getInstance().getUser() != null) {
            params.put("user_id", BeSdk.getInstance().getUser().getUserID() + "");
            params.put("user_name", BeSdk.getInstance().getUser().getUsername());
        }
    }

    @Override
    public HttpRequestBuilder addParmas(Map<String, String> map) {
        if (params == null) {
            initDefaultParams();
        }
        params.putAll(map);
        return this;
    }

    /**
     * Leaves exactly one entry for key afterwards, whichever String instances earlier puts used;
     * the final put stores val under the caller's key instance.
     */
    public HttpRequestBuilder overWrite(String key, String val) {
        if (params == null) {
            initDefaultParams();
        }
        // The identity map's remove drops only this same String instance, so every equal key is
        // dropped here.
        for (Iterator<String> keys = params.keySet().iterator(); keys.hasNext(); ) {
            if (keys.next().equals(key)) keys.remove();
        }
        params.put(key, val);
        return this;
    }

    public PostFormBuilder useCommMd5keyToSign() {
        if (params == null) {
            initDefaultParams();
        }
        // Replaces the default sign with the MD5 of a fixed key string plus the stored timestamp;
        // the interned "sign" literal hits the existing entry, so no duplicate appears.
        params.put("sign", MD5.getMD5String("YOUR_COMMON_SIGN_KEY" + timestamp));
        return this;
    }

    /**
     * Has an effect only if called before the map exists; in that case it builds the map right
     * away with the new flag.
     */
    public PostFormBuilder isCanUsePhoneState(boolean canUsePhoneState) {
        this.canUsePhoneState = canUsePhoneState;
        if (params == null) {
            initDefaultParams();
        }
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        if (params == null) {
            initDefaultParams();
        }
        // Null or empty keys and values are skipped silently, whereas addParmas and addMapParams
        // put every entry.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
            params.put(key, val);
        }
        return this;
    }

    public PostFormBuilder connectType(String connectType) {
        this.connectType = connectType;
        return this;
    }

    public PostFormBuilder isCrashCallback(Activity activity,boolean isCrashCallback) {
        this.activity = activity;
        crashCallback = isCrashCallback;
        return this;
    }

    @Override
    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public PostFormBuilder addHeader(String key, String val) {
        // Headers are identity-keyed too and created lazily on the first addHeader.
        if (headers == null) headers = new IdentityHashMap<>();
        headers.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        // With no parameter call, params stays null and queryString keeps its current value (null
        // on a new builder), which then becomes the request body.
        if (params != null) {
            queryString = buildQueryString(url, params);
        }

        requestConfig = new RequestParams();
        requestConfig.setUrl(url);
        requestConfig.setActivity(activity);
        requestConfig.setTag(tag);
        requestConfig.setRequestId(requestId);
        requestConfig.setParams(params);
        requestConfig.setHeaders(headers);
        requestConfig.setConnectType(connectType);
        requestConfig.setCrashCallback(crashCallback);
        requestConfig.setQueryString(queryString);
        requestConfig.setShowProgress(showProgress);
        requestConfig.setProgressMessage(progressMessage);
        // The call is always tagged as a form POST here.
        return new RequestCallBuilder(requestConfig, files).setMethod(HttpConstants.METHOD_POST_FORM).createCall();
    }


    /**
     * Joins URL-encoded entries as key=value pairs separated by "&". Order follows the map's
     * iteration order. {a=1, b=2} gives "a=1&b=2", and {a=x&y} gives "a=x%26y".
     */
    private String buildQueryString(String url, Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                stringBuilder.append(Uri.encode(key)).append("=").append(Uri.encode(params.get(key))).append("&");
            }
        }
        // Drops the trailing "&" left by the loop; an empty map gives "".
        return stringBuilder.length() == 0 ? "" : stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
    }

    @Override
    public HttpRequestBuilder isShowprogressDia(Activity activity, boolean showProgress) {
        this.showProgress = showProgress;
        this.activity = activity;
        return this;
    }

    @Override
    public HttpRequestBuilder isShowprogressDia(Activity activity, boolean showProgress, String message) {
        this.showProgress = showProgress;
        this.activity = activity;
        this.progressMessage = message;
        return this;
    }

    public static class
    UploadFile {
        public String name, fileName;
        public File file;

        public UploadFile(String name, String fileName, File file) {
            this.name = name;
            this.fileName = fileName;
            this.file = file;
        }
    }

    /**
     * The new id is the MD5 of the app key, the current millis and a random value from 0 to 65534.
     * It is appended with "&" or "?" depending on whether the URL already has a query, so "…/pay"
     * becomes "…/pay?request_id=<md5>". A null or empty URL comes back unchanged.
     */
    public String addRequestId(String url) {
        if (!TextUtils.isEmpty(url)) {
            long time = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder(url);
            String newRequestId = MD5.getMD5String(BaseInfo.gAppKey + time + new Random().nextInt(65535));
            // This is a plain substring test, so "request_id" anywhere in the URL, even inside
            // another parameter name, counts as present.
            if (!url.contains("request_id")) {
                if (url.contains("?")) {
                    sb.append("&request_id=").append(newRequestId);
                } else {
                    sb.append("?request_id=").append(newRequestId);
                }
                requestId = newRequestId;
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * Works like addRequestId, using BaseService.getTrace_id() as the value, but stores nothing in
     * a field.
     */
    public String addTraceId(String url) {
        if (!TextUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder(url);
            if (!url.contains("trace_id")) {
                if (url.contains("?")) {
                    sb.append("&trace_id=" + BaseService.getTrace_id());
                } else {
                    sb.append("?trace_id=" + BaseService.getTrace_id());
                }
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * Takes the text after the first "request_id=" up to the next "&", so
     * "?a=1&request_id=abc&b=2" yields "abc". The url must be non-null.
     */
    private void parseRequestId(String url) {
        if (url.contains("request_id")) {
            requestId = url.split("request_id=")[1].split("&")[0];
        }
    }
}
