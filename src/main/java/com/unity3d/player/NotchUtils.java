/*
 * Decides whether the display has a notch and how tall it is. It tries Rom predicate pairs in a
 * fixed order and falls back to the platform display-cutout check on Android 9 and above.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class NotchUtils {
    /**
     * 获取通知栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // The first pair whose two checks both pass picks the size source. The second branch and
        // the final fallback make the same getNotchSizeAtAndroid call.
        if (Rom.isEmui() && Rom.hasNotchAtHuawei(context)) {
            return Rom.getNotchSizeAtHuawei(context);
        } else if (Rom.isOppo() && Rom.hasNotchAtOppo(context)) {
            return Rom.getNotchSizeAtAndroid(context);
        } else if (Rom.isVivo() && Rom.hasNotchAtVivo(context)) {
            return Rom.getNotchSizeAtVivo(context);
        } else if (Rom.isMiui() && Rom.hasNotchAtMiui(context)) {
            return Rom.getNotchSizeAtMiui(context);
        }
        return Rom.getNotchSizeAtAndroid(context);
    }

    /**
     * 有刘海屏
     */
    public static boolean hasNotch(Context context) {
        // Has one more pair (isFlyme) than getStatusBarHeight, so such devices get the fallback
        // size there.
        if (Rom.isEmui() && Rom.hasNotchAtHuawei(context)) {
            return true;
        } else if (Rom.isOppo() && Rom.hasNotchAtOppo(context)) {
            return true;
        } else if (Rom.isVivo() && Rom.hasNotchAtVivo(context)) {
            return true;
        } else if (Rom.isMiui() && Rom.hasNotchAtMiui(context)) {
            return true;
        }else if (Rom.isFlyme() && Rom.hasNotchAtFlyme()) {
            return true;
        } else {
            // Casts the context to Activity, so callers must pass an Activity. A plain Context
            // throws ClassCastException here, outside the try.
            return hasNotchWithP((Activity) context);
        }
    }

    public static boolean hasNotchWithP(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getRootWindowInsets returns null before the view is attached. The resulting
                // exception is caught and reported as no notch.
                return activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasNotchWithSamSung(Context context) {
        if (Rom.isSamSung() && Rom.hasNotchAtSamSung(context)) {
            return true;
        } else {
            return false;
        }
    }
}
