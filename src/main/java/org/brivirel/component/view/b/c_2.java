package org.brivirel.component.view.b;

/** A host view that has a gesture (d_2) turning its touches into its component's events. */
public interface c_2 {
    void setGesture(d_2 gesture);

    d_2 getGesture();
}
