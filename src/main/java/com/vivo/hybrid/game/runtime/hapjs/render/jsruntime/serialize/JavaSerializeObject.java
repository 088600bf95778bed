package com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** A SerializeObject held in a Java map, keys kept in the order they were put. */
public class JavaSerializeObject implements SerializeObject {
    private final Map<String, Object> mMap = new LinkedHashMap<>();

    public JavaSerializeObject() {
    }

    public JavaSerializeObject(JSONObject jsonObject) throws JSONException {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            mMap.put(key, SerializeHelper.fromJSON(jsonObject.get(key)));
        }
    }

    @Override
    public Object opt(String key) {
        return mMap.get(key);
    }

    @Override
    public String getString(String key) throws SerializeException {
        Object value = mMap.get(key);
        if (value == null) {
            throw new SerializeException("JavaSerializeObject[" + key + "] not found");
        }
        return String.valueOf(value);
    }

    @Override
    public String optString(String key) {
        return optString(key, "");
    }

    @Override
    public String optString(String key, String defaultValue) {
        return SerializeHelper.toString(mMap.get(key), defaultValue);
    }

    @Override
    public long optLong(String key) {
        Object value = mMap.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    @Override
    public boolean optBoolean(String key) {
        Object value = mMap.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String && "true".equalsIgnoreCase((String) value);
    }

    @Override
    public SerializeObject optSerializeObject(String key) {
        Object value = mMap.get(key);
        return value instanceof SerializeObject ? (SerializeObject) value : null;
    }

    @Override
    public SerializeObject put(String key, Object value) {
        mMap.put(key, value);
        return this;
    }

    @Override
    public Set<String> keySet() {
        return mMap.keySet();
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), SerializeHelper.toJSON(entry.getValue()));
            } catch (JSONException e) {
                throw new IllegalStateException("Fail to convert " + entry.getKey(), e);
            }
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
