package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;

import java.util.Map;

/**
 * Every hook has an empty body, so a subclass overrides only the reports it needs. Being abstract,
 * this class is never used directly.
 */
public abstract class LogReportAdapter extends LogReportBase {
    @Override
    public void onCreateReport(Context mOrientationActivity) {

    }

    @Override
    public void onRetainReport(Context con) {

    }

    @Override
    public void onPauseReport(Activity mainActivity) {

    }

    @Override
    public void onLogoutReport() {

    }

    @Override
    public void onEventReport(final Object object) {

    }

    @Override
    protected void onNewIntentReport(Intent intent) {

    }

    @Override
    protected void onStopReport(Activity mainActivity) {

    }

    @Override
    protected void onDestroyReport(Activity mainActivity) {

    }

    @Override
    protected void onRestartReport(Activity mainActivity) {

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

    @Override
    public void onActivityResultReport(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onExitResult() {

    }

    @Override
    public void submitExtendData(Activity activity, UserExtraData extraData) {

    }

    public void onPayEmulatedReport(PayParams mPayParams, String url, boolean isSuccess) {

    }

    @Override
    public void setDataObeject(Object object) {

    }

    @Override
    public void setData(Map<String, Object> map) {

    }

    /**
     * Both report calls ignore url and extension unless a subclass overrides them.
     */
    @Override
    public void onReportInterval(String url, Object... extension) {

    }

    @Override
    public void onReportRightNow(String url, Object... extension) {

    }

    @Override
    public void retSetUrl() {

    }
}
