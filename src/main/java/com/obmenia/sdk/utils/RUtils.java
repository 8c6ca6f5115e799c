package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmenia.BeSdk;
import com.obmenia.sdk.model.LoginInfo;

import java.util.List;

/**
 * Looks resources up by name, since the SDK's resources are merged into the game's package, and
 * keeps the login preferences.
 */
public class RUtils {
    private static final String PREFERENCES_NAME = "buer_login";

    /**
     * The id of a resource of the given type ("layout", "id", "string", ...), or 0 if there is none.
     */
    public static int addRInfo(String type, String name) {
        return addRInfo(BeSdk.getInstance().getApplication(), type, name);
    }

    public static int addRInfo(Context context, String type, String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringKeyForValue(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void setSharePreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The accounts an older version kept under "buer_info", in the account file's own format.
     */
    public static List<LoginInfo> getLoginInfo(Context context, String oldValue) {
        return LoginInfoStore.parseLoginInfos(oldValue);
    }
}
