package org.brivirel.features.ad.instance;

/** An ad instance a page created through an ad feature (InstanceManager keeps it by id). */
public interface AdInstance {
    /** Releases the ad when its page goes. */
    void release();

    /** The feature the instance belongs to. */
    String getFeatureName();
}
