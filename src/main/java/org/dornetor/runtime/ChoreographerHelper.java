/*
 * Caches one helper per ComponentKey; each helper holds the calling thread's Choreographer and
 * reflected handles to its postCallback and removeCallbacks methods that take an int, a Runnable
 * and an Object. getInstance creates a helper on the first request for a key and returns that same
 * helper until release drops it.
 */
package org.dornetor.runtime;

import android.view.Choreographer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.dornetor.component.core.ComponentKey;

/**
 * Holds reflective handles to {@link Choreographer}'s postCallback and removeCallbacks methods,
 * one instance per {@link ComponentKey}.
 */
public class ChoreographerHelper {
    private static final String METHOD_POST_CALLBACK = "postCallback";
    private static final String METHOD_REMOVE_CALLBACKS = "removeCallbacks";

    private Choreographer choreographer;
    private Method postCallbackMethod;
    private Method removeCallbacksMethod;

    /**
     * Plain HashMap with no locking, so key equality of ComponentKey decides which helper is
     * reused.
     */
    private static Map<ComponentKey, ChoreographerHelper> instances = new HashMap<>();

    /**
     * Choreographer.getInstance returns the calling thread's instance, so the first request for a
     * key must come from a thread with a Looper. If a lookup fails, the stack trace is printed,
     * and that field and any after it stay null.
     */
    private ChoreographerHelper() {
        choreographer = Choreographer.getInstance();
        try {
            postCallbackMethod =
                    choreographer
                            .getClass()
                            .getDeclaredMethod(
                                    METHOD_POST_CALLBACK, int.class, Runnable.class, Object.class);
            removeCallbacksMethod =
                    choreographer
                            .getClass()
                            .getDeclaredMethod(
                                    METHOD_REMOVE_CALLBACKS, int.class, Runnable.class, Object.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static ChoreographerHelper getInstance(ComponentKey componentKey) {
        if (instances.containsKey(componentKey)) {
            return instances.get(componentKey);
        } else {
            ChoreographerHelper instance = new ChoreographerHelper();
            instances.put(componentKey, instance);
            return instance;
        }
    }

    public static void release(ComponentKey componentKey) {
        if (instances.containsKey(componentKey)) {
            instances.remove(componentKey);
        }
    }
}
