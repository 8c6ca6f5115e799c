package com.obmenia.sdk.widget.support.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps a framework {@link AccessibilityNodeInfo} for {@link AccessibilityNodeProviderCompat},
 * which hands the unwrapped node to the view system.
 */
public class AccessibilityNodeInfoCompat {
    private final AccessibilityNodeInfo info;

    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        this.info = info;
    }

    /**
     * The wrapped node, as given to the constructor.
     */
    public AccessibilityNodeInfo getAccessibilityNodeInfo() {
        return info;
    }
}
