package org.brivirel.vcard.render.jsruntime.serialize;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.util.Set;

/**
 * The parameters of a script call, or the result handed back to the script, by key. A getter
 * gives null for a key that is not there, and throws JsException for a value of another type.
 */
public interface SerializedParams {

    boolean has(String key);

    Set<String> keys();

    String getString(String key) throws JsException;

    /**
     * The value as text, whatever its type; null when the key is not there.
     */
    String getValue(String key);

    /**
     * Throws JsException also when the key is not there, as a boolean cannot be null.
     */
    boolean getBoolean(String key) throws JsException;

    SerializedParams getObject(String key) throws JsException;

    /**
     * Like getObject, but gives null instead of throwing.
     */
    SerializedParams getNullableObject(String key);

    ArrayBuffer getArrayBuffer(String key) throws JsException;

    SerializedParams put(String key, Object value);

    SerializedParams putString(String key, String value);
}
