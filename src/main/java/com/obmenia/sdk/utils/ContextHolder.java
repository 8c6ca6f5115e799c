package com.obmenia.sdk.utils;

import android.content.Context;

/**
 * Keeps the application context for code that has none at hand.
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
