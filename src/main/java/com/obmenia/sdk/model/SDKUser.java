/*
 * Holds the logged-in player that is handed to the game: ids, name, the fcm and bindPhone flags,
 * and the session token, all filled through setters.
 */
package com.obmenia.sdk.model;

/**
 * The logged-in player as the game sees it.
 */
public class SDKUser {
    private String userID;
    private String username;
    private int fcm;
    private int bindPhone;
    /**
     * Set through setToken and read back through getSessionId.
     */
    private String token;
    private String extension;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getFcm() {
        return fcm;
    }

    public void setFcm(int fcm) {
        this.fcm = fcm;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The session the login reply gave, kept as the token.
     */
    public String getSessionId() {
        return token;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Leaves token and extension out of the text, so logging a user does not print the session.
     */
    @Override
    public String toString() {
        return "SDKUser{userID=" + userID + ", username=" + username + ", fcm=" + fcm
                + ", bindPhone=" + bindPhone + "}";
    }
}
