/*
 * Sends crash reports to the crash URL from BaseService as a POST with content, error_time and
 * type parameters, either synchronously returning the reply body or asynchronously through a
 * Callback. At startup onAppInit reads the crash_log.ini that CrashHandler left and deletes it
 * only after a successful asynchronous post. CrashLogPaths picks the folder and file under the
 * same conditions as CrashHandler.saveCrashLog. Reading and deleting both do nothing while
 * external storage is not mounted.
 */
package com.obmenia.sdk.utils.crash;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.PermissionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class CrashReporter {
    /**
     * The instance is created eagerly, but the constructor is public, so other instances can also
     * exist.
     */
    private static CrashReporter instance = new CrashReporter();
    /**
     * This value is sent as the type parameter, and CrashHandler uses TYPE_CRASH.
     */
    public static final int TYPE_CRASH = 1;
    public static final int TYPE_EXCEPTION = 2;

    public CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    /**
     * A report that CrashHandler kept in crash_log.ini is sent again; the file is removed once the
     * backend has it, and stays for the next start when sending fails.
     */
    public void onAppInit(final Application application) {
        String report = readCrashLog(application);
        if (TextUtils.isEmpty(report)) {
            return;
        }
        postCrashLogAsync(TYPE_CRASH, report, new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData data) {
                deleteCrashLog(application);
            }

            @Override
            protected void onError(int errorCode, String error, String requestId) {
                Log.e("crash log kept: " + error);
            }
        });
    }

    public void onReady() {
    }

    public void onCrash(String report) {
    }

    /**
     * Blocks the calling thread until the reply arrives, which is why CrashHandler calls it on a
     * worker thread. error_time is the send time, not the crash time.
     */
    public static String postCrashLog(int type, String report) {
        return HttpUtils
            .getInstance()
            .post()
            .url(BaseService.getURL_CRASH())
                .addParams("content", report)
                .addParams("error_time", System.currentTimeMillis() + "")
                .addParams("type", String.valueOf(type))
            .build()
            .executeSync();
    }

    /**
     * Sends the same request as postCrashLog but hands the reply to callback instead of returning
     * it.
     */
    public static void postCrashLogAsync(int type, String report, Callback callback) {
        HttpUtils
            .getInstance()
            .post()
            .url(BaseService.getURL_CRASH())
                .addParams("content", report)
                .addParams("error_time", System.currentTimeMillis() + "")
                .addParams("type", String.valueOf(type))
            .build()
            .execute(callback);
    }

    /**
     * Returns null when storage is not mounted, when the directory or file is missing, or when
     * reading fails.
     */
    public static String readCrashLog(Context context) {
        String crashLog = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CrashLogPaths paths = (new CrashLogPaths(context)).resolvePaths();
            File logsDir = paths.getDir();
            File logFile = paths.getLogFile();
            // A missing directory is created and null is returned without looking for the file.
            if (!logsDir.exists()) {
                logsDir.mkdirs();
            } else if (logFile.exists()) {
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new FileReader(logFile));
                    StringBuilder sb = new StringBuilder();

                    String data;
                    while((data = reader.readLine()) != null) {
                        // readLine strips line ends and they are not added back, so a multi-line
                        // report comes back as a single line.
                        sb.append(data);
                    }

                    reader.close();
                    crashLog = sb.toString();
                } catch (Exception e) {
                    // On a read failure the reader is closed and crashLog stays null.
                    try {
                        if (reader != null) reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return crashLog;
    }

    public static void deleteCrashLog(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CrashLogPaths paths = (new CrashLogPaths(context)).resolvePaths();
            File logsDir = paths.getDir();
            File logFile = paths.getLogFile();
            if (logsDir.exists() && logFile.exists()) {
                logFile.delete();
            }
        }

    }

    /**
     * The paths are resolved again on each use, so a change in permission between a crash and the
     * next start can point here to a different place than the one written.
     */
    private static class CrashLogPaths {
        private File logDir;
        private File logFile;
        private Context context;

        CrashLogPaths(Context context) {
            this.context = context;
        }

        File getDir() {
            return this.logDir;
        }

        File getLogFile() {
            return this.logFile;
        }

        public CrashReporter.CrashLogPaths resolvePaths() {
            // This is the path under external storage: <storage>/<package>/crash_log.ini, used
            // only when all three conditions hold.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                    && this.context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q
                    && !PermissionUtils.lacksStoragePermissions(this.context)) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getPackageName();
                this.logDir = new File(path);
                this.logFile = new File(path + "/crash_log.ini");
            } else {
                // Otherwise the app's documents directory on external storage is used from KitKat,
                // and the internal files directory before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.logDir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                } else {
                    this.logDir = this.context.getFilesDir();
                }

                this.logFile = new File(this.logDir.getPath() + "/crash_log.ini");
            }

            // Returns this so the getters can be chained after resolvePaths.
            return this;
        }
    }
}
