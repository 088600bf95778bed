package com.torviria.widget.vclickdrawable;

import android.content.Context;

/** {@link ClickSelectorDrawable} (the press and hover background) under the short name some callers use. */
public class b_2 extends ClickSelectorDrawable {

    public b_2(Context context) {
        super(context);
    }

    public b_2(Context context, int pressColor, int normalColor) {
        super(context, pressColor, normalColor);
    }

    /** The press colour given as a colour resource. */
    public b_2(Context context, int clickColorResId) {
        super(context, context.getColor(clickColorResId));
    }
}
