package org.brivirel.k.a;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility state: a(context, false) whether a screen reader (touch exploration, as TalkBack)
 * is on, a(context, true) whether any accessibility service is.
 */
public class a_2 {

    public static boolean a(Context context, boolean anyService) {
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && (anyService || manager.isTouchExplorationEnabled());
    }
}
