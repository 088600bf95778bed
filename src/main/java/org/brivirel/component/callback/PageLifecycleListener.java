package org.brivirel.component.callback;

public interface PageLifecycleListener {
}
