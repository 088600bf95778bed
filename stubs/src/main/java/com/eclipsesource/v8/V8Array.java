// Stand-in for com.eclipsesource.v8.V8Array of J2V8: an array kept on the Java side.
package com.eclipsesource.v8;

import java.util.ArrayList;
import java.util.List;

public class V8Array extends V8Object {

    final List<Object> items = new ArrayList<>();

    public V8Array(V8 v8) {
        super(v8);
    }

    public int length() {
        return items.size();
    }

    public Object get(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : UNDEFINED;
    }

    public String getString(int index) {
        Object value = get(index);
        return value instanceof String ? (String) value : null;
    }

    public V8Array push(int value) {
        items.add(value);
        return this;
    }

    public V8Array push(String value) {
        items.add(value);
        return this;
    }

    public V8Array push(V8Value value) {
        items.add(value);
        return this;
    }

    public V8Array push(Object value) {
        if (value == null || value instanceof Integer || value instanceof Double || value instanceof String
                || value instanceof Boolean || value instanceof V8Value) {
            items.add(value);
        } else if (value instanceof Long || value instanceof Float) {
            items.add(((Number) value).doubleValue());
        } else {
            throw new IllegalArgumentException();
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            text.append(i > 0 ? "," : "").append(items.get(i) == null ? "" : items.get(i));
        }
        return text.toString();
    }
}
