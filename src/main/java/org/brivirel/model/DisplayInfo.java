package org.brivirel.model;

import org.json.JSONObject;

/** The "display" object of a manifest: c() is the theme mode the app asks for, 0 when it names none. */
public class DisplayInfo {
    private final JSONObject display;

    public DisplayInfo(JSONObject display) {
        this.display = display;
    }

    public int c() {
        return display.optInt("themeMode", 0);
    }
}
