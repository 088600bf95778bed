package com.torviria.widget.responsive;

/**
 * What the widgets lay out for: the kind of device, the window's status on its screen and the
 * orientation the layout follows (1 portrait, 2 landscape, as Configuration.orientation).
 *
 * Device types: 1 phone, 2 pad, 4 foldable. Window statuses: full screen 1 (phone, landscape),
 * 2 (large screen, landscape), 4 (large screen, portrait), 8 (phone, portrait); split screen by
 * the window's share of the screen 16 (a third or less), 32 (up to a half), 64 (up to two thirds),
 * 128 (more); 256 a free-floating window.
 */
public class ResponsiveState {
    public int deviceType;
    public int windowStatus;
    public int orientation;
    /** The window's height in pixels. */
    public int windowHeight;
    /** The window's width in dp, which {@link ResponsiveUtils#getWidthLevel} sorts into levels. */
    public int screenLevel;
    /** 1 while a foldable device is folded to its small screen, else 0. */
    public int folded;

    public ResponsiveState(int deviceType, int windowStatus, int orientation) {
        this.deviceType = deviceType;
        this.windowStatus = windowStatus;
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setWindowStatus(int windowStatus) {
        this.windowStatus = windowStatus;
    }

    /** The window status (see above), by which a layout picks its mode. */
    public int getWindowMode() {
        return windowStatus;
    }

    @Override
    public String toString() {
        return "ResponsiveState{deviceType=" + deviceType + ", windowStatus=" + windowStatus
                + ", orientation=" + orientation + ", windowHeight=" + windowHeight
                + ", screenLevel=" + screenLevel + ", folded=" + folded + "}";
    }
}
