/*
 * Gives every report hook of LogReportBase an empty body, so a concrete reporter can extend this
 * class and override only the lifecycle, event, pay, data and URL hooks it cares about. Each hook
 * a subclass leaves alone takes its arguments and returns without side effects. Nothing here holds
 * state, so hooks may be called in any order, any number of times, with no setup first.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;

import java.util.Map;

public abstract class LogReportAdapter extends LogReportBase {
    @Override
    public void onCreateReport(Context context) {

    }

    @Override
    public void onRetainReport(Context context) {

    }

    @Override
    public void onPauseReport(Activity activity) {

    }

    @Override
    public void onLogoutReport() {

    }

    @Override
    public void onEventReport(final Object object) {

    }

    /**
     * This hook and the next three are protected, so only subclasses and this package can call
     * them; the other hooks are public.
     */
    @Override
    protected void onNewIntentReport(Intent intent) {

    }

    @Override
    protected void onStopReport(Activity activity) {

    }

    @Override
    protected void onDestroyReport(Activity activity) {

    }

    @Override
    protected void onRestartReport(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResultReport(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChangedReport(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceStateReport(Bundle outState) {

    }

    /**
     * As with the permission and configuration hooks above, the Android callback data passed in is
     * dropped here.
     */
    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onExitResult() {

    }

    @Override
    public void submitExtendData(Activity activity, UserExtraData extraData) {

    }

    public void onPayEmulatedReport(PayParams params, String channel, boolean isEmulated) {

    }

    @Override
    public void setDataObeject(Object object) {

    }

    @Override
    public void setData(Map<String, Object> map) {

    }

    /**
     * Both report calls ignore action and extension unless a subclass overrides them.
     */
    @Override
    public void onReportInterval(String action, Object... extension) {

    }

    @Override
    public void onReportRightNow(String action, Object... extension) {

    }

    /**
     * With no body, a reporter that keeps a URL must override this for a reset to change anything.
     */
    @Override
    public void resetUrl() {

    }
}
