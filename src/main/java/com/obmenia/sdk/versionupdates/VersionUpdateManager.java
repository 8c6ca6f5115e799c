/*
 * Asks the server for a forced-update record and, depending on its update type, either shows an
 * update dialog at once or starts a download service. In the download case, the dialog appears
 * only when a file of the same name is already in the download folder. checkForcedUpdate must run
 * first, because it stores the Activity that the later steps use to start the service, find the
 * folder and reach the fragment manager. getInstance hands out one shared instance, so each check
 * replaces the Activity kept from the previous one.
 */
package com.obmenia.sdk.versionupdates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.service.DownLoadService;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.versionupdates.bean.VersionUpdateBean;

import java.io.File;

public class VersionUpdateManager {

    private Activity activity;

    //下载目录
    private File downloadDir;


    private static VersionUpdateManager instance;

    /**
     * Creates the instance lazily; the second null test inside the lock stops two threads that
     * both passed the first test from each creating one.
     */
    public static VersionUpdateManager getInstance() {
        if (instance == null) {
            synchronized (VersionUpdateManager.class) {
                if (instance == null) {
                    instance = new VersionUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查版本更新
     */
    public void checkForcedUpdate(Activity activity) {
        this.activity = activity;
        HttpUtils
                .getInstance()
                .postBASE_URL()
                .addDo("forcedUpdate")
                .build()
                .execute(new CallBackAdapter<VersionUpdateBean>(VersionUpdateBean.class) {
                    // Only a record with status 1 acts: type "2" or "3" shows the dialog, and "1"
                    // starts the download. Any other type, a missing info block, or an exception
                    // such as a null type is dropped after its stack trace is printed.
                    @Override
                    protected void onNext(VersionUpdateBean versionUpdateBean) {
                        try {
                            if (versionUpdateBean.getInfo() != null) {
                                if (versionUpdateBean.getInfo().getStatus() == 1) {
                                    if (versionUpdateBean.getInfo().getUpdateType().equals("2")
                                            || versionUpdateBean.getInfo().getUpdateType().equals("3")
                                    ) {
                                        showUpdateDialog(versionUpdateBean.getInfo());
                                    } else if (versionUpdateBean.getInfo().getUpdateType().equals("1")) {
                                        startDownload(versionUpdateBean.getInfo());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void startDownload(VersionUpdateBean.VersionInfo versionInfo) {
        Intent intent = new Intent(this.activity, DownLoadService.class);
        // The download path itself serves as the service's task id, with the update type passed
        // alongside.
        intent.putExtra(DownloadTaskManager.EXTRA_TASK_ID, versionInfo.getDownloadPath());
        intent.putExtra(DownloadTaskManager.EXTRA_TASK_TYPE, versionInfo.getUpdateType());
        activity.startService(intent);
        //下载目录中已有该文件时直接弹出更新框
        if (!TextUtils.isEmpty(versionInfo.getDownloadPath())) {
            String fileName = null;
            try {
                // Keeps the text after the last slash, so "a/b/app.apk" gives "app.apk"; with no
                // slash lastIndexOf is -1 and the whole path is kept.
                fileName = versionInfo.getDownloadPath().substring(versionInfo.getDownloadPath().lastIndexOf("/") + 1, versionInfo.getDownloadPath().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(fileName)) {
                // Uses the app's external Downloads folder when DownloadTaskManager allows it,
                // otherwise the public folder named DOWNLOAD_DIR; a null folder ends the method.
                downloadDir = DownloadTaskManager.useAppFilesDir(activity) ? activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : Environment.getExternalStoragePublicDirectory(DownloadTaskManager.DOWNLOAD_DIR);
                if (downloadDir == null) return;
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                File[] files = downloadDir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (fileName.equals(files[i].getName())) {
                            // Sets the state to "2" before the dialog reads it; only the first
                            // matching name counts.
                            versionInfo.setDownloadState("2");
                            showUpdateDialog(versionInfo);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void showUpdateDialog(VersionUpdateBean.VersionInfo versionInfo) {
        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString(VersionUpdateDialog.KEY_UPDATE_TIP, versionInfo.getUpdateTip());
        bundle.putString(VersionUpdateDialog.KEY_DOWNLOAD_PATH, versionInfo.getDownloadPath());
        bundle.putString(VersionUpdateDialog.KEY_UPDATE_TYPE, versionInfo.getUpdateType());
        // The download state is stored under KEY_DOWNLOAD_TYPE.
        bundle.putString(VersionUpdateDialog.KEY_DOWNLOAD_TYPE, versionInfo.getDownloadState());
        versionUpdateDialog.setArguments(bundle);
        versionUpdateDialog.show(activity.getFragmentManager(), "versionUpdateDialog");
    }
}
