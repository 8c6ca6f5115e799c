package com.unity3d.player;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.obmenia.sdk.utils.HardWareUtils;

import java.lang.reflect.Method;

/**
 * Which maker's system the phone runs, and the notch each maker reports through its own API
 * (the ones before Android 9 gave apps a display cutout).
 */
public class Rom {

    public static boolean isEmui() {
        return !TextUtils.isEmpty(HardWareUtils.getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isMiui() {
        return HardWareUtils.isMIUI();
    }

    public static boolean isOppo() {
        return !TextUtils.isEmpty(HardWareUtils.getSystemProperty("ro.build.version.opporom"));
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(HardWareUtils.getSystemProperty("ro.vivo.os.version"));
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isSamSung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** 华为: HwNotchSizeUtil.hasNotchInScreen() */
    public static boolean hasNotchAtHuawei(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(util);
        } catch (Exception e) {
            return false;
        }
    }

    /** 华为: HwNotchSizeUtil.getNotchSize() gives {width, height} in px */
    public static int getNotchSizeAtHuawei(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return ((int[]) util.getMethod("getNotchSize").invoke(util))[1];
        } catch (Exception e) {
            return getNotchSizeAtAndroid(context);
        }
    }

    /** OPPO: the system feature com.oppo.feature.screen.heteromorphism */
    public static boolean hasNotchAtOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /** VIVO: FtFeature.isFeatureSupport(0x20), 0x20 being the notch */
    public static boolean hasNotchAtVivo(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = feature.getMethod("isFeatureSupport", int.class);
            return (Boolean) isFeatureSupport.invoke(feature, 0x00000020);
        } catch (Exception e) {
            return false;
        }
    }

    /** VIVO: the notch is 27dp high */
    public static int getNotchSizeAtVivo(Context context) {
        return (int) (27 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 小米: the system property ro.miui.notch is 1 */
    public static boolean hasNotchAtMiui(Context context) {
        return "1".equals(HardWareUtils.getSystemProperty("ro.miui.notch"));
    }

    /** 小米: the system dimen notch_height */
    public static int getNotchSizeAtMiui(Context context) {
        int id = context.getResources().getIdentifier("notch_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : getNotchSizeAtAndroid(context);
    }

    /** 魅族: FlymeFeature.IS_FRINGE_DEVICE */
    public static boolean hasNotchAtFlyme() {
        try {
            Class<?> feature = Class.forName("flyme.config.FlymeFeature");
            return feature.getDeclaredField("IS_FRINGE_DEVICE").getBoolean(null);
        } catch (Exception e) {
            return false;
        }
    }

    /** 三星: the system string config_mainBuiltInDisplayCutout describes the cutout, empty without one */
    public static boolean hasNotchAtSamSung(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id > 0 && !TextUtils.isEmpty(res.getString(id));
    }

    /** The status bar's height, the band the notch sits in */
    public static int getNotchSizeAtAndroid(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
