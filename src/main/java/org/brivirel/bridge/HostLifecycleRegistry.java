package org.brivirel.bridge;

/** Where a lifecycle listener is registered: a(listener) adds it, b(listener) removes it. */
public interface HostLifecycleRegistry {

    void a(HostLifecycleListener listener);

    void b(HostLifecycleListener listener);
}
