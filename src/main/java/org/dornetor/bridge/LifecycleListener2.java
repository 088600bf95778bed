package org.dornetor.bridge;

/** LifecycleListener under the second name some features use. */
public abstract class LifecycleListener2 extends LifecycleListener {
}
