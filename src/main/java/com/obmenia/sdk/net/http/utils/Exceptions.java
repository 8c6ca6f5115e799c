/*
 * Always throws IllegalArgumentException with msg and never returns, which gives callers a
 * one-line argument check.
 */
package com.obmenia.sdk.net.http.utils;

public class Exceptions {
    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
