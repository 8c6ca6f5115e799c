package com.obmenia.sdk.widget.support;

import android.graphics.Rect;
import android.view.WindowInsets;

/**
 * A version-safe wrapper of {@link WindowInsets}.
 *
 * Use the instance methods on this class to query width, height, inset and other properties.
 */
public class WindowInsetsCompat {
    /**
     * Typed as Object so no field of type WindowInsets is declared; every cast to WindowInsets
     * sits behind an SDK_INT check. It is null below API 20 or when a null source was wrapped.
     */
    private final Object insets;

    /**
     * No null check here; fromWindowInsets is the factory that maps null to null.
     */
    private WindowInsetsCompat(Object insets) {
        this.insets = insets;
    }

    /**
     * Copy constructor. On API 20+ the framework object is copied, so the two wrappers do not
     * share it. A null src gives a wrapper holding null. Below API 20 the result always holds
     * null.
     */
    public WindowInsetsCompat(WindowInsetsCompat src) {
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            insets = (src == null) ? null : new WindowInsets((WindowInsets) src.insets);
        } else {
            insets = null;
        }
    }

    /**
     * Null in, null out, so callers can pass a framework result straight through without checking
     * it first.
     */
    static WindowInsetsCompat fromWindowInsets(Object insets) {
        return (insets == null) ? null : new WindowInsetsCompat(insets);
    }

    /**
     * Inverse of fromWindowInsets. A null wrapper yields null rather than throwing.
     */
    static Object unwrap(WindowInsetsCompat insets) {
        return (insets == null) ? null : insets.insets;
    }

    /**
     * Returns the left system window inset in pixels.
     *
     * <p>The system window inset represents the area of a full-screen window that is
     * partially or fully obscured by the status bar, navigation bar, IME or other system windows.
     * </p>
     *
     * @return The left system window inset
     */
    @SuppressWarnings("unused")
    public int getSystemWindowInsetLeft() {
        // Below API 20 there are no framework insets, so every getter in this group reports 0
        // instead of failing.
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            return ((WindowInsets) insets).getSystemWindowInsetLeft();
        } else {
            return 0;
        }
    }

    /**
     * Returns the top system window inset in pixels.
     *
     * <p>The system window inset represents the area of a full-screen window that is
     * partially or fully obscured by the status bar, navigation bar, IME or other system windows.
     * </p>
     *
     * @return The top system window inset
     */
    @SuppressWarnings("unused")
    public int getSystemWindowInsetTop() {
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            return ((WindowInsets) insets).getSystemWindowInsetTop();
        } else {
            return 0;
        }
    }

    /**
     * Returns the right system window inset in pixels.
     *
     * <p>The system window inset represents the area of a full-screen window that is
     * partially or fully obscured by the status bar, navigation bar, IME or other system windows.
     * </p>
     *
     * @return The right system window inset
     */
    @SuppressWarnings("unused")
    public int getSystemWindowInsetRight() {
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            return ((WindowInsets) insets).getSystemWindowInsetRight();
        } else {
            return 0;
        }
    }

    /**
     * Returns the bottom system window inset in pixels.
     *
     * <p>The system window inset represents the area of a full-screen window that is
     * partially or fully obscured by the status bar, navigation bar, IME or other system windows.
     * </p>
     *
     * @return The bottom system window inset
     */
    @SuppressWarnings("unused")
    public int getSystemWindowInsetBottom() {
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            return ((WindowInsets) insets).getSystemWindowInsetBottom();
        } else {
            return 0;
        }
    }

    /**
     * Check if these insets have been fully consumed.
     *
     * <p>Insets are considered "consumed" if the applicable <code>consume*</code> methods
     * have been called such that all insets have been set to zero.</p>
     *
     * @return true if the insets have been fully consumed.
     */
    @SuppressWarnings("unused")
    public boolean isConsumed() {
        // Gated on API 21, not 20 like the neighbouring checks. Below 21 this always reports
        // false.
        return android.os.Build.VERSION.SDK_INT >= 21 && ((WindowInsets) insets).isConsumed();
    }

    /**
     * Returns true if this WindowInsets has nontrivial insets in any direction.
     *
     * <p>To check if the stable insets are non-empty see {@link #hasStableInsets()}.</p>
     *
     * @return true if any inset values are not 0
     */
    @SuppressWarnings("unused")
    public boolean hasInsets() {
        // Below API 20 this is always false, matching the 0 returned by the inset getters.
        return android.os.Build.VERSION.SDK_INT >= 20 && ((WindowInsets) insets).hasInsets();
    }

    /**
     * Returns true if this WindowInsets has system window insets.
     *
     * @return true if any of the system window inset values are nonzero
     */
    @SuppressWarnings("unused")
    public boolean hasSystemWindowInsets() {
        return android.os.Build.VERSION.SDK_INT >= 20 && ((WindowInsets) insets).hasSystemWindowInsets();
    }

    /**
     * Returns true if the associated window has a round shape.
     *
     * @return true if the window is round
     */
    @SuppressWarnings("unused")
    public boolean isRound() {
        return android.os.Build.VERSION.SDK_INT >= 20 && ((WindowInsets) insets).isRound();
    }

    /**
     * Returns copy of this WindowInsets with the system window insets fully consumed.
     *
     * @return A modified copy of this WindowInsets
     */
    @SuppressWarnings("unused")
    public WindowInsetsCompat consumeSystemWindowInsets() {
        // Returns a new wrapper and leaves this one unchanged. Below API 20 the result is null, so
        // callers must check for it.
        return android.os.Build.VERSION.SDK_INT >= 20 ? new WindowInsetsCompat(((WindowInsets) insets).consumeSystemWindowInsets()) : null;
    }

    /**
     * Returns a copy of this WindowInsets with the system window insets replaced
     * by the given values.
     *
     * @param left   System window inset to place on the left
     * @param top    System window inset to place on the top
     * @param right  System window inset to place on the right
     * @param bottom System window inset to place on the bottom
     * @return A modified copy of this WindowInsets
     */
    @SuppressWarnings("unused")
    public WindowInsetsCompat replaceSystemWindowInsets(int left, int top, int right, int bottom) {
        // Same contract as consumeSystemWindowInsets: a new wrapper on API 20+, otherwise null.
        return android.os.Build.VERSION.SDK_INT >= 20 ?
                new WindowInsetsCompat(((WindowInsets) insets).replaceSystemWindowInsets(left, top, right, bottom)) : null;
    }

    /**
     * Returns a copy of this WindowInsets with the system window insets replaced
     * by the given Rect.
     *
     * @param systemWindowInsetsRect A rect for the desired inset values
     * @return A modified copy of this WindowInsets
     */
    @SuppressWarnings("unused")
    public WindowInsetsCompat replaceSystemWindowInsets(Rect systemWindowInsetsRect) {
        // The Rect overload is gated on API 21, while the int overload above only needs 20. On API
        // 20 this returns null where the int overload would succeed.
        return android.os.Build.VERSION.SDK_INT >= 21 ?
                new WindowInsetsCompat(((WindowInsets) insets).replaceSystemWindowInsets(systemWindowInsetsRect)) : null;
    }

    /**
     * Returns the top stable inset in pixels.
     * <p>
     * <p>The stable inset represents the area of a full-screen window that <em>may</em> be
     * partially or fully obscured by the system UI elements.  This value does not change
     * based on the visibility state of those elements; for example, if the status bar is
     * normally shown, but temporarily hidden, the stable inset will still provide the inset
     * associated with the status bar being shown.
     *
     * @return The stable top system window inset
     */
    @SuppressWarnings("unused")
    public int getStableInsetTop() {
        // All stable-inset getters need API 21 and return 0 below it.
        return android.os.Build.VERSION.SDK_INT >= 21 ? ((WindowInsets) insets).getStableInsetTop() : 0;
    }

    /**
     * Returns the left stable inset in pixels.
     * <p>
     * <p>The stable inset represents the area of a full-screen window that <em>may</em> be
     * partially or fully obscured by the system UI elements.  This value does not change
     * based on the visibility state of those elements; for example, if the status bar is
     * normally shown, but temporarily hidden, the stable inset will still provide the inset
     * associated with the status bar being shown.
     *
     * @return The stable left system window inset
     */
    @SuppressWarnings("unused")
    public int getStableInsetLeft() {
        return android.os.Build.VERSION.SDK_INT >= 21 ? ((WindowInsets) insets).getStableInsetLeft() : 0;
    }

    /**
     * Returns the right stable inset in pixels.
     * <p>
     * <p>The stable inset represents the area of a full-screen window that <em>may</em> be
     * partially or fully obscured by the system UI elements.  This value does not change
     * based on the visibility state of those elements; for example, if the status bar is
     * normally shown, but temporarily hidden, the stable inset will still provide the inset
     * associated with the status bar being shown.
     *
     * @return The stable right system window inset
     */
    @SuppressWarnings("unused")
    public int getStableInsetRight() {
        return android.os.Build.VERSION.SDK_INT >= 21 ? ((WindowInsets) insets).getStableInsetRight() : 0;
    }

    /**
     * Returns the bottom stable inset in pixels.
     * <p>
     * <p>The stable inset represents the area of a full-screen window that <em>may</em> be
     * partially or fully obscured by the system UI elements.  This value does not change
     * based on the visibility state of those elements; for example, if the status bar is
     * normally shown, but temporarily hidden, the stable inset will still provide the inset
     * associated with the status bar being shown.
     *
     * @return The stable bottom system window inset
     */
    @SuppressWarnings("unused")
    public int getStableInsetBottom() {
        return android.os.Build.VERSION.SDK_INT >= 21 ? ((WindowInsets) insets).getStableInsetBottom() : 0;
    }

    /**
     * Returns true if this WindowInsets has nontrivial stable insets.
     * <p>
     * <p>Stable insets represent the area of a full-screen window that <em>may</em> be
     * partially or fully obscured by the system UI elements.  This value does not change
     * based on the visibility state of those elements; for example, if the status bar is
     * normally shown, but temporarily hidden, the stable inset will still provide the inset
     * associated with the status bar being shown.</p>
     *
     * @return true if any stable inset values are not 0
     */

    @SuppressWarnings("unused")
    public boolean hasStableInsets() {
        // Always false below API 21, consistent with the 0 values from the stable getters.
        return android.os.Build.VERSION.SDK_INT >= 21 && ((WindowInsets) insets).hasStableInsets();
    }

    /**
     * Returns a copy of this WindowInsets with the stable insets fully consumed.
     *
     * @return A modified copy of this WindowInsets
     */
    @SuppressWarnings("unused")
    public WindowInsetsCompat consumeStableInsets() {
        // A new wrapper on API 21+, otherwise null.
        return android.os.Build.VERSION.SDK_INT >= 21 ? new WindowInsetsCompat(((WindowInsets) insets).consumeStableInsets())
                : null;
    }

    /**
     * Equality is delegated to the wrapped framework object. Two wrappers holding null are equal.
     * The classes must match exactly, so a subclass instance is never equal to a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WindowInsetsCompat that = (WindowInsetsCompat) o;

        if (insets == null) {
            return that.insets == null;
        } else {
            return insets.equals(that.insets);
        }
    }

    /**
     * Kept consistent with equals: it hashes the wrapped object, and a null hashes to 0.
     */
    @Override
    public int hashCode() {
        return (insets == null) ? 0 : insets.hashCode();
    }
}
