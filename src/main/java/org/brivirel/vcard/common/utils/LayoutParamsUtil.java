package org.brivirel.vcard.common.utils;

import android.view.View;
import android.view.ViewGroup;

public class LayoutParamsUtil {

    /**
     * Makes params fill the parent's width; the height wraps content only when the
     * view's own height does, otherwise it fills the parent.
     *
     * @param params original layoutParams
     * @param view   current view
     */
    public static void adjustLayoutSize(ViewGroup.LayoutParams params, View view) {
        // If params, view or the view's own params is null, params is left unchanged.
        if (params != null && view != null && view.getLayoutParams() != null) {
            // Only WRAP_CONTENT is carried over; a fixed height or MATCH_PARENT becomes
            // MATCH_PARENT.
            if (view.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
