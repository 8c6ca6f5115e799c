/*
 * Runs a download for each start command and relays its progress until it completes.
 * onStartCommand registers a DownloadProgressObserver on the system downloads URI, then asks
 * DownloadTaskManager to start the task named by the intent extras. The observer is given the
 * main-thread handler, which fetches the manager's current progress and posts it on the default
 * EventBus. Progress 100, or the manager's onFinished callback, stops the observer, unregisters it
 * and stops the service. The observer field is the shared state: each start command with an intent
 * replaces it, and onDestroy releases it along with the manager's receiver.
 */
package com.obmenia.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.obmenia.sdk.versionupdates.DownloadProgressObserver;
import com.obmenia.sdk.versionupdates.DownloadTaskManager;
import com.obmenia.sdk.versionupdates.bean.DownloadProgress;
import de.greenrobot.event.EventBus;

public class DownLoadService extends Service {

    private String downloadTaskId;
    private String downloadTaskType;
    private DownloadProgressObserver downloadObserver;

    /**
     * Runs on the main thread. Each MSG_UPDATE message posts the latest progress, and progress
     * 100 ends the service.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DownloadProgressObserver.MSG_UPDATE) {
                DownloadProgress progress = DownloadTaskManager.getInstance().getDownloadProgress();
                if (progress != null) {
                    EventBus.getDefault().post(progress);
                    if (progress.getProgress() == 100) {
                        finishDownload();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent no observer is registered and no download is started.
        if (intent != null) {
            registerObserver();
            downloadTaskId = intent.getStringExtra(DownloadTaskManager.EXTRA_TASK_ID);
            downloadTaskType = intent.getStringExtra(DownloadTaskManager.EXTRA_TASK_TYPE);
            DownloadTaskManager.getInstance().startDownload(this,
                    downloadTaskId,
                    downloadTaskType,
                    new DownloadTaskManager.DownloadTaskCallback() {
                        @Override
                        public void onFinished() {
                            finishDownload();
                        }

                        @Override
                        public void onAlreadyDownloading() {
                            if (downloadObserver != null) {
                                downloadObserver.start();
                            }
                        }
                    });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reached from onFinished and from progress 100, possibly both; a second call leaves the
     * observer alone because unregisterObserver has already nulled the field.
     */
    private void finishDownload() {
        if (downloadObserver != null) {
            downloadObserver.stop();
        }
        unregisterObserver();
        stopSelf();
    }

    /**
     * Nulling the field makes repeated calls, such as finishDownload followed by onDestroy, skip
     * the unregister.
     */
    private void unregisterObserver() {
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
            downloadObserver = null;
        }
    }

    private void registerObserver() {
        // A later start command replaces the observer of the one before.
        if (downloadObserver != null) {
            downloadObserver.stop();
        }
        unregisterObserver();
        downloadObserver = new DownloadProgressObserver(handler);
        if (downloadObserver != null) {
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, downloadObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterObserver();
        DownloadTaskManager.getInstance().unregisterReceiver();
    }

}
