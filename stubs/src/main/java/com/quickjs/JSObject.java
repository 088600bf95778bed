// Stand-in for com.quickjs.JSObject of the QuickJS Android binding: an object whose properties are
// kept on the Java side (the engine does not run here).
package com.quickjs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSObject extends JSValue {

    final Map<String, Object> properties = new LinkedHashMap<>();

    JSObject(JSContext context, boolean unused) {
        super(context);
    }

    public JSObject(JSContext context) {
        super(context);
    }

    public JSObject(JSContext context, JSONObject json) {
        super(context);
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, fromJson(context, json.opt(key)));
            }
        }
    }

    static Object fromJson(JSContext context, Object v) {
        if (v instanceof JSONObject) {
            return new JSObject(context, (JSONObject) v);
        }
        if (v instanceof JSONArray) {
            return new JSArray(context, (JSONArray) v);
        }
        return v == JSONObject.NULL ? null : v;
    }

    static Object toJson(Object v) {
        if (v instanceof JSArray) {
            return ((JSArray) v).toJSONArray();
        }
        if (v instanceof JSObject) {
            return ((JSObject) v).toJSONObject();
        }
        return v == null ? JSONObject.NULL : v;
    }

    public JSObject set(String key, int value) { properties.put(key, value); return this; }
    public JSObject set(String key, double value) { properties.put(key, value); return this; }
    public JSObject set(String key, boolean value) { properties.put(key, value); return this; }
    public JSObject set(String key, String value) { properties.put(key, value); return this; }
    public JSObject set(String key, JSValue value) { properties.put(key, value); return this; }

    public Object get(String key) {
        return properties.get(key);
    }

    public String getString(String key) {
        Object v = properties.get(key);
        return v == null ? null : v.toString();
    }

    public int getInteger(String key) {
        Object v = properties.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object v = properties.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public double getDouble(String key) {
        Object v = properties.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public JSObject getObject(String key) {
        Object v = properties.get(key);
        return v instanceof JSObject ? (JSObject) v : null;
    }

    public JSArray getArray(String key) {
        Object v = properties.get(key);
        return v instanceof JSArray ? (JSArray) v : null;
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    public String[] getKeys() {
        return properties.keySet().toArray(new String[0]);
    }

    public JSObject registerJavaMethod(JavaCallback callback, String name) {
        properties.put(name, callback);
        return this;
    }

    public JSObject registerJavaMethod(JavaVoidCallback callback, String name) {
        properties.put(name, callback);
        return this;
    }

    /** Calls a Java method registered on this object; script functions cannot run here. */
    public Object executeFunction(String name, JSArray parameters) {
        Object f = properties.get(name);
        if (f instanceof JavaCallback) {
            return ((JavaCallback) f).invoke(this, parameters);
        }
        if (f instanceof JavaVoidCallback) {
            ((JavaVoidCallback) f).invoke(this, parameters);
            return null;
        }
        if (properties.containsKey(name)) {
            throw new QuickJSException("TypeError: " + name + " is not a function");
        }
        // a function only a script would define does not exist here (no script runs): nothing to call
        return null;
    }

    public void executeVoidFunction(String name, JSArray parameters) {
        executeFunction(name, parameters);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JavaCallback || v instanceof JavaVoidCallback) {
                continue;
            }
            try {
                json.put(e.getKey(), toJson(v));
            } catch (JSONException ignore) {
                // keys are never null here
            }
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
