/*
 * Shared base for the area positions: it keeps x and y offsets (0 by default), and isCustomized
 * turns true once either offset attribute has been seen, even if the value was rejected.
 */
package com.vivo.hybrid.ad.feed.widget.position;

import org.brivirel.component.Component;

public abstract class PositionBase {
    protected int offsetX = 0;
    protected int offsetY = 0;
    protected boolean offsetXSet = false;
    protected boolean offsetYSet = false;

    protected Component component;

    public PositionBase(Component component) {
        this.component = component;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public boolean isCustomized() {
        return offsetXSet || offsetYSet;
    }
}
