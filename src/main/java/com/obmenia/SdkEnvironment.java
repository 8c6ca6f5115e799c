/*
 * Gives the SDK one shared place to read the app's manifest metadata, load the developer
 * properties file, and create the user or pay adapter by reflection from its class name.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obmenia.sdk.log.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class SdkEnvironment {

    private static SdkEnvironment instance;

    private SdkEnvironment() {
    }

    /**
     * Created on the first call and reused on every later call.
     */
    public static SdkEnvironment getInstance() {
        if (instance == null) {
            instance = new SdkEnvironment();
        }
        return instance;
    }

    private Map<Integer, String> classNames = new HashMap<Integer, String>();

    /**
     * Never returns null: a package that can't be found, or absent metadata, gives a new empty
     * Bundle.
     */
    public Bundle getMetaData(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new Bundle();
    }

    /**
     * Reads be_developer_config.properties through AppStateChecker and wraps the resulting
     * key-value map in SDKParams.
     */
    public SDKParams getDeveloperConfig(Context context) {
        Map<String, String> configMap = AppStateChecker.loadProperties(context, "be_developer_config.properties");
        return new SDKParams(configMap);
    }

    // adapterType: 1 为用户适配器, 2 为支付适配器
    public Object createAdapter(int adapterType, Activity activity) {

        Class<?> clazz;
        Object result = null;
        try {
            // The user type loads UserAdapter and the pay type loads PayAdapter; any other type
            // leaves no class, so the constructor lookup below fails, the failure is logged, and
            // null is returned.
            if (adapterType == UserInterface.PLUGIN_TYPE) {
                clazz = Class.forName("com.obmenia.third.UserAdapter");
            } else {
                clazz = adapterType == PayInterface.PLUGIN_TYPE ? Class.forName("com.obmenia.third.PayAdapter") : null;
            }

        } catch (ClassNotFoundException e) {
            Log.e(e.getMessage());
            return result;
        }
        try {
            // The adapter class must declare a constructor taking one Activity; a missing class or
            // a failed construction yields null.
            Constructor<?> constructor = clazz.getDeclaredConstructor(Activity.class);
            result = constructor.newInstance(activity);
        } catch (Exception e) {
            Log.e(e.getMessage());
        }

        return result;
    }
}
