package org.brivirel.l;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The crash listeners of the runtime: a(listener) registers one, a(packageName, e) tells each of
 * them that the app packageName crashed with e.
 */
public interface b_2 {
    public interface a_2 {
        void a(String packageName, Throwable e);
    }

    List<a_2> LISTENERS = new CopyOnWriteArrayList<>();

    static void a(a_2 listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    static void a(String packageName, Throwable e) {
        for (a_2 listener : LISTENERS) {
            listener.a(packageName, e);
        }
    }
}
