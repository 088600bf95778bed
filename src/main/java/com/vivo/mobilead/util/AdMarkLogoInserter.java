package com.vivo.mobilead.util;

import android.graphics.Rect;
import android.view.View;

/**
 * View helpers of the ad views: view ids, and how much of a view shows on screen.
 */
public class AdMarkLogoInserter {

    public static int generateViewId() {
        return AdUtils2.generateViewId();
    }

    public static int generateId() {
        return AdUtils2.generateViewId();
    }

    /**
     * Share of the view's area that is not visible, 0 to 100: 100 for a view that is detached,
     * hidden or entirely off screen.
     */
    public static int calculateScore(View view) {
        if (view == null || !view.isShown()) {
            return 100;
        }
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0) {
            return 100;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return 100;
        }
        long visibleArea = (long) visible.width() * visible.height();
        return (int) (100 - visibleArea * 100 / area);
    }
}
