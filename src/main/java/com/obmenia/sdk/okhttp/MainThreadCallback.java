/*
 * Turns OkHttp's background-thread callbacks into main-thread calls of onSuccess or onError.
 * onResponse and onFailure each pack the outcome into a Message: arg1 is MSG_SUCCESS or MSG_ERROR,
 * arg2 is an HTTP status or 0, and obj is the body text or an error text. The main-looper handler
 * then unpacks it. Only a 200 status with a body reaches onSuccess; any other status, a missing
 * body, a read failure or a network failure goes to onError.
 */
package com.obmenia.sdk.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 在主线程中回调请求结果
 */
public abstract class MainThreadCallback implements Callback {
    /**
     * Holds the last error built by the handler; it is written and read only on the main thread.
     */
    private Exception error;
    private static final int MSG_ERROR = 0;
    private static final int MSG_SUCCESS = 1;

    /**
     * Bound to the main looper, so handleMessage, and with it both abstract callbacks, runs on the
     * main thread whatever thread sent the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                if (msg.arg1 == MSG_ERROR) {
                    //handle the error
                    if (msg.obj != null) {
                        // obj holds either the body of a non-200 response or a text set in
                        // onResponse or onFailure; a null obj falls back to a generic
                        // network-error text.
                        error = new Exception((String) msg.obj);
                    } else {
                        error = new Exception("网络异常");
                    }
                    onError(msg.arg2, error);

                } else if (msg.arg1 == MSG_SUCCESS) {
                    //handle the response data

                    onSuccess((String) msg.obj);
                }
            }catch (Exception e){
                e.printStackTrace();
                // An exception thrown by onSuccess or onError is caught and reported once more
                // through onError with the same code; if onError throws again here, the exception
                // leaves handleMessage.
                onError(msg.arg2, e);
            }
        }
    };

    @Override
    public void onResponse(Call call, Response response) {
        Message msg = Message.obtain();
        try{
            // Only exactly 200 counts as success; for example, a 201 or 204 lands in the error
            // branch, with its body as the message.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                if (response.body() != null) {
                    // string() reads and closes the body, so each response body is read at most
                    // once.
                    msg.obj = response.body().string();
                    msg.arg1 = MSG_SUCCESS;
                } else {
                    msg.obj = "数据异常 : response body is null";
                    msg.arg1 = MSG_ERROR;
                }
            } else {
                if (response.body() != null) {
                    msg.obj = response.body().string();
                } else {
                    msg.obj = "数据异常 : response body is null";
                }
                msg.arg1 = MSG_ERROR;
            }
            // Skipped if reading the body throws; in that case the catch sets arg2 to 0 instead.
            msg.arg2 = response.code();
        }catch (Exception e){
            e.printStackTrace();
            msg.obj = "数据异常 : "+e.getMessage();
            msg.arg1 = MSG_ERROR;
            msg.arg2 = 0;
        }
        if (handler != null)
            handler.sendMessage(msg);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try{
            Message msg = Message.obtain();
            // arg2 stays 0 unless a read timeout sets it to 408; connect failures reset it to 0
            // and replace the text with a retry-later message.
            msg.obj = e.getMessage();
            if(e instanceof SocketTimeoutException){
                msg.obj = e.getMessage();
                msg.arg2 = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            }
            if(e instanceof ConnectTimeoutException || e instanceof ConnectException){
                msg.obj = "请求服务器超时请稍后再试: " + e.getMessage();
                msg.arg2 = 0;
            }
            msg.arg1 = MSG_ERROR;
            handler.sendMessage(msg);
        }catch (Exception ignored){}
    }

    /**
     * Called in the main thread.
     * @param data The data being sent.
     */
    public abstract void onSuccess(String data);
    /**
     * Called in the main thread.
     * @param code The error code.
     * @param cause The cause of the error.
     */
    public abstract void onError(int code, Exception cause);
}
