/*
 * Application subclass that forwards its attach, create and configuration-change callbacks to the
 * BeSdk singleton, each after the superclass call.
 */
package com.obmenia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.obmenia.sdk.log.Log;

public class BeApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i("application attachBaseContext");
        // Runs before onCreate, so the developer config and Log are ready before
        // BeSdk.onAppCreate.
        BeSdk.getInstance().onAppAttachBaseContext(this,base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("application onAppCreate");
        BeSdk.getInstance().onAppCreate(this);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BeSdk.getInstance().onConfigurationChanged(newConfig);
    }
}
