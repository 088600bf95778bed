// Stand-in for com.quickjs.JSArray of the QuickJS Android binding: an array kept on the Java side.
package com.quickjs;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class JSArray extends JSObject {

    final List<Object> items = new ArrayList<>();

    public JSArray(JSContext context) {
        super(context);
    }

    public JSArray(JSContext context, JSONArray json) {
        super(context);
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                items.add(fromJson(context, json.opt(i)));
            }
        }
    }

    public JSArray(JSContext context, Object[] values) {
        this(context, new JSONArray(java.util.Arrays.asList(values)));
    }

    public JSArray push(int value) { items.add(value); return this; }
    public JSArray push(double value) { items.add(value); return this; }
    public JSArray push(boolean value) { items.add(value); return this; }
    public JSArray push(String value) { items.add(value); return this; }
    public JSArray push(JSValue value) { items.add(value); return this; }

    public int length() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }

    public String getString(int index) {
        Object v = items.get(index);
        return v == null ? null : v.toString();
    }

    public int getInteger(int index) {
        Object v = items.get(index);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public boolean getBoolean(int index) {
        Object v = items.get(index);
        return v instanceof Boolean && (Boolean) v;
    }

    public double getDouble(int index) {
        Object v = items.get(index);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public JSObject getObject(int index) {
        Object v = items.get(index);
        return v instanceof JSObject ? (JSObject) v : null;
    }

    public JSArray getArray(int index) {
        Object v = items.get(index);
        return v instanceof JSArray ? (JSArray) v : null;
    }

    public JSONArray toJSONArray() {
        JSONArray json = new JSONArray();
        for (Object v : items) {
            json.put(toJson(v));
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSONArray().toString();
    }
}
