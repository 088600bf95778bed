/*
 * Holds a configuration JSON object and answers raw lookups from it, while fromJson also pulls out
 * typed settings. fromJson reads designWidth (default 750) and the debug flag, and it keeps the
 * background features that MetaDataSet allows. Objects built through the constructor alone keep
 * the defaults and an empty feature set.
 */
package org.brivirel.vcard.model;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.brivirel.vcard.bridge.MetaDataSet;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {
    private JSONObject json;
    private int designWidth = 750;
    private boolean debug = false;
    /**
     * getFeatures hands out this set itself, not a copy.
     */
    private Set<String> features = new HashSet<>();

    public AppConfig(JSONObject json) {
        this.json = json;
    }

    public String getConfigValue(String key) {
        if (json != null) {
            // org.json's optString gives "" for a missing key; null is returned only when no JSON
            // was supplied.
            return json.optString(key);
        }
        return null;
    }

    /** The card view's name for getConfigValue. */
    public String getString(String key) {
        return getConfigValue(key);
    }

    public int getDesignWidth() {
        return designWidth;
    }

    public boolean isDebug() {
        return debug;
    }

    public Set<String> getFeatures() {
        return features;
    }

    public boolean hasFeature(String packageName) {
        return features.contains(packageName);
    }

    public static AppConfig fromJson(JSONObject json) {
        AppConfig config = new AppConfig(json);
        if (json != null) {
            config.designWidth = json.optInt("designWidth", 750);
            config.debug = json.optBoolean("debug", false);
            JSONObject background = json.optJSONObject("background");
            if (background != null) {
                if (background.has("features")) {
                    JSONArray features = background.optJSONArray("features");
                    if (features != null && features.length() > 0) {
                        for (int i = 0; i < features.length(); i++) {
                            String packageName = features.optString(i);
                            // Empty entries and entries that neither MetaDataSet check allows are
                            // dropped, and duplicates collapse in the set.
                            if (!TextUtils.isEmpty(packageName) && (MetaDataSet.getInstance().isFeatureAllowed(packageName) || MetaDataSet.getInstance()
                                    .isExtraFeatureAllowed(packageName))) {
                                config.features.add(packageName);
                            }
                        }
                    }
                }
            }
        }
        return config;
    }
}
