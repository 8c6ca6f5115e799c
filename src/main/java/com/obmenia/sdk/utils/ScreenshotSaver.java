/*
 * Captures the current activity's screen as a PNG and stores it where the device allows. On
 * Android 10 or lower, when the app targets below Android 10 and
 * PermissionUtils.lacksStoragePermissions returns false, the capture is written to a file in a
 * folder named by CommonUtils.getAppName, and a media-scan broadcast follows it. In every other
 * case the bitmap is inserted into the MediaStore image collection instead. Checked exceptions
 * from file creation are rethrown unchecked through sneakyThrow.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.obmenia.SDKParams;
import com.obmenia.sdk.log.Log;

import java.io.File;
import java.io.OutputStream;

public class ScreenshotSaver {
    public static void saveScreenshot(Activity activity) {
        // The file path needs all three conditions; any one failing sends the capture through
        // MediaStore, which needs no direct file access.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                && activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q
                && !PermissionUtils.lacksStoragePermissions(activity)) {
            File file = ScreenshotSaver.getOrCreateFile(
                    activity,
                    CommonUtils.getAppName(activity),
                    SDKParams.getCurrentTime() + ".png"
            );
            Falcon.takeScreenshot(activity, file);
            // Without this broadcast the new file would not be indexed, so gallery apps would not
            // list it.
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    uri
            );
            activity.sendBroadcast(intent);
        } else {
            // Seconds since the epoch, so two captures within the same second get the same display
            // name.
            String fileName = System.currentTimeMillis() / 1000
                    + ".png";
            Bitmap bitmap = Falcon.takeScreenshotBitmap(activity);
            ScreenshotSaver.saveBitmapToGallery(activity, bitmap, fileName);
        }
    }

    public static File getOrCreateFile(
            Context context,
            String dirName,
            String fileName
    ) {
        try {
            // The directory is root/dirName/, where root comes from getSaveRootPath.
            String dirPath = ScreenshotSaver.getSaveRootPath(
                    context
            ) + "/" + dirName + "/";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dirPath, fileName);
            // An existing file with the same name is reused here rather than recreated.
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Throwable ex) {
            // sneakyThrow always throws, so nothing is returned; the throw keyword only gives this
            // path an ending that Java's return rules accept.
            throw sneakyThrow(ex);
        }
    }

    private static String getSaveRootPath(
            Context context
    ) {
        String rootPath;
        // When external storage is not mounted, the app's private cache directory is used instead,
        // so the file can still be created.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = context.getCacheDir();
            rootPath = cacheDir.getPath();
            Log.i("swl", "recAudioPath2 = " + rootPath);
        } else {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i("swl", "recAudioPath1 = " + rootPath);
        }
        return rootPath;
    }

    public static boolean saveBitmapToGallery(
            Context context,
            Bitmap bitmap,
            String title
    ) {
        OutputStream fos = null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // RELATIVE_PATH is a column only from Android 10, so below that it is not set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    "DCIM/" + CommonUtils.getAppName(context)
            );
        }
        try {
            Uri uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
            );
            fos = context
                .getContentResolver()
                .openOutputStream(uri);
            // The quality argument of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed compress or close, leads to false, after the
            // stream is closed if it was opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            return false;
        }
        return true;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable propagates unchanged,
        // whether it is checked or not.
        throw (T) thrown;
    }
}
