package com.obmenia;

/**
 * The user plug-in (adapter type 1): the channel's own login, logout, role data and exit.
 */
public interface UserInterface extends Plugin {
    int PLUGIN_TYPE = 1;

    void login();

    void loginCustom(String customData);

    void switchLogin();

    void showAccountCenter();

    void logout();

    void submitExtraData(UserExtraData extraData);

    void exit();

    void postGiftCode(String code);

    void startGameCenter(String url);
}
