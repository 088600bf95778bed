// Stand-in for com.vivo.ic.jsonparser.JsonParserUtil of the vendor SDK: null-safe readers of a
// JSONObject's fields that answer the default when the object or field is missing or of another
// type.
package com.vivo.ic.jsonparser;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParserUtil {

    public static String getString(String name, JSONObject object) {
        if (object == null || name == null || !object.has(name) || object.isNull(name)) {
            return null;
        }
        return object.optString(name, null);
    }

    public static int getInt(String name, JSONObject object) {
        return getInt(name, object, 0);
    }

    public static int getInt(String name, JSONObject object, int defaultValue) {
        return object == null || name == null ? defaultValue : object.optInt(name, defaultValue);
    }

    public static long getLong(String name, JSONObject object) {
        return getLong(name, object, 0L);
    }

    public static long getLong(String name, JSONObject object, long defaultValue) {
        return object == null || name == null ? defaultValue : object.optLong(name, defaultValue);
    }

    public static float getFloat(String name, JSONObject object) {
        return getFloat(name, object, 0f);
    }

    public static float getFloat(String name, JSONObject object, float defaultValue) {
        return object == null || name == null ? defaultValue : (float) object.optDouble(name, defaultValue);
    }

    public static boolean getBoolean(String name, JSONObject object) {
        return getBoolean(name, object, false);
    }

    public static boolean getBoolean(String name, JSONObject object, boolean defaultValue) {
        return object == null || name == null ? defaultValue : object.optBoolean(name, defaultValue);
    }

    public static JSONObject getObject(String name, JSONObject object) {
        return object == null || name == null ? null : object.optJSONObject(name);
    }

    public static JSONArray getJSONArray(String name, JSONObject object) {
        return object == null || name == null ? null : object.optJSONArray(name);
    }
}
