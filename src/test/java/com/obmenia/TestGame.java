package com.obmenia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.obmenia.backend.Backend;
import com.obmenia.sdk.net.service.BaseService;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' game: its Application starts the SDK as a game's would, with the game's meta-data,
 * and points the SDK at the backend stand-in, which it starts on a free port.
 */
public class TestGame extends BeApplication {
    public static final int GAME_ID = 1001;
    public static final String APP_KEY = "test-app-key";
    /** Meta-data for the next start; a test may change it before starting the SDK again. */
    public static Bundle metaData = defaultMetaData();

    public static Bundle defaultMetaData() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUER_GAME_ID", GAME_ID);
        bundle.putString("BUER_APP_KEY", APP_KEY);
        bundle.putInt("BUER_CHANNELID", 0);
        return bundle;
    }

    public static Backend backend() {
        return Backend.shared();
    }

    @Override
    public void attachBaseContext(Context base) {
        SdkState.reset();
        backend().reset();
        setMetaData(base, metaData);
        metaData = defaultMetaData();
        super.attachBaseContext(base);
        BeSdk.getInstance().getSDKParams().put(BaseService.KEY_SERVER_DOMAIN, backend().url());
        SdkState.pointAt(backend().url());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkState.renewOauthLogin();
    }

    public static void setMetaData(Context context, Bundle bundle) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = pm.getInternalMutablePackageInfo(context.getPackageName());
        info.applicationInfo.metaData = new Bundle(bundle);
    }
}
