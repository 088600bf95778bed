package org.brivirel.features.ad.b;

/** The native ad instance: load, the show and click reports of an ad, and destroy. */
public abstract class NativeAdFeatureInstance extends AdFeatureInstance {

    /** Loads the ads of the slot. */
    public abstract void load();

    /** Reports that the ad of the id was shown. */
    public abstract void reportAdShow(String adId);

    /** Reports that the ad of the id was clicked. */
    public abstract void reportAdClick(String adId);

    @Override
    public String getFeature() {
        return "service.ad.native";
    }
}
