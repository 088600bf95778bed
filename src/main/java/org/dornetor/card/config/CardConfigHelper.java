/*
 * Reads values from a static card configuration. It parses the hostSource entry into a SourceInfo,
 * accepting either JSON text or a JSONObject.
 */
package org.dornetor.card.config;

import org.brivirel.card.api.CardConfig;
import org.json.JSONObject;
import org.dornetor.statistics.SourceInfo;

public class CardConfigHelper {
    private static CardConfig config;

    public static Object getConfigValue(String key) {
        // With no configuration held, every lookup yields null.
        if (config == null) {
            return null;
        } else {
            return config.get(key);
        }
    }

    public static SourceInfo getHostSource() {
        Object value = getConfigValue("hostSource");
        if (value instanceof String) {
            return SourceInfo.fromJson((String) value);
        }

        if (value instanceof JSONObject) {
            // A JSONObject is serialized back to text so both forms go through the same fromJson
            // parser.
            return SourceInfo.fromJson(value.toString());
        }

        return null;
    }
}
