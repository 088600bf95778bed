package com.vivo.hybrid.game.runtime.hapjs.model;

import org.json.JSONObject;

/** The "config" block of a game's manifest (logLevel, runningInBackground ...). */
public class ConfigInfo {
    private final JSONObject mConfig;

    public ConfigInfo(JSONObject config) {
        mConfig = config == null ? new JSONObject() : config;
    }

    /** The value under key as a string; an empty string when absent. */
    public String getString(String key) {
        return mConfig.optString(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mConfig.optBoolean(key, defaultValue);
    }
}
