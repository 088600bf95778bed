package org.brivirel.features.ad.b;

/**
 * What every ad instance of the ad feature is: its page listeners (AdEventInstance), and destroy.
 */
public abstract class AdFeatureInstance extends org.brivirel.features.ad.b.AdEventInstance {

    /** Destroys the instance. */
    public abstract void destroyInstance();
}
