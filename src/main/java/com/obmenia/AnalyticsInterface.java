package com.obmenia;

/**
 * The analytics plug-in (adapter type 5): the game's levels, tasks, purchases and logins reported
 * to the channel's statistics.
 */
public interface AnalyticsInterface extends Plugin {
    int PLUGIN_TYPE = 5;

    void startLevel(String levelId);

    void failLevel(String levelId);

    void finishLevel(String levelId);

    void startTask(String taskId, String taskName);

    void failTask(String taskId);

    void finishTask(String taskId);

    void pay(double cash, int source);

    void buy(String item, int amount, double price);

    void use(String item, int amount, double price);

    void bonus(String item, int amount, double price, int source);

    void login(String account);

    void logout();

    void levelup(int level);
}
