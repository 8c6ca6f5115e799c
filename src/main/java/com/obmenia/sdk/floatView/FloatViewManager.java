package com.obmenia.sdk.floatView;

/**
 * The float button over the game's activity.
 */
public class FloatViewManager {
    private static FloatViewManager instance;

    private FloatViewManager() {
    }

    public static FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public void show() {
    }

    public void hide() {
    }

    public void pause() {
    }
}
