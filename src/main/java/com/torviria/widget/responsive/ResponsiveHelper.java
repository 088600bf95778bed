package com.torviria.widget.responsive;

import android.content.Context;

/**
 * Reads the responsive state of a screen (see {@link ResponsiveState}).
 */
public class ResponsiveHelper {

    public static ResponsiveState getResponsiveState(Context context) {
        return new ResponsiveState(e_2.b(), e_2.b(context),
                context.getResources().getConfiguration().orientation);
    }
}
