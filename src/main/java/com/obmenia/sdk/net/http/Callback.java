/*
 * Handles one HTTP reply. onAfter(json, url, request) parses the body into the type given at
 * construction, closes the loading dialog, then routes on ret. A ret of 1 stores any session id in
 * BaseInfo.tempPhpsessid and calls onNext; any other value calls onError, onErrorData and
 * onErrorJavaBean in turn. Transport failures arrive through onFailure, which forwards them to
 * onError.
 */
package com.obmenia.sdk.net.http;

import android.text.TextUtils;

import com.obmenia.Code;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.widget.LoadingDialog;

import java.lang.reflect.Type;

public abstract class Callback<T extends BaseData> {

    protected Type mType;

    public Type getmType() {
        return mType;
    }

    public Callback(Type mType) {
        this.mType = mType;
    }

    /**
     * An exception from parsing, from the ret checks or from onNext itself lands in the catch
     * block and is reported as Code.CODE_JSON_ANALYSIS_ERROR.
     */
    public void onAfter(String json, String url, HttpRequest request) {
        try {
            // The cast is unchecked, so mType must describe T. If fromJson returns null,
            // bean.getRet() throws, and the catch block reports it.
            T bean = (T) JsonUtils.fromJson(json, this.mType);
            LoadingDialog.cancelDialogForLoading();
            // Only ret 1 counts as success; any other value, such as 0 or 2, goes to the three
            // error hooks in this order, with an empty requestId.
            if (bean.getRet() != 1) {
                onError(bean.getRet(), bean.getMsg(), "");

                onErrorData(bean.getRet(), bean.getMsg(), url, request.body);
                onErrorJavaBean(bean);
            } else {
                // Only a non-empty session id overwrites the shared BaseInfo.tempPhpsessid, so a
                // reply without one keeps the earlier value. The id is stored before onNext runs.
                if (!TextUtils.isEmpty(bean.getSessionId())) {
                    BaseInfo.tempPhpsessid = bean.getSessionId();
                }
                onNext(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // String concatenation turns a missing do parameter into the text null instead of
            // throwing.
            String requestCode = "" + request.params.get("do");

            LogReporter.getInstance().report(0, url,
                    request.params.get("do"),
                    "url: "+url + ",\nmsg: "+e.getMessage() + ", \njson: "+json + ",\nparameters" + request.body);
            onError(Code.CODE_JSON_ANALYSIS_ERROR, "请求数据失败:" + requestCode+":"+e.getMessage(), "");
            onErrorData(Code.CODE_JSON_ANALYSIS_ERROR, "请求数据失败:" + requestCode+":"+e.getMessage(), url, request.body);
        }
    }

    protected void onErrorJavaBean(T bean) {
    }

    public void onErrorData(int ret, String msg, String url, String mParameters) {
    }

    protected abstract void onNext(T t);

    protected abstract void onError(int errorCode, String error, String requestId);

    /**
     * Unlike onAfter, which always passes an empty requestId, this forwards the requestId it is
     * given.
     */
    public void onFailure(int ret, String msg, String requestId) {
        onError(ret, msg, requestId);
    }



    /**
     * This one-argument overload is separate from onAfter(json, url, request) and does nothing by
     * default.
     */
    public void onAfter(String json) {

    }

    public void inProgress(float progress) {

    }
}
