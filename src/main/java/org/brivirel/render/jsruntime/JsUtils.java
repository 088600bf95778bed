package org.brivirel.render.jsruntime;

import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/** Helpers for the script runtime: releasing its handles, converting values, exposing objects. */
public class JsUtils {

    /** Releases a runtime handle; null or one released before is left alone. */
    public static void release(Releasable releasable) {
        if (releasable != null) {
            releasable.release();
        }
    }

    public static V8Object toV8Object(V8 v8, Map<String, ?> map) {
        return V8ObjectUtils.toV8Object(v8, map);
    }

    /**
     * Makes each public method the object's class declares a global function of the object's
     * runtime, under the method's name, so the script calls it directly (setTimeout ...).
     */
    public static void register(V8Object object) {
        V8 v8 = object.getRuntime();
        for (Method method : object.getClass().getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())) {
                v8.registerJavaMethod(object, method.getName(), method.getName(), method.getParameterTypes());
            }
        }
    }
}
