package org.brivirel.component.view;

import org.brivirel.component.Component;

/** A view that a component hosts: it knows the component it shows. */
public interface ComponentHost {
    Component getComponent();

    void setComponent(Component component);
}
