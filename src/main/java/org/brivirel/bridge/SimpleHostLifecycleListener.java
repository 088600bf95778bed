package org.brivirel.bridge;

/**
 * A lifecycle listener of a page host (HybridManager.a / b) under its other name; the hooks are
 * HostLifecycleListener's.
 */
public class SimpleHostLifecycleListener extends HostLifecycleListener {
}
