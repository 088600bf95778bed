package org.brivirel.l;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The crash listeners of the runtime: register(listener) registers one, notifyCrash(packageName, e) tells each of
 * them that the app packageName crashed with e.
 */
public interface CrashListeners {
    public interface Listener {
        void onCrash(String packageName, Throwable e);
    }

    List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    static void register(Listener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    static void notifyCrash(String packageName, Throwable e) {
        for (Listener listener : LISTENERS) {
            listener.onCrash(packageName, e);
        }
    }
}
