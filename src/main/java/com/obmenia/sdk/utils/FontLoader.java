/*
 * Loads one typeface from the app's assets on first use and caches it in a static field for later
 * calls. A failed load is retried on later calls, up to three attempts in total; after that the
 * method returns null without trying again.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.obmenia.sdk.log.Log;

public  class FontLoader {
    private static Typeface typeface;
    // number of load attempts so far, at most 3
    private static int tryCount;

    public static Typeface loadTypeface(Context context) {
        if (typeface == null && tryCount < 3) {
            tryCount++;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bePmzd.TTF");
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }
        return typeface;
    }
}
