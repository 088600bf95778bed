package org.brivirel.bridge;

/** Where a lifecycle listener is registered: register(listener) adds it, unregister(listener) removes it. */
public interface HostLifecycleRegistry {

    void register(HostLifecycleListener listener);

    void unregister(HostLifecycleListener listener);
}
