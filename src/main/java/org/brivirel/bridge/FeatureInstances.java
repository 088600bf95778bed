package org.brivirel.bridge;

/** InstanceManager under the name the ad features use, and the instances it keeps. */
public interface FeatureInstances {

    static InstanceManager getManager() {
        return InstanceManager.getInstance();
    }

    /** An instance a feature created for a page. */
    interface Instance {
        /** Releases the instance when its page goes. */
        void dispose();

        /** The feature the instance belongs to. */
        String getFeature();
    }
}
