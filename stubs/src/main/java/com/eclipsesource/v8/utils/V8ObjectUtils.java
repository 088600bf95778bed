// Stand-in for com.eclipsesource.v8.utils.V8ObjectUtils of J2V8: converts Java maps, lists and
// values into the runtime's objects and arrays, and back.
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V8ObjectUtils {

    public static V8Object toV8Object(V8 v8, Map<String, ? extends Object> map) {
        V8Object result = new V8Object(v8);
        for (Map.Entry<String, ? extends Object> entry : map.entrySet()) {
            Object value = toV8Value(v8, entry.getValue());
            if (value instanceof V8Value) {
                result.add(entry.getKey(), (V8Value) value);
                if (value != entry.getValue()) {
                    ((V8Value) value).release();
                }
            } else if (value instanceof Integer) {
                result.add(entry.getKey(), (Integer) value);
            } else if (value instanceof Double) {
                result.add(entry.getKey(), (Double) value);
            } else if (value instanceof Boolean) {
                result.add(entry.getKey(), (Boolean) value);
            } else if (value instanceof String) {
                result.add(entry.getKey(), (String) value);
            } else {
                result.addNull(entry.getKey());
            }
        }
        return result;
    }

    public static V8Array toV8Array(V8 v8, List<? extends Object> list) {
        V8Array result = new V8Array(v8);
        for (Object value : list) {
            pushValue(v8, result, value);
        }
        return result;
    }

    public static void pushValue(V8 v8, V8Array result, Object value) {
        Object v8Value = toV8Value(v8, value);
        result.push(v8Value);
        if (v8Value != value) {
            ((V8Value) v8Value).release();
        }
    }

    /** Maps, lists and buffers become handles of the runtime; longs and floats become doubles. */
    private static Object toV8Value(V8 v8, Object value) {
        if (value == null || value instanceof Integer || value instanceof Double || value instanceof String
                || value instanceof Boolean || value instanceof V8Value) {
            return value;
        }
        if (value instanceof Long || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, ? extends Object> map = (Map<String, ? extends Object>) value;
            return toV8Object(v8, map);
        }
        if (value instanceof List) {
            return toV8Array(v8, (List<?>) value);
        }
        if (value instanceof ArrayBuffer) {
            return new V8ArrayBuffer(v8, ((ArrayBuffer) value).getByteBuffer());
        }
        throw new IllegalStateException("Unsupported Object of type: " + value.getClass());
    }

    public static Map<String, ? super Object> toMap(V8Object object) {
        Map<String, ? super Object> result = new HashMap<>();
        if (object == null || object.isUndefined()) {
            return result;
        }
        for (String key : object.getKeys()) {
            Object value = object.get(key);
            if (!(value instanceof JavaCallback || value instanceof JavaVoidCallback)) {
                result.put(key, toJava(value));
            }
        }
        return result;
    }

    public static List<? super Object> toList(V8Array array) {
        List<? super Object> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (!(value instanceof JavaCallback || value instanceof JavaVoidCallback)) {
                result.add(toJava(value));
            }
        }
        return result;
    }

    private static Object toJava(Object value) {
        if (value instanceof V8Array) {
            return toList((V8Array) value);
        }
        if (value instanceof V8ArrayBuffer) {
            return new ArrayBuffer(((V8ArrayBuffer) value).getBackingStore());
        }
        if (value instanceof V8Object) {
            return ((V8Object) value).isUndefined() ? null : toMap((V8Object) value);
        }
        return value;
    }
}
