/*
 * Process-wide singleton that holds SDK state and relays results and lifecycle events between the
 * game and the SDK. The host application calls onAppAttachBaseContext first, then onAppCreate,
 * which runs its setup only in the main process. The logged-in SDKUser is kept in memory and also
 * stored as JSON under the "USER" preference, so getUser can rebuild it after a restart; both
 * loginResult and the extLogin request write it. Auth, pay and generic results go to the single
 * AuthPayListener set by setSDKListener, and Activity lifecycle calls fan out to every registered
 * MainActivityCallback in registration order.
 */
package com.obmenia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.logreport.LogReporter;
import com.obmenia.plugin.PayPlugin;
import com.obmenia.plugin.UserPlugin;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.floatView.FloatViewManager;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.ExtLoginResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.utils.ClassInvokeUtils;
import com.obmenia.sdk.utils.ContextHolder;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.utils.crash.CrashHandler;
import com.obmenia.sdk.utils.crash.CrashReporter;
import com.obmenia.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BeSdk implements AuthPayListener {
    /**
     * Created on the first getInstance call and then shared for the life of the process.
     */
    private static BeSdk instance;
    /**
     * In-memory login; null until a login completes or getUser restores it from preferences.
     */
    private SDKUser user = null;
    /**
     * Holds one listener at a time: setSDKListener replaces it, and every relay drops its result
     * while it is null.
     */
    private AuthPayListener sdkListener;
    /**
     * Receives extLogin outcomes; when set, it also replaces the error dialog in onLoginResult's
     * onError.
     */
    private onThirdSDKAuthResultListener thirdSDKAuthResultListener;
    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private BeSdk() { }
    /**
     * Set by onAppCreate; getApplication falls back to ContextHolder's context while it is still
     * null.
     */
    public Application application;
    /**
     * Loaded in onAppAttachBaseContext and null before that.
     */
    private SDKParams developInfo;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Notification order is registration order; setActivityCallback rejects null and duplicates.
     */
    private List<MainActivityCallback> activityCallbacks = new ArrayList<>(1);
    @Keep
    public static BeSdk getInstance() {
        if(instance == null){
            instance = new BeSdk();
        }
        return instance;
    }
    /**
     * Returns null if called before onAppAttachBaseContext has loaded the developer config.
     */
    @Keep
    public SDKParams getSDKParams(){
        return developInfo;
    }
    /**
     * Fallback for callers that run before onAppCreate: casts the context held by ContextHolder to
     * Application and caches it.
     */
    @Keep
    public Application getApplication() {
        if(application == null){
            application = (Application) ContextHolder.getContext();
        }
        return application;
    }
    /**
     * Restores the user from the "USER" preference whenever the field is null: a missing or empty
     * string, or JSON that fails to parse, leaves the result null, and the next call tries again.
     */
    @Keep
    public SDKUser getUser() {
        if(user == null ){
            String userStr = (String) SPUtils.get(getInstance().getApplication(),"USER","");
            if(!TextUtils.isEmpty(userStr)){
                try {
                    user = JsonUtils.fromJson(userStr,SDKUser.class);
                } catch (Exception e) {
                }
            }
        }
        return user;
    }

    /** After a logout: no user, and none to restore from the "USER" preference. */
    public void clearUser() {
        user = null;
        // The empty string makes getUser's TextUtils.isEmpty check skip parsing, so the cleared
        // state also holds after a restart.
        SPUtils.put(getApplication(), "USER", "");
    }
    @Keep
    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public void setSDKListener(AuthPayListener listener) {
        this.sdkListener = listener;
    }
    /**
     * Adding is idempotent: contains uses equals, so a callback already present is not added
     * twice, and null is never added.
     */
    @Keep
    public void setActivityCallback(MainActivityCallback callback) {
        if (!activityCallbacks.contains(callback) && callback != null) {

            activityCallbacks.add(callback);
        }
    }

    /**
     * Stores the Application in every process, but the init chain below runs only where
     * isMainProcess is true, so other processes of the app skip the crash, log and domain setup.
     */
    @Keep
    public void onAppCreate(Application application) {
        this.application = application;
        if (isMainProcess(application)) {
            ControlCenter.getInstance().initAppInfo(application);
            ContextHolder.init(application);
            CrashHandler.getInstance().init(application);
            CrashReporter.getInstance().onAppInit(application);
            LogReporter.getInstance().init(application);
            DomainUpdater.update(application);
        }
    }
    /**
     * Called from attachBaseContext: loads developInfo from base so getSDKParams works before
     * onCreate, then initialises Log.
     */
    @Keep
    public void onAppAttachBaseContext(Application application,Context base) {
        developInfo = SdkEnvironment.getInstance().getDeveloperConfig(base);
        ClassInvokeUtils.closeAndroidPDialog();
        Log.init(application);
    }
    /**
     * Initialises the user plugin, then the pay plugin; an exception is printed and swallowed, and
     * if the user plugin throws, the pay plugin is left uninitialised.
     */
    @Keep
    public void initThird(Activity context){
        try {
            UserPlugin.getInstance().init(context);
            PayPlugin.getInstance().init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts instead of running inline, so the runnable runs later even when the caller is already
     * on the main thread.
     */
    @Keep
    public void runOnMainThread(Runnable runnable) {
        if(mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        }
    }

    /**
     * The three AuthPayListener methods pass their arguments unchanged to sdkListener and drop the
     * result when none is set.
     */
    @Override
    @Keep
    public void onResult(int type, String msg) {
        if(sdkListener != null){
            sdkListener.onResult(type,msg);
        }
    }

    @Override
    @Keep
    public void onPayResult(int payType, String msg, PayParams payParams) {
        if(sdkListener != null){
            sdkListener.onPayResult(payType,msg,payParams);
        }
    }

    @Override
    @Keep
    public void onAuthResult(int authType, String msg, SDKUser info,boolean isCallBackToCp) {
        if(sdkListener != null){
            sdkListener.onAuthResult(authType,msg,info,isCallBackToCp);
        }
    }

    /**
     * Builds the SDKUser from a login response: uid, name, fcm and bindPhone from info.getInfo(),
     * and the token from the session id. It replaces the in-memory user, stores it as JSON (a
     * serialisation failure only skips storing), reports the login, then notifies sdkListener, if
     * set, with CODE_LOGIN_SUCCESS and isCallBackToCp true.
     */
    public void loginResult(LoginReturn info){
        SDKUser sdkUser;
        sdkUser = new SDKUser();
        sdkUser.setUserID(info.getInfo().getUid());
        sdkUser.setUsername(info.getInfo().getUname());
        sdkUser.setFcm(info.getInfo().getFcm());
        sdkUser.setBindPhone(info.getInfo().getBindPhone());
        sdkUser.setToken(info.getSessionId());
        user = sdkUser;
        try {
            SPUtils.put(getInstance().getApplication(),"USER",JsonUtils.toJson(user));
        } catch (Exception ignored) {
        }

        LogReporter.getInstance().setLoginReturn(info);
        LogReporter.getInstance().reportLogin(getInstance().getApplication());

        if(sdkListener != null){
            sdkListener.onAuthResult(Code.CODE_LOGIN_SUCCESS,"suc",sdkUser,true);
        }
    }


    /**
     * Sends the third-party login result string as the "extension" parameter of the "extLogin"
     * request, with a progress dialog whose text is the "buer_serverentering" string resource.
     * Info present means success to both listeners; info missing means failure to both;
     * onErrorData means failure to sdkListener only; onError goes to the third-party listener if
     * set, otherwise to an error dialog.
     */
    @Keep
    public void onLoginResult(final Activity activity, String result, final boolean isCallBackToCp) {
        HttpUtils.getInstance().postBASE_URL().addDo("extLogin").addParams("extension",result)
                .isShowprogressDia(activity,isCallBackToCp,activity.getString(RUtils.addRInfo("string", "buer_serverentering")))
                .build().execute(new Callback<ExtLoginResult>(ExtLoginResult.class) {
            @Override
            protected void onNext(ExtLoginResult extLoginBean) {
                LoadingDialog.cancelDialogForLoading();
                if (extLoginBean.getInfo() != null) {
                    // The server's SDKUser replaces the local user and is stored as loginResult
                    // does, so getUser returns it after a restart.
                    user = extLoginBean.getInfo();
                    try {
                        SPUtils.put(getInstance().getApplication(),"USER",JsonUtils.toJson(user));
                    } catch (Exception ignored) {
                    }


                    // The third-party listener hears first, with the server's ret and msg and the
                    // whole response; the game listener follows with CODE_LOGIN_SUCCESS.
                    if(thirdSDKAuthResultListener != null){
                        thirdSDKAuthResultListener.onAuthResult(true,extLoginBean.getRet(),extLoginBean.getMsg(),extLoginBean);
                    }
                    if(sdkListener != null){
                        Log.i("onAuthResult now");
                        sdkListener.onAuthResult(Code.CODE_LOGIN_SUCCESS,"suc",extLoginBean.getInfo(),isCallBackToCp);
                    }
                } else {
                    // A response without info counts as a failed login; sdkListener gets an empty
                    // SDKUser instead of null.
                    Log.e("extLoginBean.getInfo is null");
                    if(thirdSDKAuthResultListener != null){
                        thirdSDKAuthResultListener.onAuthResult(false,extLoginBean.getRet(),"接口请求错误,extLoginBean.getInfo() is null",null);
                    }
                    if(sdkListener != null){
                        Log.i("onAuthResult now");
                        sdkListener.onAuthResult(Code.CODE_LOGIN_FAIL,"UserInfo is Empty caused by " + extLoginBean.getMsg(),new SDKUser(),isCallBackToCp);

                    }
                }
            }
            // Only sdkListener is notified on this path; neither the third-party listener nor the
            // dialog is used.
            @Override
            public void onErrorData(int ret, String msg, String mSign, String mParameters) {
                if(sdkListener != null) {
                    Log.i("onAuthResult now");
                    sdkListener.onAuthResult(Code.CODE_LOGIN_FAIL, "UserInfo is Empty caused by " + msg, new SDKUser(), isCallBackToCp);
                }
            }

            // When a third-party listener is set it takes the error in place of the dialog; only
            // the dialog path appends the request id.
            @Override
            protected void onError(int ret, String errorMsg, String requestId) {
                LoadingDialog.cancelDialogForLoading();
                Log.e("接口请求错误onError："+errorMsg);

                if(thirdSDKAuthResultListener != null){
                    thirdSDKAuthResultListener.onAuthResult(false,ret,errorMsg,null);
                }else {
                    // For example, errorMsg "timeout" with requestId "abc" becomes
                    // "timeout\nrequestId : abc".
                    if (!TextUtils.isEmpty(requestId)) {
                        errorMsg = errorMsg + "\nrequestId : " + requestId;
                    }
                    showCommonDialog(activity, ret, errorMsg);
                }
            }

        });
    }

    /**
     * Shows a non-cancelable dialog on the shared CommonDialog instance with ret and errorMsg
     * embedded as [ret:errorMsg], e.g. [5:timeout]. When the stored group link preference is empty
     * only one button is shown; otherwise the right button opens that value as a URI.
     */
    public static void showCommonDialog(final Activity activity, int ret, String errorMsg) {
        final String qqGroup = (String) SPUtils.get(activity,"QQ_GROUP","");
        CommonDialog dialog = CommonDialog.getInstance();
        dialog.setTitle("温馨提示").setContent("亲爱的玩家，您好！登录异常["+ret+ ":"+errorMsg+"]，若有需要请联系客服协助解决。")
                .setShowOneBtn(TextUtils.isEmpty(qqGroup))
                .setDiaCancelable(false);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent();
                    // The intent carries only data and no action; if no activity can handle it,
                    // startActivity throws and the toast is shown instead.
                    intent.setData(Uri.parse(qqGroup));
                    activity.startActivity(intent);
                }catch (Exception e){
                    ToastUtils.toastShow(activity,"未安装手Q或安装的版本不支持");
                }
            }
        });
        dialog.show(activity.getFragmentManager(), "onAuthResult");
    }



    /**
     * tokenBean is the full extLogin response on success and null on every failure path.
     */
    @Keep
    public interface onThirdSDKAuthResultListener{
        void onAuthResult(boolean isSuccess, int ret, String msg, ExtLoginResult tokenBean);
    }

    /**
     * Forwards to every registered callback in registration order; each lifecycle method below
     * repeats this pattern.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onBackPressed();
            }
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onCreate(activity, savedInstanceState);
            }
        }
    }

    public void onStart(Activity activity) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onStart(activity);
            }
        }
    }

    public void onPause(Activity activity) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onPause(activity);
            }
        }
    }
    /**
     * Before forwarding, shows the float view when a user exists (getUser may restore it from
     * preferences here), then calls ClassInvokeUtils.resumeCocos2dx with the activity.
     */
    public void onResume(Activity activity) {
        if(getUser() != null){
            FloatViewManager.getInstance().show();
        }
        ClassInvokeUtils.resumeCocos2dx(activity);
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onResume(activity);
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onNewIntent(intent);
            }
        }
    }

    public void onStop(Activity activity) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onStop(activity);
            }
        }
    }

    public void onDestroy(Activity activity) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onDestroy(activity);
            }
        }
    }

    /**
     * Also reached from BeApplication.onConfigurationChanged, so callbacks receive
     * application-level configuration changes too.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onSaveInstanceState(outState);
            }
        }
    }

    public void onRestart(Activity activity) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onRestart(activity);
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (activityCallbacks != null) {
            for(MainActivityCallback item:activityCallbacks){
                item.onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Single slot: a later call replaces the listener, and passing null sends onError back to the
     * dialog path.
     */
    @Keep
    public void setOnAuthResultListener(onThirdSDKAuthResultListener listener) {
        thirdSDKAuthResultListener= listener;
    }

    /**
     * Compares the package name with the current process name: package "a.b" and process
     * "a.b:push" give false. Any exception, including one raised inside getCurProcessName, keeps
     * the default true, while a null name compares as false.
     */
    @Keep
    public static boolean isMainProcess(Context context) {
        boolean result = true;
        try {
            result = context.getPackageName().equals(getCurProcessName(context));
        } catch (Exception ignored) {
        }
        return result;
    }
    /**
     * Scans the running app processes for this pid and returns that process's name, or null when
     * none matches.
     */
    private static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
