package org.brivirel.component.view.b;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.component.Component;

/**
 * The gesture of a component's host view: a tap is the "click" event. The component may take an
 * event first (preConsumeEvent) and fire it itself later with a(event, params, true); an event goes
 * to the app's script only when the script listens to it on the component.
 */
public class a_2 extends d_2 {

    public a_2(Component component) {
        super(component);
    }

    @Override
    public void a() {
        a("click", new HashMap<>(), false);
    }

    /**
     * Fires event of the component with params; unless dispatch is true, the component may take it
     * first and then nothing goes now.
     */
    public void a(String event, Map<String, Object> params, boolean dispatch) {
        if (!dispatch && component.preConsumeEvent(event, params, false)) {
            return;
        }
        if (component.getCallback() == null || !component.getDomEvents().contains(event)) {
            return;
        }
        component.getCallback().a(component.getPageId(), component.getRef(), event, component,
                params, null);
    }
}
