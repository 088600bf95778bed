package com.torviria.widget.responsive;

/**
 * The window status of a screen as the app's activities hold it (made by {@link e_2#a}); the
 * values are those of {@link ResponsiveState#windowStatus}.
 */
public class f_2 {
    public final int h;

    f_2(int windowStatus) {
        this.h = windowStatus;
    }
}
