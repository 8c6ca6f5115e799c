/*
 * Reads device facts: the Android release, the mobile operator's name, and the build's brand and
 * model.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneInfo {
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The mobile operator's name, or "" without a SIM.
     */
    public static String getNetworkOperator(Context context) {
        // A missing telephony service reads as "", and so does any exception the system service
        // throws.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : tm.getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
