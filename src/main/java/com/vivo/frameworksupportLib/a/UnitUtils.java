package com.vivo.frameworksupportLib.a;

import android.content.Context;

/**
 * Unit helper of the framework support library.
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * dp to px, rounded.
     */
    public static int a(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
