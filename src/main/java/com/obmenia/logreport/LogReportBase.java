/*
 * Declares, as abstract methods only, the hooks every log reporter must supply: activity and app
 * lifecycle callbacks, logout and exit, the game's role data, configuration data as an object or a
 * map, a URL reset, and two report entry points taking an action with optional extras. It holds no
 * state and no code, so when each hook fires is decided by callers and subclasses.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.UserExtraData;

import java.util.Map;

/**
 * The hooks of a log reporter: the game's lifecycle, its events, and the reports sent at once or
 * in turn.
 */
public abstract class LogReportBase {
    public abstract void onCreateReport(Context context);

    public abstract void onRetainReport(Context context);

    public abstract void onPauseReport(Activity activity);

    public abstract void onLogoutReport();

    public abstract void onEventReport(Object object);

    protected abstract void onNewIntentReport(Intent intent);

    protected abstract void onStopReport(Activity activity);

    protected abstract void onDestroyReport(Activity activity);

    protected abstract void onRestartReport(Activity activity);

    public abstract void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onConfigurationChangedReport(Configuration newConfig);

    public abstract void onSaveInstanceStateReport(Bundle outState);

    public abstract void onActivityResultReport(int requestCode, int resultCode, Intent data);

    public abstract void onExitResult();

    public abstract void submitExtendData(Activity activity, UserExtraData extraData);

    public abstract void setDataObeject(Object object);

    public abstract void setData(Map<String, Object> map);

    /**
     * Both report hooks take an action plus zero or more extras, so an implementation must cope
     * with an empty extension array.
     */
    public abstract void onReportInterval(String action, Object... extension);

    public abstract void onReportRightNow(String action, Object... extension);

    public abstract void resetUrl();
}
