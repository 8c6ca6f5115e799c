package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * Every backend reply: ret 1 is success, msg says why not, sessionId is the server session.
 */
public class BaseData implements Serializable {
    private int ret;
    private String msg;
    private String sessionId;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSessionId() {
        return sessionId;
    }
}
