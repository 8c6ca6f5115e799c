package com.obmenia.sdk.utils;

import android.Manifest;
import android.os.Environment;

public class Constants {
    /** The shared account file outside the app, no longer used: LoginInfoStore keeps accounts in the app's own files. */
    public static final String ACCOUNT_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/buer/logininfo";
    public static final String ACCOUNT_FILE_PATH = ACCOUNT_DIR_PATH + "/logininfo.ini";

    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Set after an account upgrade, so the next login dialog opens on account login. */
    public static boolean BUER_ISUPDATA_ACCOUNT = false;
    public static boolean ISPAYCALLBACK = false;
    /** Set by the web pay page, so the pay dialog queries the order when it is back. */
    public static boolean ISWEBPAY = false;
    public static boolean TWPAYDIALOGSHOWING = false;
}
