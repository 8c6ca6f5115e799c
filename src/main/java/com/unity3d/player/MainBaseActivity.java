/*
 * Activity subclass exposing public helpers: clipboard read and write, the app label, notch
 * detection and height through NotchUtils, and launching an APK installer. Clipboard work is
 * posted to the UI thread with runOnUiThread. The read waits on a latch so the caller gets the
 * text back synchronously. Both clipboard methods share the cutText field.
 */
package com.unity3d.player;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.obmenia.sdk.provider.FileProvider;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MainBaseActivity extends UnityPlayerActivity {

    /**
     * Results are cached by getNotchHeight and hasNotch. notchHeight starts at 0 and keeps its
     * last value when no notch is found.
     */
    private boolean hasNotch = false;
    private int notchHeight = 0;
    private String cutText = "";

    public String GetCutPanel()
    {
        // The latch makes the caller wait for the UI-thread read. After 2 seconds the wait times
        // out and the method returns whatever cutText holds at that moment.
        final CountDownLatch read = new CountDownLatch(1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               //读取剪贴板内容
                    ClipboardManager cm=(ClipboardManager)  getSystemService(Context.CLIPBOARD_SERVICE);
                    if(cm.hasPrimaryClip())
                    {
                        // coerceToText turns non-text clips such as URIs or intents into text, so
                        // the first item always yields a string.
                        cutText=cm.getPrimaryClip().getItemAt(0).coerceToText(MainBaseActivity.this).toString();
                    }
                    else
                    {
                        cutText="";
                    }
                    read.countDown();
            }
        });
        try {
            read.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return cutText;
    }

    public void ToCutPanel(String data)
    {
        // Assigned on the calling thread before posting, and the posted runnable reads this field.
        // A second call before that runnable executes replaces the value it copies.
        cutText = data;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets a null label; only the plain text is set.
                ClipData clipData=ClipData.newPlainText(null, cutText);
                cmb.setPrimaryClip(clipData);
            }
        });
    }

    public String getAppName()
    {
        String name = "";
        /*得到PackageManager对象*/
        PackageManager pm = this.getPackageManager();
        try {
            /*得到ApplicationInfo对象*/
            ApplicationInfo ai = pm.getApplicationInfo(this.getApplicationInfo().packageName, 0);
            /*通过getApplicationLabel() 得到该应用程序的名字*/
            if (null != ai)
            {
                name = (String) pm.getApplicationLabel(ai);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns "" when the package lookup throws NameNotFoundException.
        return name;
    }

    public int getNotchHeight()
    {
		// Tries NotchUtils.hasNotch first and falls back to hasNotchWithSamSung only when that
		// returns false.
		hasNotch = NotchUtils.hasNotch(this);
        if(!hasNotch){
            hasNotch = NotchUtils.hasNotchWithSamSung(this);
        }
		// notchHeight is assigned only when a notch is found. Without one, the method returns the
		// value stored by an earlier call, or 0 if none.
		if(hasNotch)
			notchHeight = NotchUtils.getStatusBarHeight(this);
		return notchHeight;
    }

    public boolean hasNotch()
    {
        hasNotch = NotchUtils.hasNotch(this);
        if(!hasNotch){
            hasNotch = NotchUtils.hasNotchWithSamSung(this);
        }
        return hasNotch;
    }
    
    /**
     * On API 24 and above, the file is shared as a content URI from FileProvider with authority
     * "<package>.fileProvider" plus a read-grant flag. Older versions use a file URI directly.
     */
    public void installApk(String filePath){
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            Log.v("android", filePath);
            File apkFile = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = getApplicationContext().getPackageName() + ".fileProvider";
                Log.v("android", authority);
                uri = FileProvider.getUriForFile(MainActivity.currentActivity, authority, apkFile);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
                Log.v("android", apkFile.getAbsolutePath());
            }
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // Every activity that can handle the install intent is granted read and write access
            // to the URI before the installer is launched.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(install, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
