package org.brivirel.component.view.b;

import org.brivirel.component.Component;

/** The gesture of a component's host view: it turns what the view is given into the component's events. */
public abstract class ViewGesture {
    protected final Component component;

    protected ViewGesture(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }

    /** The host view was tapped. */
    public abstract void onTap();
}
