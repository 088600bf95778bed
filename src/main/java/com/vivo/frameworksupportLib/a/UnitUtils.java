package com.vivo.frameworksupportLib.a;

import android.content.Context;

/**
 * Unit helper of the framework support library.
 */
public final class UnitUtils {
    private UnitUtils() {
    }

    /**
     * dp to px, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
