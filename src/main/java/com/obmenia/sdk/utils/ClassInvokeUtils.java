package com.obmenia.sdk.utils;

import android.app.Activity;

import com.obmenia.sdk.log.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls that go through reflection because the class may be absent.
 */
public class ClassInvokeUtils {

    /**
     * Stops Android P's "detected problems with API compatibility" dialog, which the SDK's
     * reflection would otherwise bring up in debug builds.
     */
    public static void closeAndroidPDialog() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method current = activityThread.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object thread = current.invoke(null);
            Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(thread, true);
        } catch (Throwable e) {
            Log.i("closeAndroidPDialog: " + e.getMessage());
        }
    }

    /**
     * Resumes a Cocos2d-x game's renderer when the game is one; otherwise nothing happens.
     */
    public static void resumeCocos2dx(Activity activity) {
        try {
            Class<?> helper = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
            helper.getMethod("onResume").invoke(null);
        } catch (ClassNotFoundException e) {
            // not a Cocos2d-x game
        } catch (Throwable e) {
            Log.e("resumeCocos2dx: " + e.getMessage());
        }
    }
}
