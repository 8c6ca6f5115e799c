package com.obmenia.demo.eventbus;

/**
 * Asks the notice dialog to load the notices again.
 */
public class RedPointShowEvent {
}
