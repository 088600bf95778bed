/*
 * Keeps one scheduler per ComponentType in a shared HashMap, guarded by the synchronized static
 * methods. Each scheduler binds to the Choreographer of the thread that first requested it and
 * looks up its postCallback and removeCallbacks methods by reflection; if lookup fails the trace
 * is printed and those fields stay null.
 */
package org.brivirel.vcard.runtime;

import android.view.Choreographer;

import org.brivirel.vcard.component.lifecycle.ComponentType;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FrameCallbackScheduler {
    private static Map<ComponentType, FrameCallbackScheduler> INSTANCES = new HashMap<>();
    private Choreographer choreographer;
    private Method postCallbackMethod;
    private Method removeCallbacksMethod;

    private FrameCallbackScheduler() {
        // Choreographer.getInstance is per thread and throws on a thread without a Looper, so
        // getInstance must run on a Looper thread.
        choreographer = Choreographer.getInstance();
        try {
            postCallbackMethod = choreographer.getClass().getDeclaredMethod("postCallback", int.class, Runnable.class, Object.class);
            removeCallbacksMethod = choreographer.getClass().getDeclaredMethod("removeCallbacks", int.class, Runnable.class, Object.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static synchronized FrameCallbackScheduler getInstance(ComponentType componentType) {
        if (INSTANCES.containsKey(componentType)) {
            return INSTANCES.get(componentType);
        }
        FrameCallbackScheduler scheduler = new FrameCallbackScheduler();
        INSTANCES.put(componentType, scheduler);
        return scheduler;
    }

    /**
     * After removal the next getInstance for that type builds a fresh scheduler, bound to
     * whichever thread asks.
     */
    public static synchronized void remove(ComponentType componentType) {
        if (INSTANCES.containsKey(componentType)) {
            INSTANCES.remove(componentType);
        }
    }
}
