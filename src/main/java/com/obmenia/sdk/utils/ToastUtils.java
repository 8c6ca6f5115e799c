/*
 * Shows short or long toasts from any thread, posting to the main looper when called elsewhere. It
 * always uses an application context, so a toast never holds an activity.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obmenia.BeSdk;

/**
 * Toasts from any thread; a null context falls back to the application.
 */
public class ToastUtils {
    public static void toastShow(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void toastLongShow(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String msg, final int duration) {
        // With neither a context nor a BeSdk application, nothing is shown.
        final Context ctx = context != null ? context.getApplicationContext() : BeSdk.getInstance().getApplication();
        if (ctx == null) {
            return;
        }
        // On the main thread the toast shows at once; elsewhere a new main-looper Handler posts
        // it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, duration).show();
                }
            });
        }
    }
}
