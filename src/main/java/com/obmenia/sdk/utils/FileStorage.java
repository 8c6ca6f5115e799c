/*
 * Saves, reads and deletes one file described by a FileConfig, either as raw text bytes or as a
 * Java-serialized object, through one shared instance. Each operation first calls
 * resolveDirectory. That method picks the app-specific Download directory when scoped storage
 * applies, storage permission is missing or external storage isn't mounted; otherwise it uses the
 * config's directory or an internal Files/Download fallback. Exceptions are caught: saveFile then
 * returns false, readObject returns null, and readText returns null when the file is missing or
 * unreadable, so callers must check the result.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 存储方式
 *
 */
public class FileStorage {
    /**
     * Created eagerly; the class keeps no state of its own, so the instance only groups the
     * methods.
     */
    private static FileStorage instance = new FileStorage();

    public static FileStorage getInstance() {
        return instance;
    }

    public boolean saveFile(Context context, FileConfig config) {
        boolean result = false;
        try {
            String mFileName = config.getFileName();
            String path = resolveDirectory(context, config);
            if (!TextUtils.isEmpty(path)) {
                File mFolder = new File(path);
                File mFile = new File(path, mFileName);
                // The result of mkdirs is ignored; if the directory can't be made, opening the
                // stream fails and the catch turns that into a false result.
                mFolder.mkdirs();

                if (!mFile.exists()) {
                    mFile.createNewFile();
                }

                // An attached object takes precedence over content. Both branches open a
                // FileOutputStream that truncates the file, so each save replaces the previous
                // contents.
                if (config.getObject() != null) {
                    try (FileOutputStream outputStream = new FileOutputStream(mFile);
                         ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream)) {
                        objectOutputStream.writeObject(config.getObject());
                    }
                } else {
                    try (FileOutputStream fileOutStream = new FileOutputStream(mFile)) {
                        // getBytes() uses the platform default charset, and the FileReader in
                        // readText decodes with the same default.
                        fileOutStream.write(config.getContent().getBytes());
                    }
                }
                result = true;
            }
        } catch (Exception ex) {
                ex.printStackTrace();
        }
        return result;
    }

    public String readText(Context context, FileConfig config) {
        String path = resolveDirectory(context, config);
        String content = null;
        if (TextUtils.isEmpty(path)) {
            content = "";
        } else {
            File mFolder = new File(path);
            mFolder.mkdirs();
            File mFile = new File(path, config.getFileName());
            if (mFile.exists()) {
                try (BufferedReader bReader = new BufferedReader(new FileReader(mFile))) {
                    StringBuffer sb = new StringBuffer();
                    int c;
                    // Reads one character at a time, so line breaks stay exactly as written,
                    // unlike a readLine loop.
                    while ((c = bReader.read()) != -1) {
                        sb.append((char) c);
                    }
                    content = sb.toString();
                } catch (Exception ex) {
                }
            }
        }
        return content;
    }

    public Object readObject(Context context, FileConfig config) {
        Object object = null;
        String path = resolveDirectory(context, config);
        if (!TextUtils.isEmpty(path)) {
            File mFolder = new File(path);
            mFolder.mkdirs();
            File mFile = new File(path, config.getFileName());
            if (mFile.exists()) {
                try (FileInputStream inputStream = new FileInputStream(mFile);
                     ObjectInputStream objectInputStream = new ObjectInputStream(inputStream)) {
                    // A file written as text, or one whose stored class no longer matches, throws
                    // here and leaves the result null.
                    object = objectInputStream.readObject();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return object;
    }

    public void deleteFile(Context context, FileConfig config) {
        String path = resolveDirectory(context, config);
        if (!TextUtils.isEmpty(path)) {
            File mFolder = new File(path);
            File mFile = new File(path, config.getFileName());
            // A missing file is a no-op, and the boolean from delete is discarded, so callers
            // can't tell whether anything was removed.
            if (mFolder.exists() && mFile.exists()) {
                mFile.delete();
            }
        }
    }

    /***
     *  Android 10 及以上（目标版本也为 29 及以上）、缺少存储权限或外部存储未挂载时，使用应用专属目录（无外部目录时用内部 Files 下的 Download）；否则使用配置的目录或内部 Files 下的 Download，不放在其他应用可写的 SD 卡
     */
    private String resolveDirectory(Context context, FileConfig config) {
        String dirpath;
        // Example: on Android 10 or later with targetSdkVersion 29 or higher, the first clause is
        // true and the permission check is skipped. The configured dirPath is then ignored and the
        // file goes to the app's external Download directory.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) ||
                (PermissionUtils.lacksStoragePermissions(context)) ||
                (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
            //使用应用专属的外部 Download 目录
            File dirFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dirFile == null) { //外部存储不可用时没有外部专属目录
                dirFile = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
            }
            dirFile.mkdirs();
            dirpath = dirFile.getPath();
        } else { //使用配置的目录，否则使用内部 Files 下的 Download
            // An empty dirPath, as from the no-arg Builder, falls back to internal Files/Download.
            // This branch doesn't create the directory; the calling methods do that with mkdirs.
            if (!TextUtils.isEmpty(config.getDirPath())) {
                dirpath = config.getDirPath();
            } else {
                dirpath = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS).getPath();
            }
        }
        return dirpath;
    }
}
