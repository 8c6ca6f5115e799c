package com.obmenia.sdk.model;

/**
 * The extLogin reply: the user the backend made or found for a third-party sign-in.
 */
public class ExtLoginResult extends BaseData {
    private SDKUser info;

    public SDKUser getInfo() {
        return info;
    }
}
