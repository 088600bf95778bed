/*
 * Helpers for adding and removing global layout listeners on a view's tree observer, doing nothing
 * when the view is null.
 */
package com.torviria.widget.snackbar;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewTreeObserverUtils {
    public static void addGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    /**
     * A null view is ignored here, but removeGlobalLayoutListener itself does not check its
     * observer argument.
     */
    public static void removeViewGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view != null) {
            removeGlobalLayoutListener(view.getViewTreeObserver(), listener);
        }
    }

    public static void removeGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // API 16 and up use removeOnGlobalLayoutListener. Older levels fall back to the earlier
        // removeGlobalOnLayoutListener name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
    }
}
