package org.brivirel.bridge;

/** Where a lifecycle listener is registered: a(listener) adds it, b(listener) removes it. */
public interface HostLifecycleRegistry {

    void register(HostLifecycleListener listener);

    void unregister(HostLifecycleListener listener);
}
