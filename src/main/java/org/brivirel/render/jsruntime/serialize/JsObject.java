package org.brivirel.render.jsruntime.serialize;

import org.json.JSONException;
import org.json.JSONObject;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A script object handed between a page and a feature, held as named values: strings, numbers,
 * booleans, nested objects and array buffers. toJSONObject and toMap give it as plain JSON or Java.
 */
public class JsObject {

    protected final Map<String, Object> values = new LinkedHashMap<>();

    /** The value under key, null when there is none. */
    public Object opt(String key) {
        return values.get(key);
    }

    /** The value under key as text; throws when there is none. */
    public String getString(String key) throws JsException {
        Object value = values.get(key);
        if (value == null) {
            throw new JsException("no value for " + key);
        }
        return String.valueOf(value);
    }

    /** The value under key as text, "" when there is none. */
    public String optString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The value under key as a boolean, null when it is none. */
    public Boolean getBoolean(String key) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String ? Boolean.valueOf((String) value) : null;
    }

    /** The value under key as a number; throws when it is none. */
    public int getInt(String key) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            return Integer.parseInt((String) value);
        }
        throw new IllegalArgumentException("no number for " + key);
    }

    /** The nested object under key, null when there is none. */
    public JsObject getObject(String key) {
        Object value = values.get(key);
        return value instanceof JsObject ? (JsObject) value : null;
    }

    public JsObject optObject(String key) {
        return getObject(key);
    }

    /** The array buffer under key, null when there is none. */
    public ArrayBuffer getArrayBuffer(String key) {
        Object value = values.get(key);
        return value instanceof ArrayBuffer ? (ArrayBuffer) value : null;
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public JsObject put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public JsObject put(String key, int value) {
        values.put(key, value);
        return this;
    }

    public JsObject putString(String key, String value) {
        return put(key, value);
    }

    public JsObject putObject(String key, JsObject value) {
        values.put(key, value);
        return this;
    }

    public JsObject putArrayBuffer(String key, ArrayBuffer value) {
        values.put(key, value);
        return this;
    }

    public boolean optBoolean(String key, boolean fallback) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof JsObject ? ((JsObject) value).toMap() : value);
        }
        return map;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                json.put(entry.getKey(),
                        value instanceof JsObject ? ((JsObject) value).toJSONObject() : value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
