package org.brivirel.component.callback;

/** ComponentHostCallbacks under the name the web component implements. */
public interface PageLifecycleListener extends org.brivirel.component.lifecycle.ComponentHostCallbacks {
}
