// Stand-in for com.eclipsesource.v8.V8Object of J2V8: an object whose properties and Java methods
// are kept on the Java side (the engine does not run here).
package com.eclipsesource.v8;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class V8Object extends V8Value {

    /** What a script reads where nothing is set. */
    static final V8Object UNDEFINED = new Undefined();

    final Map<String, Object> properties = new LinkedHashMap<>();

    V8Object() {
        super(null);
    }

    public V8Object(V8 v8) {
        super(v8);
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    public String[] getKeys() {
        return properties.keySet().toArray(new String[0]);
    }

    public Object get(String key) {
        return properties.containsKey(key) ? properties.get(key) : UNDEFINED;
    }

    public String getString(String key) {
        Object value = properties.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInteger(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public V8Object getObject(String key) {
        Object value = get(key);
        return value instanceof V8Object ? (V8Object) value : null;
    }

    public V8Object add(String key, int value) {
        properties.put(key, value);
        return this;
    }

    public V8Object add(String key, boolean value) {
        properties.put(key, value);
        return this;
    }

    public V8Object add(String key, double value) {
        properties.put(key, value);
        return this;
    }

    public V8Object add(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public V8Object add(String key, V8Value value) {
        properties.put(key, value);
        return this;
    }

    public V8Object addNull(String key) {
        properties.put(key, null);
        return this;
    }

    public V8Object registerJavaMethod(JavaCallback callback, String jsFunctionName) {
        properties.put(jsFunctionName, callback);
        return this;
    }

    public V8Object registerJavaMethod(JavaVoidCallback callback, String jsFunctionName) {
        properties.put(jsFunctionName, callback);
        return this;
    }

    /** The public method of the object with these parameter types, called with the script's numbers converted. */
    public V8Object registerJavaMethod(final Object object, String methodName, String jsFunctionName,
            final Class<?>[] parameterTypes) {
        final Method method;
        try {
            method = object.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        return registerJavaMethod(new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                Object[] args = new Object[parameterTypes.length];
                for (int i = 0; i < args.length && i < parameters.length(); i++) {
                    Object value = parameters.get(i);
                    Class<?> type = parameterTypes[i];
                    if (value instanceof Number && (type == int.class || type == Integer.class)) {
                        value = ((Number) value).intValue();
                    } else if (value instanceof Number && (type == long.class || type == Long.class)) {
                        value = ((Number) value).longValue();
                    } else if (value instanceof Number && (type == float.class || type == Float.class)) {
                        value = ((Number) value).floatValue();
                    }
                    args[i] = value;
                }
                try {
                    return method.invoke(object, args);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new V8RuntimeException(String.valueOf(e.getCause() != null ? e.getCause() : e));
                }
            }
        }, jsFunctionName);
    }

    /**
     * Calls a Java method registered on this object. A function only a script would define does not
     * exist here (no script runs), so a call of a name that holds nothing does nothing.
     */
    public void executeVoidFunction(String name, V8Array parameters) {
        Object function = properties.get(name);
        V8Array args = parameters != null ? parameters : new V8Array(getRuntime());
        try {
            if (function instanceof JavaCallback) {
                ((JavaCallback) function).invoke(this, args);
            } else if (function instanceof JavaVoidCallback) {
                ((JavaVoidCallback) function).invoke(this, args);
            } else if (properties.containsKey(name)) {
                throw new V8ScriptException("", 0, "TypeError: " + name + " is not a function", null);
            }
        } finally {
            if (args != parameters) {
                args.release();
            }
        }
    }

    @Override
    public String toString() {
        return isUndefined() ? "undefined" : "[object Object]";
    }

    static class Undefined extends V8Object {

        @Override
        public boolean isUndefined() {
            return true;
        }

        @Override
        public V8Object add(String key, V8Value value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void release() {
        }
    }
}
