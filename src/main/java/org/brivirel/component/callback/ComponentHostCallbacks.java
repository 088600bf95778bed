package org.brivirel.component.callback;

/** ComponentHostCallbacks under the name the map and video components implement. */
public interface ComponentHostCallbacks extends org.brivirel.component.lifecycle.ComponentHostCallbacks {
}
