package org.brivirel.model;

import org.json.JSONObject;

/** The "config" object of a manifest: getString(key) reads one entry as text; the design width has a default. */
public class ConfigInfo extends BaseConfigInfo {

    public static final int DEFAULT_DESIGN_WIDTH = 750;

    private final JSONObject config;

    private ConfigInfo(JSONObject config) {
        this.config = config == null ? new JSONObject() : config;
    }

    public static ConfigInfo parse(JSONObject config) {
        return new ConfigInfo(config);
    }

    public String getString(String key) {
        return config.optString(key, null);
    }

    public int getDesignWidth() {
        return config.optInt("designWidth", DEFAULT_DESIGN_WIDTH);
    }

    /** Whether the app's page errors are shown and reported: on unless the config turns "errorReport" off. */
    public boolean isErrorReportEnabled() {
        return config.optBoolean("errorReport", true);
    }

    @Override
    public boolean isSdkRequired() {
        return config.optBoolean("requireSDK", false);
    }
}
