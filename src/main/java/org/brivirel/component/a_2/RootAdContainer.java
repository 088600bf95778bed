package org.brivirel.component.a_2;

/** The root container of an ad's components (the feed ad); its areas find it up their parents. */
public interface RootAdContainer {
    /** The id of the ad bound to this container, or null before one is bound. */
    String getAdId();
}
