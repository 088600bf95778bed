package org.brivirel.bridge;

/** The lifecycle listener ab under the name the dialogs and features register with. */
public abstract class LifecycleListener extends HostLifecycleListener {
}
