/*
 * Single callback whose valid method receives an OAID string.
 */
package com.obmenia;

import android.support.annotation.Keep;

@Keep
public interface OAIDObserver {
    @Keep
    void valid(String oaid);
}
