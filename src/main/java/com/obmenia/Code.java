/*
 * Shared constants: int result codes that BeSdk passes to listeners, and string keys whose values
 * equal their constant names, grouped by the Chinese section comments.
 */
package com.obmenia;

public class Code {
    //返回码结果信息
    public static final int CODE_INIT_SUCCESS = 1;//初始化成功
    public static final int CODE_INIT_FAIL = 2;//初始化失败
    /**
     * The no-network code is zero, which is also the default of an unset int field.
     */
    public static final int CODE_NO_NETWORK = 0;//未联网
    /**
     * BeSdk reports login outcomes through onAuthResult with CODE_LOGIN_SUCCESS or
     * CODE_LOGIN_FAIL.
     */
    public static final int CODE_LOGIN_SUCCESS = 4;//登录成功
    public static final int CODE_LOGIN_FAIL = 5;//登录失败
    public static final int CODE_LOGIN_CANCEL = 6;//登录取消
    public static final int CODE_LOGOUT_SUCCESS = 8;//登出成功
    public static final int CODE_LOGOUT_FAIL = 9;//登出失败
    public static final int CODE_PAY_SUCCESS = 10;//支付成功
    public static final int CODE_PAY_FAIL = 11;//支付失败
    public static final int CODE_PAY_CANCEL = 33;//支付取消
    public static final int CODE_EXIT_SUCCESS = 34;//退出成功
    public static final int CODE_EXIT_CANCEL = 35;//退出取消
    public static final int CODE_PRIVILEGE = 36;
    public static final int CODE_LOGOUT_SUCCESS_FOR_SPECIL_CODE = 37;//特殊登出成功

    /**
     * Placed far above the other codes, so it cannot collide with them.
     */
    public static final int CODE_JSON_ANALYSIS_ERROR=10000;



    //  游戏申请信息
    public static final String BUER_WXAPPID = "BUER_WXAPPID";
    /**
     * Each key string matches its constant name exactly, so a lookup by the literal name and a
     * lookup by the constant give the same result.
     */
    public static final String BUER_GDT_APPID = "BUER_GDT_APPID";
    public static final String BUER_GDT_SECRETKEY = "BUER_GDT_SECRETKEY";
    public static final String BUER_GDT_USERACTIONID = "BUER_GDT_USERACTIONID";
    public static final String BUER_JRTT_APPIID = "BUER_JRTT_APPIID";

    //画面适配信息
    public static final String BUER_RATIO = "BUER_RATIO";
    /**
     * The panel width and height ratios are separate keys from the general BUER_RATIO.
     */
    public static final String BUER_PANEL_WIDTH_RATIO = "BUER_PANEL_WIDTH_RATIO";
    public static final String BUER_PANEL_HEIGHT_RATIO = "BUER_PANEL_HEIGHT_RATIO";

    //补充信息
    public static final String BUER_IS_BUER_EXITDIALOG = "BUER_IS_BUER_EXITDIALOG";//是否使用BUER自己的退出界面
    public static final String BUER_GAME_ID = "BUER_GAME_ID";
    public static final String BUER_CHANNELID = "BUER_CHANNELID";
    public static final String BUER_APP_KEY = "BUER_APP_KEY";
    public static final String BUER_PROTOCOL_GUIDELINE = "BUER_PROTOCOL_GUIDELINE";//用户协议
    public static final String BUER_IS_SPLASH_BG = "BUER_IS_SPLASH_BG";//启动页
    public static final String BUER_IS_YYB_GUIDE = "BUER_IS_YYB_GUIDE";//腾讯应用宝图标
    public static final String BUER_FLOATVIEWSTATE = "BUER_FLOATVIEWSTATE";//浮标状态
    public static final String BUER_QQAPPID = "BUER_QQAPPID";
    public static final String BUER_IS_ASSETS = "BUER_IS_ASSETS";
}
