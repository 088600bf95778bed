package org.brivirel.component.view.b;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.component.Component;

/**
 * The gesture of a component's host view: a tap is the "click" event. The component may take an
 * event first (preConsumeEvent) and fire it itself later with fireEvent(event, params, true); an event goes
 * to the app's script only when the script listens to it on the component.
 */
public class ClickGesture extends ViewGesture {

    public ClickGesture(Component component) {
        super(component);
    }

    @Override
    public void onTap() {
        fireEvent("click", new HashMap<>(), false);
    }

    /**
     * Fires event of the component with params; unless dispatch is true, the component may take it
     * first and then nothing goes now.
     */
    public void fireEvent(String event, Map<String, Object> params, boolean dispatch) {
        if (!dispatch && component.preConsumeEvent(event, params, false)) {
            return;
        }
        if (component.getCallback() == null || !component.getDomEvents().contains(event)) {
            return;
        }
        component.getCallback().onJsEventCallback(component.getPageId(), component.getRef(), event, component,
                params, null);
    }
}
