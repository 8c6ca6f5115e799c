/*
 * Part of the backend stand-in (see Backend): the quick registration of the WeChat/QQ login
 * variant (do=fastreg). Its registration, logins and WeChat/QQ sign-ins (reg, login, the phone
 * codes, extLogin) are answered by LoginApi and ChannelApi.
 */
package com.obmenia.backend;

public class TencentApi {
    private final Backend backend;

    TencentApi(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.on("fastreg", this::fastReg);
    }

    void reset() {
    }

    /** An account name nobody has yet and a password for it, for the game the appid names. */
    private Object fastReg(Backend.Request r) {
        if (r.get("appid") == null) {
            return Backend.fail("appid missing");
        }
        return backend.login.proposeAccount(r);
    }
}
