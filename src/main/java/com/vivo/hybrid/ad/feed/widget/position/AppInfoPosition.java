/*
 * Holds the app-info area's x and y offsets and its line count, parsed from the appInfoAreaX,
 * appInfoAreaY and appInfoAreaLines attributes. Each applyAttribute call returns true only when a
 * stored value actually changed. AppInfoView later reads the offsets, the line count and the
 * remote force-show switch to place and fill itself.
 */
package com.vivo.hybrid.ad.feed.widget.position;

import org.brivirel.component.Component;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;

import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;

public class AppInfoPosition extends PositionBase {
    /**
     * Stays 0 until appInfoAreaLines is applied; AppInfoView treats any value other than 2 as one
     * line.
     */
    private int lines;

    public AppInfoPosition(Component component) {
        super(component);
    }

    public boolean applyAttribute(HapEngine hapEngine, String name, Object value) {
        switch (name) {
            case "appInfoAreaX":
                int ox = Attributes.getInt(hapEngine, value, -2, component);
                offsetXSet = true;
                // The fallback -2 and any negative result fail this test, so the offset keeps its
                // old value, although offsetXSet is already true.
                if (ox != offsetX && ox >= 0) {
                    offsetX = ox;
                    return true;
                }
                return false;
            case "appInfoAreaY":
                int oy = Attributes.getInt(hapEngine, value, -2, component);
                offsetYSet = true;
                if (oy != offsetY && oy >= 0) {
                    offsetY = oy;
                    return true;
                }
                return false;
            case "appInfoAreaLines":
                int newLines = Attributes.getInt(hapEngine, value, 1);
                // Out-of-range counts are clamped to one line, so 3 becomes 1.
                if (newLines != 1 && newLines != 2) {
                    newLines = 1;
                }
                if (newLines != lines) {
                    lines = newLines;
                    return true;
                }
                return false;
            default:
                break;
        }
        return false;
    }

    public int getLines() {
        return lines;
    }

    public boolean isDefaultPositionEnabled() {
        return AdRemoteControlUtils.isFeedAdAppInfoAreaForceShow(
                component.getHapEngine().getContext());
    }
}
