// Stand-in for com.vivo.ic.rebound.springkit.nestedScroll.ScrollUtils of the vendor rebound SDK.
package com.vivo.ic.rebound.springkit.nestedScroll;

import android.content.Context;

public class ScrollUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
