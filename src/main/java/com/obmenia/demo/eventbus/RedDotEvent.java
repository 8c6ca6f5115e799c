package com.obmenia.demo.eventbus;

/**
 * Whether the online customer service's red dot shows.
 */
public class RedDotEvent {
    private boolean show;

    public RedDotEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
