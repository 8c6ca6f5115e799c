package com.obmenia.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class HardWareUtils {
    public static String getCpu() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * True on the systems (MIUI, EMUI, ColorOS, Funtouch) that hide an app's notifications until
     * the player allows them, whatever the channel's importance says.
     */
    public static boolean isNotificationRestricted() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return isMIUI() || maker.contains("huawei") || maker.contains("honor") || maker.contains("oppo")
                || maker.contains("vivo");
    }

    /** A system property ("" if absent or unreadable). */
    public static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return "";
        }
    }
}
