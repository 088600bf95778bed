package com.torviria.widget.responsive;

import android.content.Context;

/**
 * Reads the responsive state of a screen (see {@link ResponsiveState}).
 */
public class ResponsiveHelper {

    public static ResponsiveState getResponsiveState(Context context) {
        ResponsiveState state = new ResponsiveState(WindowStatusUtils.getDeviceType(), WindowStatusUtils.computeWindowStatus(context),
                context.getResources().getConfiguration().orientation);
        // The configuration's height is the window's, in dp.
        state.windowHeight = (int) (context.getResources().getConfiguration().screenHeightDp
                * context.getResources().getDisplayMetrics().density + 0.5f);
        state.screenLevel = context.getResources().getConfiguration().screenWidthDp;
        state.folded = state.deviceType == 4
                && context.getResources().getConfiguration().smallestScreenWidthDp < 600 ? 1 : 0;
        return state;
    }
}
