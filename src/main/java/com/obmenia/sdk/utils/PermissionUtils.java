/*
 * Checks this process's runtime permissions against the lists in Constants and builds a
 * Chinese-language prompt naming the ones missing. lacksPermissions and lacksStoragePermissions
 * stop at the first permission that isn't granted; FileStorage uses the storage check to choose
 * its directory. All the checks go through checkPermission.
 */
package com.obmenia.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

public class PermissionUtils {

    /**
     * 判断是否缺少必要权限
     *
     * @param activity
     * @return
     */
    public static boolean lacksPermissions(Activity activity) {
        boolean isLack = false;
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            // Example: with three entries where the second is denied, this returns true after two
            // checks; an empty list returns false.
            isLack = checkPermission(activity, Constants.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED;
            if (isLack) {
                return true;
            }
        }
        return false;
    }

    /***
     * 存储权限
     * @param context
     * @return
     */
    public static boolean lacksStoragePermissions(Context context) {
        boolean isLack = false;
        for (int i = 0; i < Constants.STORAGE_PERMISSIONS.length; i++) {
            isLack = checkPermission(context, Constants.STORAGE_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED;
            if (isLack) {
                return true;
            }
        }
        return false;
    }

    public static String buildMissingPermissionMessage(Activity activity) {
        String message = "当前游戏缺少以下必要权限:";
        // Unlike the lacks checks, this visits every permission so all the missing ones are
        // listed, each on its own line between the fixed opening and closing text.
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            boolean isLack = checkPermission(activity, Constants.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED;
            if (isLack) {
                message += "\n" + getPermissionDescription(Constants.PERMISSIONS[i]);
            }
        }
        message += "\n请您允许所需要的权限才能正常游戏，请点击【确定】按钮进行权限授权";
        return message;
    }

    /**
     * 获取权限的名称
     *
     * @param permission 权限字符串
     * @return
     */
    public static String getPermissionDescription(String permission) {
        String desc = "";
        // Permissions not listed here map to an empty description, so the prompt shows a blank
        // line for them.
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                desc = "读取储存卡权限";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                desc = "获取手机信息权限";
                break;
            case Manifest.permission.READ_SMS:
                desc = "读取手机短信权限";
                break;
            case Manifest.permission.SEND_SMS:
                desc = "发送手机短信权限";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                desc = "写入储存卡权限";
                break;
        }
        return desc;
    }

    /**
     * 检查当前进程是否拥有指定权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static int checkPermission(@NonNull Context context, @NonNull String permission) {
        // @NonNull is only an annotation, so this explicit check is what turns a null into an
        // IllegalArgumentException.
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        // Returns PERMISSION_GRANTED or PERMISSION_DENIED for this process's own pid and uid.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }


}
