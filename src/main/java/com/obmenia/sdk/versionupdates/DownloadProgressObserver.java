/*
 * Turns content-change notifications into a steady once-per-second stream of MSG_UPDATE messages
 * on the given handler, leaving the receiver to query progress itself. The first change starts a
 * single fixed-rate poller on a private scheduler thread. stop shuts that scheduler down for good
 * and detaches the handler, so start does nothing after stop.
 */
package com.obmenia.sdk.versionupdates;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DownloadProgressObserver extends ContentObserver {

    private Handler handler;

    private boolean stopped = false;

    private ScheduledExecutorService scheduler;

    private ScheduledFuture<?> poller;

    public static final int MSG_UPDATE = 1;

    private Runnable pollTask = new Runnable() {
        public void run() {
            sendProgress();
        }
    };

    public DownloadProgressObserver(Handler handler) {
        super(handler);
        this.handler = handler;
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void onChange(boolean selfChange) {
        start();
    }

    public void start() {
        stopped = false;
        // one poller, however many changes the download reports
        if (poller == null && !scheduler.isShutdown()) {
            // The first tick fires immediately, then one follows every second.
            poller = scheduler.scheduleAtFixedRate(pollTask, 0, 1, TimeUnit.SECONDS);
        }
    }

    private void sendProgress() {
        // After stop, both the flag and the cleared handler make any tick that still runs post
        // nothing.
        if (handler != null && !stopped) {
            Message msg = handler.obtainMessage(MSG_UPDATE, "");
            handler.sendMessage(msg);
        }
    }

    public void stop() {
        stopped = true;
        scheduler.shutdownNow();
        if (handler != null) {
            // Drops updates already queued, so none reach the handler after stop.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
