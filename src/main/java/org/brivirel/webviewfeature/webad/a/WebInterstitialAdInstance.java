package org.brivirel.webviewfeature.webad.a;

import android.app.Activity;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;

/**
 * A web app's interstitial ad: show(callback) shows it; notifyClose() tells the onClose listeners
 * it closed.
 */
public abstract class WebInterstitialAdInstance extends org.brivirel.webviewfeature.webad.b.WebAdInstance {

    public WebInterstitialAdInstance(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /** Shows the ad; the callback hears whether it showed. */
    public abstract void show(FeatureCallback callback);

    /** Show, destroy, release and the listeners of service.ad.interstitial reach this ad. */
    @Override
    public org.brivirel.features.ad.b.AdFeatureInstance getFeatureInstance() {
        return new org.brivirel.features.ad.b.InterstitialAdFeatureInstance() {
            @Override
            public void show(FeatureCallback callback) {
                WebInterstitialAdInstance.this.show(callback);
            }

            @Override
            public void destroyInstance() {
                WebInterstitialAdInstance.this.destroy();
            }

            @Override
            public void dispose() {
                WebInterstitialAdInstance.this.releaseAd();
            }

            @Override
            public void addListener(ActionRequest request) {
                WebInterstitialAdInstance.this.addListener(request);
            }

            @Override
            public void removeListener(ActionRequest request) {
                WebInterstitialAdInstance.this.removeListener(request);
            }
        };
    }

    /** The ad closed: the onClose listeners hear it. */
    public void notifyClose() {
        dispatchEvent("onClose", ActionResponse.SUCCESS);
    }
}
