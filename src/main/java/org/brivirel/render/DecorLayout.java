package org.brivirel.render;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** The layout a page's document is drawn in; views a feature lays over the page (a banner ad ...) are its children too. */
public class DecorLayout extends FrameLayout {

    public DecorLayout(Context context) {
        super(context);
    }

    /** Puts child above the page's content and the other views laid over it. */
    public void bringChildToTop(View child) {
        if (child != null && child.getParent() == this) {
            bringChildToFront(child);
            invalidate();
        }
    }
}
