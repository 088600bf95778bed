package org.brivirel.common.resident;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The resident (background running) manager of an app: the listeners added by a(listener) are told
 * by a(allowed) each time the app's permission to keep running in the background changes.
 */
public class a_2 {

    /** Told when the permission to run in the background changes. */
    public interface a_3 {
        void a(boolean isAllowedBackgroundRunning);
    }

    private final List<a_3> listeners = new CopyOnWriteArrayList<>();

    public void a(a_3 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void a(boolean isAllowedBackgroundRunning) {
        for (a_3 listener : listeners) {
            listener.a(isAllowedBackgroundRunning);
        }
    }
}
