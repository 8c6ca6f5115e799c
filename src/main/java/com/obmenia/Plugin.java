package com.obmenia;

/**
 * A channel plug-in: tells which of its methods the channel supports.
 */
public interface Plugin {
    boolean isSupportMethod(String methodName);
}
