package com.obmenia;

import android.content.Context;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AppStateChecker {

    /**
     * Reads a properties file from the game's assets; a missing file gives an empty map.
     */
    public static Map<String, String> loadProperties(Context context, String fileName) {
        Map<String, String> map = new HashMap<>();
        try {
            InputStream in = context.getAssets().open(fileName);
            Properties properties = new Properties();
            properties.load(in);
            in.close();
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key).trim());
            }
        } catch (Exception e) {
            Log.e("load " + fileName + " failed: " + e.getMessage());
        }
        return map;
    }

    /**
     * The app can talk to the channel only while the network is up.
     */
    public static boolean checkAppState(Context context) {
        if (!CommonUtils.isNetWorkAvailable(context)) {
            ToastUtils.toastShow(context, "网络不可用，请检查网络设置");
            return false;
        }
        return true;
    }
}
