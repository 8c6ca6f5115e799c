/*
 * Carries a WeChat login result, built by either of two constructors, and renders it as a JSON
 * string.
 */
package com.obmenia;

public class WxLoginResult {
    private String openId;
    private String accessToken;
    private String refreshToken;
    private String wxRespCode;
    /**
     * Stored as given; no range is checked.
     */
    private int loginType;

    /**
     * 微信登录（不含应答码和刷新令牌）
     *
     * @param openId       用户openID
     * @param accessToken  用户授权令牌
     * @param loginType    登录类型
     */
    public WxLoginResult(String openId, String accessToken, int loginType) {
        // With this constructor, wxRespCode and refreshToken stay null.
        this.openId = openId;
        this.accessToken = accessToken;
        this.loginType = loginType;
    }

    /**
     * 带应答码和刷新令牌的微信登录
     *
     * @param openId       用户openID
     * @param wxRespCode   微信返回的应答码
     * @param accessToken  用户授权令牌
     * @param refreshToken 用于刷新AccessToken的刷新令牌
     * @param loginType    登录类型
     */
    public WxLoginResult(String openId, String wxRespCode, String accessToken, String refreshToken, int loginType) {
        this.openId = openId;
        this.wxRespCode = wxRespCode;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.loginType = loginType;
    }

    public String getOpenId() {
        return openId;
    }
    public String getAccessToken() {
        return accessToken;
    }
    public String getRefreshToken() {
        return refreshToken;
    }
    public String getWxRespCode() {
        return wxRespCode;
    }
    public int getLoginType() {
        return loginType;
    }

    /**
     * Values are inserted as-is with no escaping. A null field is written as the quoted text null,
     * and loginType is also quoted as a string, so loginType 2 gives "loginType":"2".
     */
    public String toJsonString() {
        return "{ \"accessToken\":\"" + accessToken + "\", "
        + "\"refreshToken\":\"" + refreshToken + "\", "
        + "\"wxRespCode\":\"" + wxRespCode + "\", "
        + "\"openId\":\"" + openId + "\", "
        + "\"loginType\":\"" + loginType + "\"}";
    }
}
