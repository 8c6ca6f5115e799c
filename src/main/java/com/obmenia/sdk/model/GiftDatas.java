package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * One gift: had 1 means this user claimed it, total 0 that none is left, reachable 1 that it can
 * be claimed now.
 */
public class GiftDatas implements Serializable {
    private String hd;
    private String name;
    private String content;
    private String usage;
    private String e_date;
    private String code;
    private int had;
    private int total;
    private int num;
    private int reachable;

    public String getHd() {
        return hd;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getUsage() {
        return usage;
    }

    public String getE_date() {
        return e_date;
    }

    public String getCode() {
        return code;
    }

    public int getHad() {
        return had;
    }

    public int getTotal() {
        return total;
    }

    public int getNum() {
        return num;
    }

    public int reachable() {
        return reachable;
    }
}
