package com.torviria.widget.vclickdrawable;

import android.content.Context;
import android.content.res.ColorStateList;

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

    /** The press colour. */
    public void b(ColorStateList pressColor) {
        setPressColor(pressColor);
    }

    /** The normal (unpressed) colour of the background layer. */
    public void c(int normalColor) {
        setBackgroundColor(normalColor);
    }

    /** Whether a press animates. */
    public void a(boolean animateOnState) {
        setAnimateOnState(animateOnState);
    }

    /** Reloads the theme's colours (after a night mode change). */
    public void a(Context context) {
        updateColors(context);
    }
}
