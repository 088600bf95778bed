package org.brivirel.vcard.render.jsruntime.serialize;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SerializedParams held in Java: parsed from the JSON or map a script passed, or built as a
 * result. Nested objects become JsParams too.
 */
public class JsParams implements SerializedParams {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public JsParams() {
    }

    public JsParams(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            values.put(key, value instanceof JSONObject ? new JsParams((JSONObject) value)
                    : value == JSONObject.NULL ? null : value);
        }
    }

    public JsParams(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            values.put(String.valueOf(entry.getKey()),
                    value instanceof Map ? new JsParams((Map<?, ?>) value) : value);
        }
    }

    @Override
    public boolean has(String key) {
        return values.containsKey(key);
    }

    @Override
    public Set<String> keys() {
        return values.keySet();
    }

    @Override
    public String getString(String key) throws JsException {
        Object value = values.get(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        throw new JsException(key + " is no string: " + value);
    }

    @Override
    public String getValue(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public boolean getBoolean(String key) throws JsException {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.parseBoolean((String) value);
        }
        throw new JsException(key + " is no boolean: " + value);
    }

    @Override
    public SerializedParams getObject(String key) throws JsException {
        Object value = values.get(key);
        if (value == null || value instanceof SerializedParams) {
            return (SerializedParams) value;
        }
        throw new JsException(key + " is no object: " + value);
    }

    @Override
    public SerializedParams getNullableObject(String key) {
        Object value = values.get(key);
        return value instanceof SerializedParams ? (SerializedParams) value : null;
    }

    @Override
    public ArrayBuffer getArrayBuffer(String key) throws JsException {
        Object value = values.get(key);
        if (value == null || value instanceof ArrayBuffer) {
            return (ArrayBuffer) value;
        }
        throw new JsException(key + " is no ArrayBuffer: " + value);
    }

    @Override
    public SerializedParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public SerializedParams putString(String key, String value) {
        values.put(key, value);
        return this;
    }

    /**
     * A value the V8 runtime makes its own object of when the params are handed to it.
     */
    public SerializedParams putHandler(String key, V8ObjectProvider provider) {
        values.put(key, provider);
        return this;
    }

    /** putHandler under the names the script engine's threads use. */
    public SerializedParams putInstance(String key, V8ObjectProvider provider) {
        return putHandler(key, provider);
    }

    public SerializedParams putObject(String key, V8ObjectProvider provider) {
        return putHandler(key, provider);
    }

    /**
     * The values as an object of the J2V8 runtime: handlers become the runtime objects their
     * providers make, nested params nested objects.
     */
    public V8Object toV8Object(V8 v8) {
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof V8ObjectProvider) && !(value instanceof JsParams)) {
                plain.put(entry.getKey(), toPlain(value));
            }
        }
        V8Object object = V8ObjectUtils.toV8Object(v8, plain);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            V8Object child = null;
            if (value instanceof V8ObjectProvider) {
                child = ((V8ObjectProvider) value).createV8Object(v8);
            } else if (value instanceof JsParams) {
                child = ((JsParams) value).toV8Object(v8);
            }
            if (child != null) {
                object.add(entry.getKey(), child);
                child.release();
            }
        }
        return object;
    }

    /**
     * The values as JSON; an ArrayBuffer becomes an array of its bytes.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                json.put(entry.getKey(), toJsonValue(entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Object toPlain(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.opt(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toPlain(json.opt(key)));
            }
            return map;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JsParams) {
            return ((JsParams) value).toJson();
        }
        if (value instanceof ArrayBuffer) {
            ArrayBuffer buffer = (ArrayBuffer) value;
            JSONArray bytes = new JSONArray();
            for (int i = 0; i < buffer.limit(); i++) {
                bytes.put(buffer.getByte(i) & 0xFF);
            }
            return bytes;
        }
        return value;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
