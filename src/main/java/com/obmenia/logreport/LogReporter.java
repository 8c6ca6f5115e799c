/*
 * Singleton that turns SDK happenings (login, registration, pay, role data, logout, screen events
 * and failed requests) into form posts to the log domain, and runs a repeating heartbeat. Every
 * report goes through send, which needs the log URL taken from BaseService; until that URL exists,
 * reports are dropped with a log line and the heartbeat only reschedules itself. The heartbeat
 * timing comes from heart_time and use_heart given to setData, runs on a main-thread Handler, and
 * each reply can switch it off through the real-name notice.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.connect.LoginManager;
import com.obmenia.sdk.dialog.AuthenticationNoticeDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.HeartBeat;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.http.HttpRequest;
import com.obmenia.sdk.net.http.PostFormBuilder;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.utils.HttpUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's log reporter: every event, error, login, registration, pay and role report goes to
 * the log domain as do=log, with its kind in "type" and its code in "action".
 */
public class LogReporter extends LogReportAdapter {
    private static LogReporter instance;
    private Application application;
    /**
     * Log endpoint, or null while COMMON_DOMAIN_BDLOGS is empty; null makes send drop reports and
     * makes the error report return early.
     */
    private String url;
    private LoginReturn loginReturn;
    private PayParams payParams;
    /**
     * Seconds between heartbeats; zero or less means nextBeat schedules nothing.
     */
    private int heartTime;
    /**
     * 1 turns the heartbeat on and any other value stops it; set from the config map and rewritten
     * from each heartbeat reply.
     */
    private int useHeart;
    /**
     * Bound to the main looper, so each heartbeat is scheduled and starts on the UI thread, where
     * the notice dialog may be shown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable, so removeCallbacks in nextBeat can find and cancel the pending
     * beat before a new one is posted.
     */
    private final Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            beat();
        }
    };

    private LogReporter() {
    }

    public static LogReporter getInstance() {
        if (instance == null) {
            instance = new LogReporter();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        // The URL is set before onCreateReport runs, so a report made from that hook can already
        // reach the log domain.
        resetUrl();
        onCreateReport(application);
    }

    /** Whether the log domain is known, taking it from BaseService if it was not yet. */
    private boolean knowsLogDomain() {
        // The domain may arrive after init, so each use re-reads it until it is non-null; once set
        // it is kept until resetUrl runs again.
        if (url == null) {
            resetUrl();
        }
        return url != null;
    }

    /** Takes the log domain again, after DomainUpdater changed it. */
    public void refresh() {
        resetUrl();
    }

    @Override
    public void resetUrl() {
        // TextUtils.isEmpty covers both null and empty, and either leaves url null instead of
        // building an address from no domain.
        url = TextUtils.isEmpty(BaseService.COMMON_DOMAIN_BDLOGS) ? null : BaseService.getURL_LOG();
    }

    /**
     * heart_time (seconds between heartbeats) and use_heart (1 = on) from the update reply; starts
     * or stops the heartbeat.
     */
    public void updateHeartConfig(Map<String, Object> map) {
        // setData only overwrites keys holding Integers, so a map missing one keeps the earlier
        // value; with heart_time 60 and use_heart 1, nextBeat then posts a beat 60000 ms later.
        setData(map);
        nextBeat();
    }

    /** The next heartbeat, heart_time seconds from now, while use_heart is 1; only one is pending. */
    private void nextBeat() {
        handler.removeCallbacks(heartBeat);
        if (useHeart == 1 && heartTime > 0) {
            // The long literal makes the product a long, so a large heart_time cannot overflow int
            // milliseconds.
            handler.postDelayed(heartBeat, heartTime * 1000L);
        }
    }

    /**
     * One heartbeat (do=heartbeat to the log domain). Its reply goes to the real-name notice
     * (AuthenticationNoticeDialog.openFCM, over the game's activity), whose answer is the reply's
     * use_heart: 0 stops the heartbeat. A failed request keeps it going.
     */
    private void beat() {
        // Without a domain the beat is skipped but still rescheduled, so heartbeats start once the
        // domain appears.
        if (!knowsLogDomain()) {
            nextBeat();
            return;
        }
        HttpUtils.getInstance().post().url(url).addDo("heartbeat").build().execute(new Callback<HeartBeat>(HeartBeat.class) {
            @Override
            public void onAfter(String json, String requestUrl, HttpRequest request) {
                // openFCM's boolean becomes use_heart: false sets 0, and the nextBeat call below
                // then only cancels and posts nothing.
                useHeart = AuthenticationNoticeDialog.openFCM(LoginManager.getInstance().getActivity(), json) ? 1 : 0;
                // nextBeat removes any pending beat first, so even if onAfter and onError both run
                // for one request, only one beat stays queued.
                nextBeat();
            }

            @Override
            protected void onNext(HeartBeat reply) {
            }

            @Override
            protected void onError(int errorCode, String error, String requestId) {
                nextBeat();
            }
        });
    }

    @Override
    public void setData(Map<String, Object> map) {
        // instanceof rejects both a missing key and a non-Integer value such as a Long or String,
        // leaving the field unchanged.
        if (map.get("heart_time") instanceof Integer) {
            heartTime = (Integer) map.get("heart_time");
        }
        if (map.get("use_heart") instanceof Integer) {
            useHeart = (Integer) map.get("use_heart");
        }
    }

    public void setLoginReturn(LoginReturn loginReturn) {
        this.loginReturn = loginReturn;
    }

    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    public void reportLogin(Context context) {
        // Reports only once a login with user info has been stored; the context argument is not
        // used.
        if (loginReturn != null && loginReturn.getInfo() != null) {
            send("login", "login", "uname", loginReturn.getInfo().getUname(), "uid", loginReturn.getInfo().getUid());
        }
    }

    public void reportLoginResult(LoginReturn ret) {
        setLoginReturn(ret);
        reportLogin(application);
    }

    public void reportLoginSuccess(LoginReturn ret) {
        reportLoginResult(ret);
    }

    public void reportUserLogin(Context context, String uname) {
        send("login", "user_login", "uname", uname);
    }

    public void reportRegisterSuccess(Context context, String uname) {
        send("register", "register_success", "uname", uname);
    }

    public void reportRegisterError(int code, String msg) {
        send("register", "register_error", "code", "" + code, "msg", msg);
    }

    @Override
    public void onEventReport(Object object) {
        if (object != null) {
            // The event's simple class name becomes the action, so a LoginEvent object is reported
            // as type event, action LoginEvent.
            send("event", object.getClass().getSimpleName());
        }
    }

    /** A screen or button event, by its code. */
    public void report(String action) {
        send("event", action);
    }

    public void report(String action, JSONObject extension) {
        onReportInterval(action, extension);
    }

    public void reportNow(String action, JSONObject extension) {
        onReportRightNow(action, extension);
    }

    public void reportEvent(String action) {
        send("event", action);
    }

    public void reportEvent(String action, JSONObject extension) {
        onReportRightNow(action, extension);
    }

    public void reportStep(String step) {
        send("step", step);
    }

    @Override
    public void onReportInterval(String action, Object... extension) {
        // Only the first extra is sent, as its toString under ext; further extras are ignored, and
        // with none or a null first extra ext is null.
        send("event", action, "ext", extension.length > 0 && extension[0] != null ? extension[0].toString() : null);
    }

    @Override
    public void onReportRightNow(String action, Object... extension) {
        // Immediate reports take the same path as interval ones, ending in a single send call.
        onReportInterval(action, extension);
    }

    /**
     * A failed request. Failures of the log requests themselves are not reported, or a log domain
     * that is down would be reported to forever.
     */
    public void report(int code, int type, String msg, String requestUrl, String params) {
        // With url set, a failure of any request whose URL begins with it returns here; a null url
        // also returns, as there is nowhere to send.
        if (url == null || (requestUrl != null && requestUrl.startsWith(url))) {
            return;
        }
        send("error", "" + code, "error_type", "" + type, "msg", msg, "url", requestUrl, "params", params);
    }

    public void report(int code, String requestUrl, String doName, String detail) {
        // The do name is folded into msg, so doName login and detail timeout give "login:
        // timeout", with type 0 and no params.
        report(code, 0, doName + ": " + detail, requestUrl, null);
    }

    public void reportError(int code, int type, String msg, String requestUrl, String params) {
        report(code, type, msg, requestUrl, params);
    }

    public void reportRequestError(int code, int type, String msg, String requestUrl, String params) {
        report(code, type, msg, requestUrl, params);
    }

    public void reportPay(PayParams params, String channel, boolean isEmulated) {
        onPayEmulatedReport(params, channel, isEmulated);
    }

    @Override
    public void onPayEmulatedReport(PayParams params, String channel, boolean isEmulated) {
        // The price is stringified by concatenation; order id, price and channel are the same
        // three pairs reportPayResult sends.
        send("pay", isEmulated ? "pay_emulated" : "pay", "order_id", params.getOrderID(),
                "price", "" + params.getPrice(), "channel", channel);
    }

    public void reportPayResult(PayParams params, String paymentChannel, boolean success) {
        send("pay", success ? "pay_success" : "pay_fail", "order_id", params.getOrderID(),
                "price", "" + params.getPrice(), "channel", paymentChannel);
    }

    @Override
    public void submitExtendData(Activity activity, UserExtraData extraData) {
        // The data type becomes the action, so each kind of role submission is its own action
        // under type role.
        send("role", "" + extraData.getDataType(), "role_id", extraData.getRoleID(),
                "role_name", extraData.getRoleName(), "role_level", extraData.getRoleLevel(),
                "server_id", extraData.getServerID(), "server_name", extraData.getServerName());
    }

    @Override
    public void onLogoutReport() {
        send("logout", "logout");
    }

    /**
     * Posts one report; pairs are extra parameter names and values. Nothing is sent until the
     * log domain is known.
     */
    private void send(String type, String action, String... pairs) {
        if (!knowsLogDomain()) {
            Log.e("log report dropped, no log domain: " + type + " " + action);
            return;
        }
        try {
            PostFormBuilder builder = HttpUtils.getInstance().post().url(url);
            builder.addDo("log");
            builder.addParams("type", type);
            builder.addParams("action", action);
            // Walks name and value two at a time; a trailing name without a value is skipped, so
            // four strings give two params and five still give two.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                builder.addParams(pairs[i], pairs[i + 1]);
            }
            // Executed with no callback, so the reply is never read; only exceptions thrown while
            // building or executing reach the catch below.
            builder.build().execute();
        } catch (Exception e) {
            Log.e("log report failed: " + e.getMessage());
        }
    }
}
