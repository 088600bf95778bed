package org.brivirel.model;

import org.json.JSONObject;

/**
 * The "display" object of a manifest: b() is its default style (the entries of the object
 * itself), whose a(key) reads one entry as text, null when absent; c() is the theme mode the app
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

    public Style b() {
        return defaultStyle;
    }

    public int c() {
        return defaultStyle.style.optInt("themeMode", 0);
    }

    public static class Style {
        private final JSONObject style;

        Style(JSONObject style) {
            this.style = style;
        }

        public String a(String key) {
            return style.optString(key, null);
        }
    }
}
