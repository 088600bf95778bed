/*
 * Converts numeric JSON style values from density-independent units to pixels using the display
 * density of the given context.
 */
package org.brivirel.webviewapp.component;

import android.content.Context;

import org.json.JSONObject;

public class StyleUtils {
    private static Context appContext = null;
    private static float density = 1.f;
    static {
        if (appContext != null) {
            density = appContext.getResources().getDisplayMetrics().density;
        }
    }

    /**
     * A missing or non-numeric key gives NaN, not 0.
     */
    public static float getFloatDimension(Context context, JSONObject styles, String key) {
        double value = styles.optDouble(key);
        float px = (float) (value * context.getResources().getDisplayMetrics().density);
        return px;
    }

    /**
     * A missing or non-numeric key gives 0. The product is rounded, so 15 at density 1.5 gives
     * 22.5 and then 23.
     */
    public static int getIntDimension(Context context, JSONObject styles, String key) {
        int value = styles.optInt(key);
        int px = Math.round(value * context.getResources().getDisplayMetrics().density);
        return px;
    }
}
