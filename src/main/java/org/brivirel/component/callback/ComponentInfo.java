package org.brivirel.component.callback;

import java.util.Map;

import org.brivirel.component.Component;
import org.brivirel.component.lifecycle.ComponentHostCallbacks;

/**
 * The render callback under the name the other version's widgets take: dispatchEvent is its event
 * call (onJsEventCallback(pageId, ref, event, component, params, attributes)), and the components that follow the
 * host activity's lifecycle register with it.
 */
public interface ComponentInfo extends org.brivirel.component.c.ComponentCallback {

    default void dispatchEvent(int pageId, int ref, String eventName, Component component,
            Map<String, Object> params, Map<String, Object> attributes) {
        onJsEventCallback(pageId, ref, eventName, component, params, attributes);
    }

    void addActivityStateListener(ComponentHostCallbacks listener);

    void removeActivityStateListener(ComponentHostCallbacks listener);
}
