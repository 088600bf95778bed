package org.brivirel.features.ad.b;

/** The interstitial ad instance: show (the callback gets the answer) and destroy. */
public abstract class InterstitialAdFeatureInstance extends AdFeatureInstance {

    /** Shows the ad; the callback gets the answer. */
    public abstract void show(org.brivirel.bridge.FeatureCallback callback);

    @Override
    public String getFeature() {
        return "service.ad.interstitial";
    }
}
