package com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Conversions shared by the serialize classes. */
public class SerializeHelper {
    private SerializeHelper() {
    }

    /** The value as text; defaultValue when it is null. */
    public static String toString(Object value, String defaultValue) {
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        return String.valueOf(value);
    }

    /** A JSON value as a serialize value: objects and arrays are wrapped, the rest kept. */
    static Object fromJSON(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return new JavaSerializeObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JavaSerializeArray((JSONArray) value);
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /** A serialize value as a JSON value: objects and arrays are turned back, the rest kept. */
    static Object toJSON(Object value) {
        if (value instanceof SerializeObject) {
            return ((SerializeObject) value).toJSONObject();
        }
        if (value instanceof SerializeArray) {
            return ((SerializeArray) value).toJSONArray();
        }
        return value == null ? JSONObject.NULL : value;
    }
}
