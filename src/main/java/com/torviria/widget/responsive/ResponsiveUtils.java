package com.torviria.widget.responsive;

import android.content.Context;

/**
 * Reads a screen's responsive state and sorts its values (see {@link ResponsiveState}).
 */
public class ResponsiveUtils {

    public static ResponsiveState getResponsiveState(Context context) {
        return ResponsiveHelper.getResponsiveState(context);
    }

    /**
     * The width level of a window {@code screenLevel} dp wide: 1 below 600 dp (a phone's width),
     * 2 below 840 dp, 3 from there on.
     */
    public static int getWidthLevel(int screenLevel) {
        if (screenLevel < 600) {
            return 1;
        }
        return screenLevel < 840 ? 2 : 3;
    }

    /** Whether {@link ResponsiveState#folded} tells of a folded device. */
    public static boolean isFoldState(int folded) {
        return folded == 1;
    }
}
