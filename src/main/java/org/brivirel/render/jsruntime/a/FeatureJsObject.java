package org.brivirel.render.jsruntime.a;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import org.brivirel.render.jsruntime.serialize.JsObject;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

/**
 * JsObject under the names of the privately features: f and g read a string (f gives "" when
 * missing), e a boolean, h an array buffer, i and n a nested object, q whether a key is there,
 * c the keys, b() the JSON; b and a (key, value) write.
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

    public String f(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public String g(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public Boolean e(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value
                : value == null ? null : Boolean.valueOf(String.valueOf(value));
    }

    public ArrayBuffer h(String key) {
        Object value = values.get(key);
        return value instanceof ArrayBuffer ? (ArrayBuffer) value : null;
    }

    public FeatureJsObject i(String key) {
        Object value = values.get(key);
        return value instanceof FeatureJsObject ? (FeatureJsObject) value : null;
    }

    public FeatureJsObject n(String key) {
        return i(key);
    }

    public boolean q(String key) {
        return values.containsKey(key);
    }

    public Set<String> c() {
        return values.keySet();
    }

    public JSONObject b() {
        return toJSONObject();
    }

    public FeatureJsObject b(String key, String value) {
        values.put(key, value);
        return this;
    }

    public FeatureJsObject a(String key, ArrayBuffer value) {
        values.put(key, value);
        return this;
    }

    public FeatureJsObject a(String key, FeatureJsObject value) {
        values.put(key, value);
        return this;
    }
}
