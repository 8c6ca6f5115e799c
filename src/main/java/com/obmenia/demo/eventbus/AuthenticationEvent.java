package com.obmenia.demo.eventbus;

/**
 * Posted when the real-name check of the session's account has passed.
 */
public class AuthenticationEvent {
}
