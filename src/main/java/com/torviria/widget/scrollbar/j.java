package com.torviria.widget.scrollbar;

import android.view.ViewGroup;

/**
 * Builds the fast scrollbar ({@link i}) for a list the way the app's screens call it.
 */
public class j {
    private final FastScrollbarBuilder builder;

    public j(ViewGroup view) {
        builder = new FastScrollbarBuilder(view);
    }

    /** The thumb's insets. */
    public j a(int left, int top, int right, int bottom) {
        builder.setThumbInsets(left, top, right, bottom);
        return this;
    }

    public i b() {
        return new i(builder.build());
    }
}
