package org.brivirel.bridge;

/** The lifecycle listener HostLifecycleListener under the name the dialogs and features register with. */
public abstract class LifecycleListener extends HostLifecycleListener {
}
