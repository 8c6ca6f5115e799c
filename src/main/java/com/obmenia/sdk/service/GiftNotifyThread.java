/*
 * Runs a background looper that retries pay-result queries for an order and checks for claimable
 * gifts. Pay params are saved as JSON to one cache file. When the looper is ready, it loads that
 * file and schedules a query for the order, using the order ID's hash code as the message code.
 * Each failed query reschedules the same message after retryDelayMillis, and retryCounts caps the
 * attempts per order; success or exhaustion removes the count and deletes the file. A gift message
 * fetches the gift list and posts a system notification, or a toast, when a gift is claimable. The
 * send methods do nothing until onLooperPrepared has created the handler.
 */
package com.obmenia.sdk.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.receiver.NotificationBroadcast;
import com.obmenia.sdk.utils.FileConfig;
import com.obmenia.sdk.utils.FileStorage;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class GiftNotifyThread extends HandlerThread implements Handler.Callback {

    /**
     * Fixed message codes; any other code is treated as an order ID hash in the default branch.
     */
    private final int removeWhat = 1;
    private final int saveWhat = 2;
    private final int loadWhat = 3;
    private final int clearWhat = 4;
    private final int giftWhat = 5;
    private final int maxRetries = 5;

    public static final long retryDelayMillis = 5000L;

    private Handler handler;
    private volatile boolean started = false;
    /**
     * Maps the decimal string of an order ID hash to how many times its message has been handled;
     * it is read and written only on this looper's thread.
     */
    private HashMap<String, AtomicInteger> retryCounts;

    private WeakReference<Activity> activityRef;
    /**
     * Set true once a gift notification has been posted; nothing in this class resets it.
     */
    public static volatile boolean giftNotified;
    private Context context;
    /**
     * Every save, load and clear uses this one cache file, and clear deletes it whatever order
     * triggered the removal.
     */
    private final String bucketFileName = "buer_bucket.ini";

    public GiftNotifyThread(String name) {
        super(name);
        context = BeSdk.getInstance().getApplication();
    }

    public void setActivity(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public synchronized void start() {
        // The started flag turns a second call into a no-op instead of letting Thread.start throw;
        // an exception is swallowed and leaves started false.
        try {
            if (!isStarted()) {
                super.start();
                started = true;
            }
        } catch (Exception e) {
        }
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Created here because getLooper is ready only once the thread runs; until then every send
        // method drops its message.
        if (handler == null)
            handler = new Handler(getLooper(), this);
        if (retryCounts == null) {
            retryCounts = new HashMap<>();
        }
        // Queues the read of any saved order first, so an order saved earlier is queried again
        // once the thread starts.
        sendLoad();
    }

    @Override
    public boolean quit() {
        // Both quit methods return false without calling super, so the looper cannot be stopped
        // through them and the thread keeps running.
        return false;
    }

    @Override
    public boolean quitSafely() {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case clearWhat:
                FileConfig clearCfg = new FileConfig.Builder()
                        .setDirPath(BeSdk.getInstance().getApplication().getCacheDir().getPath())
                        .setFileName(bucketFileName)
                        .build();
                FileStorage.getInstance().deleteFile(context, clearCfg);
                break;
            case loadWhat:
                FileConfig loadCfg = new FileConfig.Builder()
                        .setDirPath(BeSdk.getInstance().getApplication().getCacheDir().getPath())
                        .setFileName(bucketFileName)
                        .build();
                String data = FileStorage.getInstance().readText(context, loadCfg);
                // An empty or missing file means there is nothing to resume; otherwise the params
                // are queued at once under their order hash.
                if (!TextUtils.isEmpty(data)) {
                    PayParams params = new PayParams().fromJson(data);
                    scheduleMessage(params.getOrderID().hashCode(), data, 0);
                }
                break;
            case saveWhat:
                if (msg.obj != null) {
                    FileConfig saveCfg = new FileConfig.Builder()
                            .setDirPath(BeSdk.getInstance().getApplication().getCacheDir().getPath())
                            .setFileName(bucketFileName)
                            .setContent((String) msg.obj)
                            .build();
                    FileStorage.getInstance().saveFile(context, saveCfg);
                }
                break;
            case removeWhat:
                // arg1 carries the order hash, and its string form matches the msg.what + "" key
                // of the default branch, so the right count is removed.
                retryCounts.remove(msg.arg1 + "");
                sendClear();
                break;
            case giftWhat:
                fetchGifts();
                break;
            default:
                // Other message codes are order id hashes carrying pay params to query again
                if (msg.obj == null) {
                    break;
                }
                // Example: deliveries 1 to 5 each send a query, and each failure reschedules the
                // message. On the sixth delivery incrementAndGet returns 6, which exceeds
                // maxRetries, so the order is removed instead of queried.
                String key = msg.what + "";
                String paramsStr = msg.obj.toString();
                AtomicInteger count = retryCounts.get(key);
                if (count == null) {
                    retryCounts.put(key, new AtomicInteger(1));
                    queryPayResult(paramsStr, 1);
                } else if (count.incrementAndGet() > maxRetries) {
                    sendRemove(msg.what);
                } else {
                    queryPayResult(paramsStr, count.get());
                }
                break;
        }
        return true;
    }

    public void scheduleMessage(int what, String obj, long delay) {
        if (handler != null) {
            // Dropping pending messages with the same code keeps at most one scheduled retry per
            // order, so a fresh schedule replaces an older delayed one.
            handler.removeMessages(what);
            Message message = Message.obtain(handler);
            message.what = what;
            message.obj = obj;
            handler.sendMessageDelayed(message, delay);
        }
    }

    public void sendRemove(int what) {
        if (handler != null) {
            // Cancels any pending retry for the order before queuing the removal.
            handler.removeMessages(what);
            Message message = Message.obtain(handler);
            message.what = removeWhat;
            message.arg1 = what;
            message.sendToTarget();
        }
    }

    public void sendSave(String data) {
        if (handler != null) {
            Message message = Message.obtain(handler);
            message.what = saveWhat;
            message.obj = data;
            handler.sendMessageDelayed(message, 0);
        }
    }

    public void sendLoad() {
        if (handler != null) {
            handler.sendEmptyMessage(loadWhat);
        }
    }

    public void sendClear() {
        if (handler != null) {
            handler.sendEmptyMessage(clearWhat);
        }
    }

    public void sendGift() {
        if (handler != null) {
            handler.sendEmptyMessage(giftWhat);
        }
    }

    private void queryPayResult(final String payParams, final int times) {
        JSONObject paramsObj = null;
        try {
            paramsObj = new JSONObject(payParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Invalid JSON sends no request and schedules no retry, so that order's chain ends with
        // its count left in retryCounts.
        if (paramsObj != null) {
            final PayParams params = new PayParams().fromJson(paramsObj);
            final String paymentChannel = paramsObj.optString("paymentChannel");
            Log.e("第" + (times + 1) + " 次失败查询, 订单id: " + params.getOrderID());
            HttpUtils.getInstance().postPay_URL().addParams("op", "Payquery")
                    .addParams("oi", params.getOrderID())
                    .addParams("gmi", BaseInfo.gAppId)
                    .build()
                    .execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                        @Override
                        protected void onNext(WebPayPayquery data) {
                            // Only an info success value of "1" counts as paid. Any other reply,
                            // like an error, schedules the same message after retryDelayMillis,
                            // and the count check in handleMessage decides whether to try again.
                            if (data.getInfo() != null && data.getInfo().getSuccess().equals("1")) {
                                sendRemove(params.getOrderID().hashCode());
                                LogReporter.getInstance().reportPayResult(params, paymentChannel, true);
                            } else {
                                scheduleMessage(params.getOrderID().hashCode(), payParams, retryDelayMillis);
                            }
                        }

                        @Override
                        protected void onError(int ret, String msg, String requestId) {
                            super.onError(ret, msg, requestId);
                            scheduleMessage(params.getOrderID().hashCode(), payParams, retryDelayMillis);
                        }
                    });
        }
    }

    private void fetchGifts() {
        HttpUtils.getInstance().postBASE_URL().addDo("gamecode").build()
                .execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
                    @Override
                    protected void onNext(GiftFragmentJBean data) {
                        if (data.getData() != null)
                            for (int i = (data.getData().size() - 1); i >= 0; i--) {
                                if (data.getData().get(i).reachable() == 1 &&
                                        data.getData().get(i).getHad() != 1) {
                                    showGiftNotification();
                                    return;
                                }
                            }
                    }
                });
    }

    @Deprecated
    private void showGiftNotification() {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 7 the app can see whether its notifications are blocked; if so a toast
        // replaces the notification, shown only when an activity reference was set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !mNotificationManager.areNotificationsEnabled()) {
            if (activityRef != null)
                ToastUtils.toastShow(activityRef.get(), "您的账号中有可领取的礼包");
            return;
        }

        String app_name = context.getResources().getString(RUtils.addRInfo("string", "app_name"));
        int resId = RUtils.addRInfo("drawable", "buer_account_gift2");
        // Falls back to the other gift drawable when the first lookup returns 0.
        if (resId == 0) {
            resId = RUtils.addRInfo("drawable", "buer_account_gift");
        }
        Notification.Builder builder = new Notification.Builder(context);
        //基本信息
        builder.setContentTitle(app_name)
                //提示信息
                .setContentText("您的账号中有可领取的礼包")
                //小图标
                .setSmallIcon(resId)
                //发送时间
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_MAX);

        //点击通知后动作
        Intent intent = new Intent(context, NotificationBroadcast.class);
        intent.setAction(context.getPackageName() + ".buer.notification");
        // The action must match the check in NotificationBroadcast or the tap is ignored. Request
        // code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. Android 12 and later require a
        // mutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        builder.setContentIntent(pendingIntent);

        // From Android 8 notifications must name a channel; createNotificationChannel on an
        // existing id does not change its importance, so a user's change to it survives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "Gift";
            String name = app_name;
            String description = id;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mNotificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(id);
        }
        Notification notification = builder.build();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) notification.extras.putBoolean("miui.enableFloat",true);
        // Fixed id 1 means a later gift notification replaces the earlier one instead of stacking.
        mNotificationManager.notify(1, notification);
        giftNotified = true;

        // Below Android 8 there is no channel importance to check, so no fallback toast is shown.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // The channel read back reflects any importance the user set in settings.
        NotificationChannel channel = mNotificationManager.getNotificationChannel("Gift");
        // Importance above IMPORTANCE_DEFAULT means IMPORTANCE_HIGH or more. Below that the
        // notification may not pop up, so a toast follows.
        if ((channel.getImportance() > NotificationManager.IMPORTANCE_DEFAULT && !HardWareUtils.isNotificationRestricted())
                || activityRef == null) {
            return;
        }
        ToastUtils.toastShow(activityRef.get(),"您的账号中有可领取的礼包");
    }
}
