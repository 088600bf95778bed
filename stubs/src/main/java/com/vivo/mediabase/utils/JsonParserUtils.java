// Stand-in for com.vivo.mediabase.utils.JsonParserUtils of the vendor media SDKs' shared base (logging, proxy, reports, traces).
package com.vivo.mediabase.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Lenient reads of JSON objects: a missing key or a null object gives 0, null or an empty map.
 */
public class JsonParserUtils {

    public static int getInt(String key, JSONObject json) {
        return json != null ? json.optInt(key, 0) : 0;
    }

    public static String getRawString(String key, JSONObject json) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    /**
     * Each top-level value as its string form.
     */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, String.valueOf(json.opt(key)));
        }
        return map;
    }
}
