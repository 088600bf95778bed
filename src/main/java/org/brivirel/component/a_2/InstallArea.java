package org.brivirel.component.a_2;

import org.brivirel.component.Component;

/** The install (download button) area of an ad. */
public interface InstallArea {
    /** The area's type as reported. */
    String getAreaType();

    boolean isAdMaterial();

    String getAdContainerType();

    /** True when the app may adapt the button's look (opacity) itself. */
    boolean isAdaptable();

    /** A gesture on the given component of the ad reaches the area. */
    void onGesture(Component component, int gesture);
}
