package org.brivirel.vcard.bridge;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.util.Map;

/**
 * Turns the V8 values a script passes to the bridge into Java values: objects into maps, arrays
 * into lists, nested values alike.
 */
public class BridgeUtils {

    public static Map<String, ? super Object> toMap(V8Object object) {
        return V8ObjectUtils.toMap(object);
    }

    public static Object toJavaObject(V8Object object) {
        if (object instanceof V8Array) {
            return V8ObjectUtils.toList((V8Array) object);
        }
        return toMap(object);
    }
}
