/*
 * Detects bursts of rapid taps using two static fields that all callers share: the time of the
 * last check and how many checks in a row came within 500 ms of the one before. checkMultiClick
 * returns true once that run passes ten.
 */
package com.obmenia.sdk.utils;

import com.obmenia.sdk.log.Log;

/**
 * Description: Prevent fast clicking
 */
public class ClickGuard {

    private static long lastClickTime = 0;
    private static int totalClick = 0;


    /**
     * Millisecond is  time interval
     * @param time
     * @return
     */
    public static boolean isWithinInterval(long time) {
        long mCurrentTime = System.currentTimeMillis();
        // Every call overwrites lastClickTime, so each gap is measured from the previous call,
        // whether or not that call counted.
        boolean clickFlag = (mCurrentTime - lastClickTime) < time;
        lastClickTime = mCurrentTime;
        return clickFlag;
    }

    public static void reset() {
        totalClick = 0;
        lastClickTime = 0;
    }

    public static boolean checkMultiClick() {
        if (ClickGuard.isWithinInterval(500)) {
            totalClick++;
            Log.i("totalClick = " + totalClick);
        } else {
            totalClick = 0;
            Log.i( "totalClick = " + totalClick);
        }
        // Example: after a slow call resets the run to 0, each following call within 500 ms adds
        // one, so the twelfth call in a burst (count 11) is the first to return true.
        if (totalClick > 10) {
            Log.i("totalClick > 10");
            return true;
        }
        Log.i("totalClick <= 10");
        return false;

    }

    /**
     * 重置快速点击计数
     */
    public static void resetClickCount() {
        totalClick = 0;
    }
}
