package org.brivirel;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The hook the platform sets (a(a_3)) to see the activities the runtime starts first: a(activity,
 * intent) asks it, and true means the hook started the intent itself.
 */
public interface a_2 {

    interface a_3 {
        boolean a(Activity activity, Intent intent);
    }

    AtomicReference<a_3> HOOK = new AtomicReference<>();
    /** Set while the hook runs: a start the hook makes itself goes to the platform, not back to it. */
    ThreadLocal<Boolean> HOOKING = new ThreadLocal<>();

    static void a(a_3 hook) {
        HOOK.set(hook);
    }

    static boolean a(Activity activity, Intent intent) {
        a_3 hook = HOOK.get();
        if (hook == null || HOOKING.get() != null) {
            return false;
        }
        HOOKING.set(Boolean.TRUE);
        try {
            return hook.a(activity, intent);
        } finally {
            HOOKING.remove();
        }
    }
}
