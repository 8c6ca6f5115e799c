/*
 * Reports uncaught exceptions once init has installed the singleton as the default handler. Each
 * crash stores its time in preferences, gathers the app version and the Build fields into a shared
 * static map, and builds a text report with the stack trace. The report is posted on a separate
 * thread while the crashing thread polls for the result. A failed, late or non-success reply
 * writes the report to crash_log.ini instead, choosing the folder by Android version and storage
 * permission. CrashReporter.onAppInit reads that file back at the next start.
 */
package com.obmenia.sdk.utils.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obmenia.sdk.utils.PermissionUtils;
import com.obmenia.sdk.utils.SPUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    /**
     * Created eagerly, so getInstance returns the same object on every call; handleException reads
     * context, which only init sets.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    /**
     * Static and shared across calls: collectDeviceInfo adds to it and never clears it, so keys
     * from earlier calls remain.
     */
    private static Map<String, String> deviceInfo = new HashMap();
    /**
     * The pattern gives year down to second, separated by hyphens, and is used for the report's
     * time stamp.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * This is the handler that was installed before init; when it is null, uncaughtException only
     * reports the crash.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The previous handler must be read before installing this one. Reading it afterwards
        // would return this instance, so a second init keeps the one read the first time.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The crash is reported first, then passed on to the previous handler, which ends the
        // process.
        handleException(ex);
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        }

    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        } else {
            long time = System.currentTimeMillis();
            // The crash time in milliseconds is stored as a string under ERRORLOGTIME.
            SPUtils.put(this.context, "ERRORLOGTIME", time + "");
            collectDeviceInfo(this.context);
            boolean handle = false;
            // The report is final so that the anonymous Callable can capture it.
            final String report = buildErrorReport(deviceInfo, ex);
            // postCrashLog is synchronous, so it runs in a FutureTask on its own thread; that lets
            // this thread bound its wait.
            FutureTask uploadTask = new FutureTask(new Callable() {
                public Object call() {
                    return this.postLog();
                }

                public String postLog() {
                    return CrashReporter.postCrashLog(CrashReporter.TYPE_CRASH, report);
                }
            });
            Thread uploadThread = new Thread(uploadTask);
            uploadThread.start();
            long timeOffset = 0L;

            // Wait up to about three seconds for the upload; keep the report locally if it failed
            try {
                do {
                    // The loop polls every 500 ms. timeOffset first exceeds 3000 at 3500, after
                    // seven sleeps, and get may then wait three more seconds, so the wait can
                    // reach about 6.5 seconds.
                    if (uploadTask.isDone() || timeOffset > 3000L) {
                        String ret = (String)uploadTask.get(3L, TimeUnit.SECONDS);
                        // A null or empty response, or a reply other than ret 1 (an I/O failure
                        // comes back as {"ret":0,...}), counts as a failed upload. A timeout or other
                        // exception from get also ends in the local save, through the catch.
                        if (TextUtils.isEmpty(ret) || new JSONObject(ret).optInt("ret") != 1) {
                            // A fresh report is built, so its time stamp is the moment of saving.
                            this.saveCrashLog(buildErrorReport(deviceInfo, ex));
                        }
                        break;
                    }

                    Thread.sleep(500L);
                    timeOffset += 500L;
                } while(true);
            } catch (Exception e) {
                this.saveCrashLog(buildErrorReport(deviceInfo, ex));
            }

            // This is true for every non-null throwable, whether or not the upload succeeded.
            handle = true;
            return handle;
        }
    }

    /**
     * The device entries follow the header as key=value lines in HashMap iteration order, and the
     * stack trace text comes after them.
     */
    public static String buildErrorReport(Map<String, String> deviceInfo, Throwable ex) {
        StringBuffer sb = new StringBuffer();
        String time = dateFormat.format(new Date());
        // The header is ErrorTime(1.0.6)-(time): with no line break, so the first entry continues
        // the same line.
        sb.append("ErrorTime(1.0.6)-(").append(time).append("):");

        for(Map.Entry<String, String> entry: deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        if (ex != null) {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);

            // Each cause's own trace is appended after the main trace, which already lists the
            // cause chain itself.
            for(Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(printWriter);
            }

            // Closing flushes the PrintWriter into the StringWriter before its text is read.
            printWriter.close();
            sb.append(writer.toString());
        }

        return sb.toString();
    }

    /**
     * Fills the shared static map and returns that same map object on every call.
     */
    public static Map<String, String> collectDeviceInfo(Context ctx) {
        try {
            // If the package is not found, the version keys are skipped and only the Build fields
            // are added.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Each declared field of Build is read reflectively; a field whose value is null throws on
        // toString, and the empty catch skips it.
        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
            }
        }

        return deviceInfo;
    }

    /**
     * Nothing is written while external storage is not mounted, even for the app-directory branch.
     */
    public void saveCrashLog(String errorReport) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // These are the same three conditions that CrashReporter.CrashLogPaths checks, so the
            // writer and the reader pick the same location.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                    && this.context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q
                    && !PermissionUtils.lacksStoragePermissions(this.context)) {
                this.saveToExternalStorage(errorReport, "crash_log.ini");
            } else {
                this.saveToAppDir(errorReport, "crash_log.ini");
            }
        }
    }

    private void saveToAppDir(String errorReport, String fileName) {
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = this.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            file = this.context.getFilesDir();
        }

        File logFile = new File(file.getPath() + "/" + fileName);
        this.writeToFile(errorReport, file, logFile);
    }

    private void saveToExternalStorage(String errorReport, String fileName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getPackageName();
        File dir = new File(path);
        File logFile = new File(path + "/" + fileName);
        this.writeToFile(errorReport, dir, logFile);
    }

    /**
     * createNewFile does nothing for an existing file, and the stream then truncates it, so each
     * save replaces the previous report.
     */
    private void writeToFile(String errorReport, File dir, File logFile) {
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            logFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(logFile);
            try {
                fos.write(errorReport.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
