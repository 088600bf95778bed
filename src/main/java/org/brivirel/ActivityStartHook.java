package org.brivirel;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The hook the platform sets (setInterceptor(hook)) to see the activities the runtime starts first: handle(activity,
 * intent) asks it, and true means the hook started the intent itself.
 */
public interface ActivityStartHook {

    interface Interceptor {
        boolean intercept(Activity activity, Intent intent);
    }

    AtomicReference<Interceptor> HOOK = new AtomicReference<>();
    /** Set while the hook runs: a start the hook makes itself goes to the platform, not back to it. */
    ThreadLocal<Boolean> HOOKING = new ThreadLocal<>();

    static void setInterceptor(Interceptor hook) {
        HOOK.set(hook);
    }

    static boolean handle(Activity activity, Intent intent) {
        Interceptor hook = HOOK.get();
        if (hook == null || HOOKING.get() != null) {
            return false;
        }
        HOOKING.set(Boolean.TRUE);
        try {
            return hook.intercept(activity, intent);
        } finally {
            HOOKING.remove();
        }
    }
}
