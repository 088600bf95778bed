/*
 * Holds the privacy area's x and y offsets, parsed from privacyAreaX and privacyAreaY;
 * applyAttribute returns true only when an offset changes. isPrivacyVisible asks the remote
 * switch, through the component's engine context, whether the area is forced to show.
 */
package com.vivo.hybrid.ad.feed.widget.position;

import org.brivirel.component.Component;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;

import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;

public class PrivacyPosition extends PositionBase {
    public PrivacyPosition(Component component) {
        super(component);
    }

    public boolean applyAttribute(HapEngine hapEngine, String name, Object value) {
        switch (name) {
            case "privacyAreaX":
                int ox = Attributes.getInt(hapEngine, value, -2, component);
                // Marked before the value is validated, so even a rejected value makes
                // isCustomized return true.
                offsetXSet = true;
                if (ox != offsetX && ox >= 0) {
                    offsetX = ox;
                    return true;
                }
                return false;
            case "privacyAreaY":
                int oy = Attributes.getInt(hapEngine, value, -2, component);
                offsetYSet = true;
                // A negative result, including the -2 fallback, leaves offsetY unchanged and
                // returns false.
                if (oy != offsetY && oy >= 0) {
                    offsetY = oy;
                    return true;
                }
                return false;
            default:
                break;
        }
        return false;
    }

    public boolean isPrivacyVisible() {
        return AdRemoteControlUtils.isFeedAdPrivacyAreaForceShow(
                component.getHapEngine().getContext());
    }
}
