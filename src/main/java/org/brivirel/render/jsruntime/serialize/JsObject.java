package org.brivirel.render.jsruntime.serialize;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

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
