package org.brivirel.webviewfeature.webad.a;

import android.app.Activity;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web app's rewarded video ad: a(callback) loads it, b(callback) shows it; b(ended) tells the
 * onClose listeners it closed and whether the video played to its end.
 */
public abstract class WebRewardedVideoAdInstance extends org.brivirel.webviewfeature.webad.b.WebAdInstance {

    public WebRewardedVideoAdInstance(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public abstract void a(FeatureCallback callback);

    public abstract void b(FeatureCallback callback);

    /** Load, show, destroy, release and the listeners of service.ad.rewardedVideo reach this ad. */
    @Override
    public org.brivirel.features.ad.b.AdFeatureInstance getFeatureInstance() {
        return new org.brivirel.features.ad.b.RewardedVideoAdFeatureInstance() {
            @Override
            public void a(FeatureCallback callback) {
                WebRewardedVideoAdInstance.this.a(callback);
            }

            @Override
            public void b(FeatureCallback callback) {
                WebRewardedVideoAdInstance.this.b(callback);
            }

            @Override
            public void a() {
                WebRewardedVideoAdInstance.this.c();
            }

            @Override
            public void dispose() {
                WebRewardedVideoAdInstance.this.d();
            }

            @Override
            public void b(ActionRequest request) {
                WebRewardedVideoAdInstance.this.b(request);
            }

            @Override
            public void c(ActionRequest request) {
                WebRewardedVideoAdInstance.this.c(request);
            }
        };
    }

    public void b(boolean ended) {
        JSONObject close = new JSONObject();
        try {
            close.put("isEnded", ended);
        } catch (JSONException e) {
            return;
        }
        a("onClose", new ActionResponse(close));
    }
}
