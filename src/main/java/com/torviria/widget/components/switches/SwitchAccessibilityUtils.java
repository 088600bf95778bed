package com.torviria.widget.components.switches;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Whether an accessibility service (a screen reader) is on: switch rows then take clicks on the
 * whole row and describe themselves as one toggle.
 */
public final class SwitchAccessibilityUtils {

    private SwitchAccessibilityUtils() {
    }

    public static boolean isAccessibilityEnabled(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
