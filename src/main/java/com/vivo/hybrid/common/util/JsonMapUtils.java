/*
 * Converts between flat string maps and JSON object text, and tests whether a JSON array holds a
 * given string. Bad JSON does not throw to the caller: it is logged and reported as null or false.
 */
package com.vivo.hybrid.common.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.log.Logger;

public class JsonMapUtils {
    /**
     * A null map gives null rather than the text "{}", so callers can tell an absent map from an
     * empty one.
     */
    public static String mapToJson(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * Returns null for null or empty text and for malformed JSON.
     */
    public static Map<String, String> jsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Map<String, String> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(json);
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                Object obj = jsonObject.get(key);
                if (obj instanceof JSONArray) {
                    // arrays are skipped
                    continue;
                }
                // Non-array values are stored as their string form, so a number 5 becomes "5" and
                // a nested object becomes its JSON text.
                map.put(key, obj.toString());
            }
            return map;
        } catch (JSONException e) {
            Logger.w("JsonMapUtils", "Simple json transfer to map error", e);
        }
        return null;
    }

    public static boolean arrayContainsString(JSONArray array, String string) {
        if (array == null) {
            return false;
        }
        // An exception from getString stops the scan and gives false, even if a later element
        // would have matched.
        try {
            for (int i = 0; i < array.length(); i++) {
                if (TextUtils.equals(array.getString(i), string)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Logger.w("JsonMapUtils", "arrayContainString error", e);
        }
        return false;
    }
}
