/*
 * Wraps Context.obtainStyledAttributes with a theme check. When the venforceTextAppearance
 * attribute is true, the required text appearance attributes must resolve to resources, or an
 * IllegalArgumentException is thrown.
 */
package com.torviria.widget.vbadgedrawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class ThemeEnforcement {

    private ThemeEnforcement() {
    }

    /**
     * Validation runs first, so a failing theme throws before any array is returned; the caller
     * must recycle the result.
     */
    public static TypedArray obtainStyledAttributes(Context context, AttributeSet attrs, int[] set, int defStyleAttr, int defStyleRes, int... requiredTextAppearanceAttrs) {
        validateTextAppearance(context, attrs, set, defStyleAttr, defStyleRes, requiredTextAppearanceAttrs);
        return context.obtainStyledAttributes(attrs, set, defStyleAttr, defStyleRes);
    }

    private static void validateTextAppearance(Context context, AttributeSet attrs, int[] set, int defStyleAttr, int defStyleRes, int... requiredTextAppearanceAttrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VThemeEnforcement, defStyleAttr, defStyleRes);
        boolean enforceTextAppearance = array.getBoolean(R.styleable.VThemeEnforcement_venforceTextAppearance, false);
        if (!enforceTextAppearance) {
            array.recycle();
            return;
        }
        boolean hasTextAppearance = true;
        // When required attrs are given, each one must resolve in the caller's set; otherwise
        // android:textAppearance from VThemeEnforcement must resolve.
        if (requiredTextAppearanceAttrs != null && requiredTextAppearanceAttrs.length != 0) {
            hasTextAppearance = hasAllResourceIds(context, attrs, set, defStyleAttr, defStyleRes, requiredTextAppearanceAttrs);
        } else {
            hasTextAppearance = array.getResourceId(R.styleable.VThemeEnforcement_android_textAppearance, -1) != -1;
        }
        array.recycle();
        if (!hasTextAppearance) {
            throw new IllegalArgumentException("This component requires that you specify a valid VTextAppearance attribute. Update your app theme to inherit from Theme.MaterialComponents (or a descendant).");
        }
    }

    private static boolean hasAllResourceIds(Context context, AttributeSet attrs, int[] set, int defStyleAttr, int defStyleRes, int... requiredTextAppearanceAttrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, set, defStyleAttr, defStyleRes);
        for (int i : requiredTextAppearanceAttrs) {
            // -1 is the default passed in, so an unresolved attribute returns it and fails the
            // check at the first missing index.
            if (a.getResourceId(i, -1) == -1) {
                a.recycle();
                return false;
            }
        }
        a.recycle();
        return true;
    }
}
