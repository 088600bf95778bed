package com.torviria.widget.responsive;

/**
 * The window status of a screen as the app's activities hold it (made by
 * {@link WindowStatusUtils#getWindowStatus}); the values are those of
 * {@link ResponsiveState#windowStatus}.
 */
public class WindowStatus {
    public final int windowStatus;

    WindowStatus(int windowStatus) {
        this.windowStatus = windowStatus;
    }
}
