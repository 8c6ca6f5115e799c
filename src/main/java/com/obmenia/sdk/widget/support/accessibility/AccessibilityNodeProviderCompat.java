package com.obmenia.sdk.widget.support.accessibility;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for accessibility support for virtual view hierarchies.
 * <p>
 * <em>Subclasses override
 * {@link #createAccessibilityNodeInfo(int)} and {@link #performAction(int, int, Bundle)};
 * the default implementations return {@code null} and {@code false}.</em>
 */
public class AccessibilityNodeProviderCompat {
    /**
     * Passing this as a virtual view id targets the host view itself rather than a descendant.
     */
    public static final int HOST_VIEW_ID = -1;

    /**
     * The framework-side bridge that forwards to this instance's methods of the same names. It is
     * null below API 16.
     */
    private final Object provider;

    @SuppressWarnings("unused")
    public AccessibilityNodeProviderCompat() {
        // API 19 must be tested first, because the Api19 bridge extends Api16 and only adds
        // findFocus. Below 16 there is no provider.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            provider = new AccessibilityNodeProviderApi19(this);
        } else if (android.os.Build.VERSION.SDK_INT >= 16) {
            provider = new AccessibilityNodeProviderApi16(this);
        } else {
            provider = null;
        }
    }

    /**
     * The object is stored as-is with no type check. getProvider hands back exactly this object.
     */
    @SuppressWarnings("unused")
    public AccessibilityNodeProviderCompat(Object provider) {
        this.provider = provider;
    }

    /**
     * This is the object to give to the view system. It may be null below API 16.
     */
    public Object getProvider() {
        return provider;
    }

    /**
     * Returns an {@link AccessibilityNodeInfoCompat} representing the virtual
     * view, i.e. a descendant of the host view, with the given
     * {@code virtualViewId} or the host View itself if
     * {@code virtualViewId} equals to {@link #HOST_VIEW_ID}.
     *
     * @param virtualViewId A client defined virtual view id.
     * @return A populated {@link AccessibilityNodeInfoCompat} for the
     * specified node or {@code null}.
     */
    @Nullable
    public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
        return null;
    }

    /**
     * Performs the specified accessibility action on the view hierarchy node
     * with the given {@code virtualViewId}. The host View may be targeted by
     * passing {@link #HOST_VIEW_ID} for {@code virtualViewId}.
     *
     * @param virtualViewId A client defined virtual view id.
     * @param action        The action to perform.
     * @param arguments     Optional keyword arguments map appropriate for the
     *                      specified action.
     * @return {@code true} if the action was performed.
     */
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    /**
     * Finds {@link AccessibilityNodeInfoCompat}s by text.
     *
     * @param text  The searched text.
     * @param hostViewId The id of the view at and below which searches will take place.
     * @return The matching nodes, or {@code null}.
     */
    @Nullable
    public List<AccessibilityNodeInfoCompat> findAccessibilityNodeInfosByText(String text, int hostViewId) {
        return null;
    }

    /**
     * Finds the node that has the specified focus type.
     *
     * @param focus   The type of focus to look for (input focus vs.
     *                accessibility focus). May be {@link
     *                AccessibilityNodeInfo#FOCUS_ACCESSIBILITY} or {@link
     *                AccessibilityNodeInfo#FOCUS_INPUT}.
     * @return The focused node, or {@code null} if there is none.
     * @see AccessibilityNodeInfo#findFocus(int)
     */
    @Nullable
    public AccessibilityNodeInfoCompat findFocus(int focus) {
        return null;
    }

    /**
     * Only this bridge overrides findFocus, so on API 16 to 18 the compat findFocus is never
     * reached through the framework.
     */
    @RequiresApi(19)
    static class AccessibilityNodeProviderApi19 extends AccessibilityNodeProviderApi16 {
        AccessibilityNodeProviderApi19(AccessibilityNodeProviderCompat compat) {
            super(compat);
        }

        @Override
        public AccessibilityNodeInfo findFocus(int focus) {
            AccessibilityNodeInfoCompat compat = compatProvider.findFocus(focus);
            return compat == null ? null : compat.getAccessibilityNodeInfo();
        }
    }

    /**
     * Each framework callback forwards to the compat method of the same name and unwraps the
     * compat result. A null result stays null.
     */
    @RequiresApi(16)
    static class AccessibilityNodeProviderApi16 extends AccessibilityNodeProvider {
        final AccessibilityNodeProviderCompat compatProvider;

        AccessibilityNodeProviderApi16(AccessibilityNodeProviderCompat compat) {
            compatProvider = compat;
        }

        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            AccessibilityNodeInfoCompat compat = compatProvider.createAccessibilityNodeInfo(virtualViewId);
            return (compat == null) ? null : compat.getAccessibilityNodeInfo();
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
            // A null list from the compat method is returned as null, not as an empty list.
            List<AccessibilityNodeInfoCompat> compatInfos = compatProvider.findAccessibilityNodeInfosByText(text, virtualViewId);
            if (compatInfos == null) {
                return null;
            }
            // A fresh list on every call, with the same size and order as the compat list.
            final List<AccessibilityNodeInfo> nodeInfos = new ArrayList<>();
            final int infoCount = compatInfos.size();
            for (int i = 0; i < infoCount; i++) {
                AccessibilityNodeInfoCompat compat = compatInfos.get(i);
                nodeInfos.add(compat.getAccessibilityNodeInfo());
            }

            return nodeInfos;
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return compatProvider.performAction(virtualViewId, action, arguments);
        }

    }
}
