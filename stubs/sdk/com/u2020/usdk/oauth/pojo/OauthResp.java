/*
 * Stand-in for the WeChat/QQ sign-in library's answer (com.u2020.usdk.oauth, not served): who
 * signed in, through which of the two, and the code and tokens of that sign-in.
 */
package com.u2020.usdk.oauth.pojo;

public class OauthResp {
    private final String openId;
    private final String wxRespCode;
    private final String accessToken;
    private final String refreshToken;
    private final int loginType;

    public OauthResp(String openId, String wxRespCode, String accessToken, String refreshToken, int loginType) {
        this.openId = openId;
        this.wxRespCode = wxRespCode;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.loginType = loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getWxRespCode() {
        return wxRespCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** 0x0101 WeChat, 0x0102 QQ. */
    public int getLoginType() {
        return loginType;
    }
}
