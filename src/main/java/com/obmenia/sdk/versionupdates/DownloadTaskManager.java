/*
 * Downloads an update APK through the system DownloadManager, remembers a finished download in
 * preferences, and launches the package installer for it. startDownload derives the file name from
 * the URL and picks the target directory. It then takes one of four paths: install an already
 * finished file, hand the URL to a browser when the system download provider is disabled, refuse a
 * duplicate while the saved task is still active, or enqueue a new request and save its ID. A
 * completion broadcast then drives checkDownloadStatus, which marks success, installs the file and
 * unregisters the receiver. All methods share the singleton's context, fileName and downloadId, so
 * startDownload must run before installApk or getDownloadProgress.
 */
package com.obmenia.sdk.versionupdates;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.provider.FileProvider;
import com.obmenia.sdk.utils.PermissionUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.versionupdates.bean.DownloadProgress;
import de.greenrobot.event.EventBus;

import java.io.File;

public class DownloadTaskManager {

    /**
     * Preference key under which the last enqueued DownloadManager ID is saved.
     */
    public static final String EXTRA_TASK_ID = "downloadTaskId";
    public static final String EXTRA_TASK_TYPE = "downloadTaskType";
    public static final String DOWNLOAD_DIR = "/BeDownload/";

    public interface DownloadTaskCallback {
        void onFinished();
        void onAlreadyDownloading();
    }

    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile DownloadTaskManager instance;

    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }
        return instance;
    }

    private File directory;
    private String filePath;
    /**
     * The most recent caller's context, used for preferences, receivers, system services and
     * starting activities.
     */
    private Context context;
    public static int requestCode = 0xf56;
    /**
     * Starts from the ID saved in preferences (0 when none) and is replaced by each new enqueue,
     * so status queries and the success flag refer to the latest task.
     */
    private long downloadId;
    /**
     * The value "1" makes installApk return without installing.
     */
    private String updateType;

    private String fileName;

    private DownloadManager downloadManager;
    private DownloadTaskCallback callback;
    /**
     * Keeps the receiver registered at most once and unregistered at most once per registration.
     */
    private boolean receiverRegistered = false;

    /**
     * Fires for any ACTION_DOWNLOAD_COMPLETE broadcast. checkDownloadStatus queries only the saved
     * downloadId, not the ID carried in the intent.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadStatus();
        }
    };

    /**
     * Each call overwrites context, callback and updateType, so only the latest caller receives
     * callbacks. An empty path finishes at once.
     */
    public void startDownload(Context context, String downloadPath, String updateType, DownloadTaskCallback callback) {
        this.context = context;
        this.callback = callback;
        this.updateType = updateType;

        if (TextUtils.isEmpty(downloadPath)) {
            callback.onFinished();
            return;
        }
        try {
            // Keeps the text after the last slash: "a/b/game.apk" gives "game.apk", while a path
            // ending in "/" gives an empty name, which ends the call through onFinished.
            fileName = downloadPath.substring(downloadPath.lastIndexOf("/") + 1, downloadPath.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(fileName)) {
            callback.onFinished();
        } else {
            boolean useAppFilesDir = useAppFilesDir();
            if (useAppFilesDir) {
                directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            } else {
                directory = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR);
            }

            if (directory == null) {
                callback.onFinished();
            } else {
                directory.mkdirs();
                downloadId = (long) SPUtils.get(this.context, EXTRA_TASK_ID, new Long(0));
                filePath = directory.getPath() + fileName;
                // The success flag is keyed by file name plus task ID: "game.apk" with ID 42 gives
                // "game.apk42". checkDownloadStatus sets it only when that task succeeds.
                boolean downloadFlag = (boolean) SPUtils.get(this.context, fileName + downloadId, false);
                // A file with the same name is installed from here only if that flag is true;
                // otherwise the code goes on to the download checks.
                File[] files = directory.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        String name = files[i].getName();
                        if (fileName.equals(name) && downloadFlag) {
                            installApk();
                            callback.onFinished();
                            return;
                        }
                    }
                }

                try {
                    // Registered before the branch so the completion broadcast of an enqueued
                    // download is caught; the browser branch unregisters it again.
                    registerReceiver();

                    // 系统下载组件被停用时改用浏览器下载
                    int enabledSetting = this.context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                    // All three disabled states are treated alike.
                    if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        Uri content_url = Uri.parse(downloadPath);
                        intent.setData(content_url);
                        this.context.startActivity(intent);
                        // the browser's download never reaches the receiver
                        unregisterReceiver();
                    } else {
                        //下载任务正在进行时再次点击不会重新再下,当下载失败后重新下载时需重新建立一个下载任务
                        if (downloadManager == null) {
                            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        }

                        DownloadManager.Query query = new DownloadManager.Query();
                        // Checks the previously saved task, not the new URL, so any active task
                        // blocks a new one even for a different file.
                        query.setFilterById(downloadId);
                        Log.i("downloadTask:" + downloadId);
                        Cursor cursor = downloadManager.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // Pending, running or paused counts as active. Successful, failed, or
                            // no row for the ID falls through to a fresh enqueue.
                            if (DownloadManager.STATUS_PAUSED == status ||
                                    DownloadManager.STATUS_PENDING == status ||
                                    DownloadManager.STATUS_RUNNING == status) {
                                cursor.close();
                                callback.onAlreadyDownloading();
                                ToastUtils.toastShow(this.context, "后台正在下载中，无需重复下载");
                                return;
                            }
                        }
                        cursor.close();

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadPath));
                        request.setVisibleInDownloadsUi(true);
                        request.setMimeType("application/vnd.android.package-archive");
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        }
                        // Repeats the directory choice made above but joins it with the name
                        // through File, so the destination is that directory plus the file name.
                        File targetFile = useAppFilesDir() ? new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName) : new File(Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR), fileName);
                        request.setDestinationUri(Uri.fromFile(targetFile));
                        downloadId = downloadManager.enqueue(request);
                        // Saving the ID lets a later startDownload, even after a restart, find
                        // this task for the duplicate check and the success flag.
                        SPUtils.put(this.context, EXTRA_TASK_ID, downloadId);
                    }

                } catch (Exception e) {
                    Log.e(e.getMessage());
                    e.printStackTrace();
                }
            }
        }


    }

    private void registerReceiver() {
        if (context != null && !receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(completeReceiver, intentFilter);
        }
    }

    /**
     * Runs on every completion broadcast. Only success and failure act; the other statuses are
     * just logged.
     */
    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                    Log.i("STATUS_PENDING");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.i("STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_PAUSED:
                    Log.i("STATUS_PAUSED");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Sets the flag that lets startDownload install this file directly next time
                    // instead of downloading it again.
                    SPUtils.put(context, fileName + downloadId, true);
                    Log.i("STATUS_SUCCESSFUL");
                    // If a file named without the last four characters exists in the chosen
                    // directory, it is renamed to the full name in the public BeDownload
                    // directory.
                    if (fileName.contains(".apk")) {
                        String baseName = fileName.substring(0, fileName.length() - 4);
                        boolean useAppFilesDir = useAppFilesDir();
                        File file = useAppFilesDir ? new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), baseName) : new File(Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR), baseName);
                        if (file.exists()) {
                            file.renameTo(new File(Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR), fileName));
                        }
                    }
                    installApk();
                    unregisterReceiver();
                    if (callback != null) {
                        callback.onFinished();
                    }
                    break;
                // Failure leaves the receiver registered and the success flag unset, so the next
                // startDownload finds a failed task and enqueues a new one.
                case DownloadManager.STATUS_FAILED:
                    ToastUtils.toastShow(context, "下载失败");
                    if (callback != null) {
                        callback.onFinished();
                    }
                    break;
            }
        }
        if (cursor != null)
            cursor.close();
    }

    public void unregisterReceiver() {
        if (context != null && receiverRegistered) {
            context.unregisterReceiver(completeReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Builds a view intent for the file in the directory startDownload used and starts the
     * installer. Any exception is logged and swallowed.
     */
    public void installApk() {
        try {
            if (!TextUtils.isEmpty(updateType) && updateType.equals("1")) {
                return;
            }
            // filePath is only tested for emptiness; the file actually opened is rebuilt from the
            // directory choice and fileName.
            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.toastShow(context, "APP安装文件不存在或已损坏");
                return;
            }
            boolean useAppFilesDir = useAppFilesDir();
            File file = useAppFilesDir ? new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName) : new File(Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR), fileName);
            if (!file.exists()) {
                ToastUtils.toastShow(context, "APP安装文件不存在或已损坏");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
                context.getPackageManager().canRequestPackageInstalls();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.i("app package is: " + context.getPackageName());
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".buer.assistProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            // Tells DownLoadDialog the download is complete so it shows its install button.
            EventBus.getDefault().post(new DownloadProgress("", 100, DownloadManager.STATUS_SUCCESSFUL));
        } catch (Exception e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the cursor is null or has no row for downloadId, or when a column lookup
     * throws. The status is always reported as running, leaving completion to installApk's event.
     */
    public DownloadProgress getDownloadProgress() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadProgress download = null;
        try {
            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int downloadedBytesIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long loadedBytes = cursor.getLong(downloadedBytesIndex);
                // the total is 0 or -1 until the download provider knows the size
                int progress = total > 0 ? (int) (100 * (loadedBytes) / total) : 0;
                download = new DownloadProgress("", progress, DownloadManager.STATUS_RUNNING, loadedBytes, total);
                Log.i("getDownloadPercent: ======>" + progress);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("getDownloadPercentPojo:" + e.getMessage());
        }
        return download;
    }

    // 是否保存到应用专属的外部下载目录
    private boolean useAppFilesDir() {
        return useAppFilesDir(context);
    }

    /**
     * True on Android 10 or later for apps that target it, or whenever PermissionUtils reports
     * missing storage permissions. Otherwise files go to the public BeDownload directory.
     */
    static boolean useAppFilesDir(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) || PermissionUtils.lacksStoragePermissions(context);
    }
}
