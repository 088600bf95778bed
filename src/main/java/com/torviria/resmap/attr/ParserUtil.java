package com.torviria.resmap.attr;

import android.view.View;
import android.view.ViewGroup;

/** Layout values of the widgets' views. */
public class ParserUtil {

    /** Sets the view's margins; a negative value keeps that side's margin as it is. */
    public static void setViewMargin(View view, int start, int top, int end, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (start >= 0) {
            lp.setMarginStart(start);
        }
        if (top >= 0) {
            lp.topMargin = top;
        }
        if (end >= 0) {
            lp.setMarginEnd(end);
        }
        if (bottom >= 0) {
            lp.bottomMargin = bottom;
        }
        view.setLayoutParams(lp);
    }
}
