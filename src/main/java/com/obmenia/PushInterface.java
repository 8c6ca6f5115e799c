package com.obmenia;

/**
 * The push plug-in (adapter type 3): notifications, tags and aliases at the channel's push service.
 */
public interface PushInterface extends Plugin {
    int PLUGIN_TYPE = 3;

    void scheduleNotification(String content);

    void startPush();

    void stopPush();

    void addTags(String... tags);

    void removeTags(String... tags);

    void addAlias(String uid);

    void removeAlias(String uid);
}
