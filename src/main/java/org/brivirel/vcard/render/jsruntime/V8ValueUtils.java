package org.brivirel.vcard.render.jsruntime;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.util.Map;

/** Handles of the card's J2V8 runtime: releasing them and converting Java values into it. */
public class V8ValueUtils {

    /** Releases a handle; null or one released before is left alone. */
    public static void release(V8Value value) {
        if (value != null && !value.isReleased()) {
            value.release();
        }
    }

    public static void releaseAll(V8Value value, V8Value... others) {
        release(value);
        if (others != null) {
            for (V8Value other : others) {
                release(other);
            }
        }
    }

    public static V8Object toV8Object(V8 v8, Map<String, ?> map) {
        return V8ObjectUtils.toV8Object(v8, map);
    }

    /** Pushes a Java value (null, number, boolean, string, map, list or handle) onto the array. */
    public static void pushValue(V8Array array, Object value) {
        V8ObjectUtils.pushValue(array.getRuntime(), array, value);
    }
}
