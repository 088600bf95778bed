package org.brivirel.widgets.adcustom;

/** The provider ("AdCustom") that loads the custom ads of the pages' ad-custom components. */
public interface AdCustomProvider {
    /** Releases the ad views it keeps (on low memory). */
    void release();
}
