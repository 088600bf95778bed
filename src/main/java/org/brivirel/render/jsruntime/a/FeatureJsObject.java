package org.brivirel.render.jsruntime.a;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import org.brivirel.render.jsruntime.serialize.JsObject;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

/**
 * JsObject as the privately features read and write it: getStringOrEmpty and getStringOrNull read
 * a string, getBooleanOrNull a boolean, getArrayBufferOrNull an array buffer, getNestedObject and
 * optNestedObject a nested object, containsKey whether a key is there, keys the keys, toJson the
 * JSON; putText, putBuffer and putNested write.
 */
public class FeatureJsObject extends JsObject {

    public FeatureJsObject() {
    }

    /** The entries of a JSON object, nested objects as FeatureJsObject too. */
    public FeatureJsObject(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                values.put(key, new FeatureJsObject((JSONObject) value));
            } else if (value != JSONObject.NULL) {
                values.put(key, value);
            }
        }
    }

    public String getStringOrEmpty(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public String getStringOrNull(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public Boolean getBooleanOrNull(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value
                : value == null ? null : Boolean.valueOf(String.valueOf(value));
    }

    public ArrayBuffer getArrayBufferOrNull(String key) {
        Object value = values.get(key);
        return value instanceof ArrayBuffer ? (ArrayBuffer) value : null;
    }

    public FeatureJsObject getNestedObject(String key) {
        Object value = values.get(key);
        return value instanceof FeatureJsObject ? (FeatureJsObject) value : null;
    }

    public FeatureJsObject optNestedObject(String key) {
        return getNestedObject(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keys() {
        return values.keySet();
    }

    public JSONObject toJson() {
        return toJSONObject();
    }

    public FeatureJsObject putText(String key, String value) {
        values.put(key, value);
        return this;
    }

    public FeatureJsObject putBuffer(String key, ArrayBuffer value) {
        values.put(key, value);
        return this;
    }

    public FeatureJsObject putNested(String key, FeatureJsObject value) {
        values.put(key, value);
        return this;
    }
}
