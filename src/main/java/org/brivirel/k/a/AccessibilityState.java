package org.brivirel.k.a;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility state: isEnabled(context, false) whether a screen reader (touch exploration, as TalkBack)
 * is on, isEnabled(context, true) whether any accessibility service is.
 */
public class AccessibilityState {

    public static boolean isEnabled(Context context, boolean anyService) {
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && (anyService || manager.isTouchExplorationEnabled());
    }
}
