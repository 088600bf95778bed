package org.brivirel.model;

import org.json.JSONObject;

/**
 * The "display" object of a manifest: getDefaultStyle() is its default style (the entries of the object
 * itself), whose getString(key) reads one entry as text, null when absent; getThemeMode() is the theme mode the app
 * asks for, 0 when it names none.
 */
public class DisplayInfo {
    private final Style defaultStyle;

    private DisplayInfo(JSONObject display) {
        this.defaultStyle = new Style(display == null ? new JSONObject() : display);
    }

    public static DisplayInfo parse(JSONObject display) {
        return new DisplayInfo(display);
    }

    public Style getDefaultStyle() {
        return defaultStyle;
    }

    public int getThemeMode() {
        return defaultStyle.style.optInt("themeMode", 0);
    }

    public static class Style {
        private final JSONObject style;

        Style(JSONObject style) {
            this.style = style;
        }

        public String getString(String key) {
            return style.optString(key, null);
        }
    }
}
