package com.obmenia.sdk.net.status;

import android.content.pm.ActivityInfo;

import com.obmenia.sdk.model.LoginReturn;

/**
 * The SDK's process-wide state: the game's ids, the device ids, and the current session.
 */
public class BaseInfo {
    public static String gAppId;
    public static String gAppKey;
    public static String gChannelId;
    public static String gDes;
    public static String gMSId;
    public static String gOAId;
    /** The server session of the last successful reply, sent back as phpsessid. */
    public static String tempPhpsessid;
    public static String argeement_url;
    public static LoginReturn gSessionObj;
    /** The pay type chosen in the pay dialog: "WX" or "ZFB". */
    public static String PayType;
    public static int isHaveAccountUpgrade;
    public static boolean isShowFloatView = true;
    /** The orientation the SDK's activities ask for (BeApi.setScreenOrientation); unspecified until the game sets one. */
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
}
