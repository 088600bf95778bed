package org.brivirel.webviewfeature.webad.a;

import android.app.Activity;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web app's rewarded video ad: load(callback) loads it, show(callback) shows it;
 * notifyClose(ended) tells the onClose listeners it closed and whether the video played to its
 * end.
 */
public abstract class WebRewardedVideoAdInstance extends org.brivirel.webviewfeature.webad.b.WebAdInstance {

    public WebRewardedVideoAdInstance(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public abstract void load(FeatureCallback callback);

    public abstract void show(FeatureCallback callback);

    /** Load, show, destroy, release and the listeners of service.ad.rewardedVideo reach this ad. */
    @Override
    public org.brivirel.features.ad.b.AdFeatureInstance getFeatureInstance() {
        return new org.brivirel.features.ad.b.RewardedVideoAdFeatureInstance() {
            @Override
            public void load(FeatureCallback callback) {
                WebRewardedVideoAdInstance.this.load(callback);
            }

            @Override
            public void show(FeatureCallback callback) {
                WebRewardedVideoAdInstance.this.show(callback);
            }

            @Override
            public void destroyInstance() {
                WebRewardedVideoAdInstance.this.destroy();
            }

            @Override
            public void dispose() {
                WebRewardedVideoAdInstance.this.releaseAd();
            }

            @Override
            public void addListener(ActionRequest request) {
                WebRewardedVideoAdInstance.this.addListener(request);
            }

            @Override
            public void removeListener(ActionRequest request) {
                WebRewardedVideoAdInstance.this.removeListener(request);
            }
        };
    }

    public void notifyClose(boolean ended) {
        JSONObject close = new JSONObject();
        try {
            close.put("isEnded", ended);
        } catch (JSONException e) {
            return;
        }
        dispatchEvent("onClose", new ActionResponse(close));
    }
}
