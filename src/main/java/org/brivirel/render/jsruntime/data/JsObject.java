package org.brivirel.render.jsruntime.data;

/**
 * A script object under the names the plugin host writes it with: put for numbers, booleans and
 * text, set for any other value (a number with a fraction, an array buffer or typed array, a
 * nested object or array).
 */
public class JsObject extends org.brivirel.render.jsruntime.serialize.JsObject {

    public JsObject put(String key, long value) {
        values.put(key, value);
        return this;
    }

    public JsObject put(String key, boolean value) {
        values.put(key, value);
        return this;
    }

    public JsObject set(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
