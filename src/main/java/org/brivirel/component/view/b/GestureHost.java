package org.brivirel.component.view.b;

/** A host view that has a gesture (ViewGesture) turning its touches into its component's events. */
public interface GestureHost {
    void setGesture(ViewGesture gesture);

    ViewGesture getGesture();
}
