package com.torviria.widget.scrollbar;

/**
 * The fast scrollbar as the app's screens hold it (built by {@link j}): they hand it the offset
 * their nested-scroll layout reports.
 */
public class i {
    private final FastScrollbar scrollbar;

    i(FastScrollbar scrollbar) {
        this.scrollbar = scrollbar;
    }

    /** The content moved by the given offset. */
    public void a(float offset) {
        scrollbar.onContentScrolled(offset);
    }
}
