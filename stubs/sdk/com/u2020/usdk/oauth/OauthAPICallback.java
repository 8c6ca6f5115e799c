/*
 * Stand-in for the WeChat/QQ sign-in library's callback (com.u2020.usdk.oauth, not served): how
 * OauthApi answers a sign-in.
 */
package com.u2020.usdk.oauth;

import com.u2020.usdk.oauth.pojo.OauthResp;

public interface OauthAPICallback {
    /** The player signed in. */
    void OnLoginNotify(OauthResp resp);

    /** The sign-in did not happen (refused, or it could not start). */
    void OnLoginFail(OauthResp resp);
}
