package org.brivirel.features.ad.b;

/** The native ad instance: load, the show and click reports of an ad, and destroy. */
public abstract class NativeAdFeatureInstance extends AdFeatureInstance {

    /** Loads the ads of the slot. */
    public abstract void b();

    /** Reports that the ad of the id was shown. */
    public abstract void a(String adId);

    /** Reports that the ad of the id was clicked. */
    public abstract void b(String adId);

    @Override
    public String getFeature() {
        return "service.ad.native";
    }
}
