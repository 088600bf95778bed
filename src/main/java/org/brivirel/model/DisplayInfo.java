package org.brivirel.model;

import org.json.JSONObject;

/**
 * The "display" section of an app's manifest: b() its default style, the properties set at its top
 * level (such as pointsIcon), read as strings by a(name).
 */
public class DisplayInfo {

    private final Style defaultStyle;

    public DisplayInfo(JSONObject display) {
        defaultStyle = new Style(display);
    }

    public Style b() {
        return defaultStyle;
    }

    public static class Style {

        private final JSONObject style;

        Style(JSONObject style) {
            this.style = style;
        }

        /** The style's value of name, null when it does not set it. */
        public String a(String name) {
            return style.has(name) ? style.optString(name) : null;
        }
    }
}
