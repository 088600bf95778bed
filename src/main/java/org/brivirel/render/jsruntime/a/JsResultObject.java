package org.brivirel.render.jsruntime.a;

/** The script object a feature builds on the Java side; getIntOrZero(key) reads back an int it put. */
public class JsResultObject extends FeatureJsObject {

    public JsResultObject putInt(String key, int value) {
        values.put(key, value);
        return this;
    }

    public int getIntOrZero(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public JsResultObject putValue(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
