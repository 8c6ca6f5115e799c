/*
 * Gathers small app and device lookups: manifest meta-data read through one helper that never
 * returns null, package version info, the device id, connectivity, and a click debouncer. The
 * package and meta-data lookups swallow their failures and return a default such as 0, "" or "0".
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.sdk.BuildConfig;

import java.util.UUID;

public class CommonUtils {
    /**
     * Shared by every caller of isFastDoubleClick, so clicks on different buttons count against
     * each other.
     */
    private static long lastClickTime;

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception ignored) {
        }
        // An empty Bundle stands in for missing meta-data or a failed lookup, so the getters below
        // need no null check on it.
        return new Bundle();
    }

    /**
     * A meta-data value of the game's manifest as a number; absent or not a number gives 0.
     */
    public static int getIntFromMateData(Context context, String key) {
        Object value = metaData(context).get(key);
        // Android stores numeric meta-data as Integer or Float, and a Float such as 2.9 is
        // truncated to 2. Text such as " 42" parses to 42, and "abc" gives 0.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A meta-data value as text (numbers included), or null when absent.
     */
    public static String getStringFromMateData(Context context, String key) {
        Object value = metaData(context).get(key);
        // An Integer value of 1001 comes back as "1001".
        return value == null ? null : value.toString();
    }

    public static boolean getBooleanFromMateData(Context context, String key) {
        Object value = metaData(context).get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Text counts as true only when it reads "true" in any letter case. Anything else, or an
        // absent value, is false.
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    public static String getAgentId(Context context) {
        String agentId = getStringFromMateData(context, "BUER_AGENT_ID");
        return TextUtils.isEmpty(agentId) ? "0" : agentId;
    }

    public static String getSiteId(Context context) {
        String siteId = getStringFromMateData(context, "BUER_SITE_ID");
        return TextUtils.isEmpty(siteId) ? "0" : siteId;
    }

    /**
     * The channel methods the game supports (comma-separated meta-data BUER_CONTROL_TYPE), never
     * null.
     */
    public static String getControlType(Context context) {
        String types = getStringFromMateData(context, "BUER_CONTROL_TYPE");
        return types == null ? "" : types;
    }

    /**
     * This device's id: ANDROID_ID, or a random id kept in the preferences where there is none.
     */
    public static String getDeviceParams(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(id)) {
            // The fallback id is created once and stored under DEVICE_UUID, so later calls return
            // the same value until the preferences are cleared.
            id = (String) SPUtils.get(context, "DEVICE_UUID", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SPUtils.put(context, "DEVICE_UUID", id);
            }
        }
        return id;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionInt(Context context) {
        PackageInfo info = packageInfo(context);
        // A failed lookup gives "0".
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public static String getSdkVersionInt() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public static String getAppName(Context context) {
        return AppUtils.getAppName(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws when the package is not found, so reaching the next line means
            // it was found.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when this click comes less than interval ms after the previous one.
     */
    public static boolean isFastDoubleClick(long interval) {
        long now = System.currentTimeMillis();
        // lastClickTime is updated even on a fast click, so a steady run of taps each spaced under
        // interval stays fast. The first call compares against 0 and returns false.
        boolean fast = now - lastClickTime < interval;
        lastClickTime = now;
        return fast;
    }

    public static boolean isNetWorkAvailable(Context context) {
        if (context == null) {
            // A null context falls back to the SDK's Application.
            context = BeSdk.getInstance().getApplication();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }
}
