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
public abstract class b_2 extends org.brivirel.webviewfeature.webad.b.f_2 {

    public b_2(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public abstract void a(FeatureCallback callback);

    public abstract void b(FeatureCallback callback);

    /** Load, show, destroy, release and the listeners of service.ad.rewardedVideo reach this ad. */
    @Override
    public org.brivirel.features.ad.b.f_2 getFeatureInstance() {
        return new org.brivirel.features.ad.b.e_2() {
            @Override
            public void a(FeatureCallback callback) {
                b_2.this.a(callback);
            }

            @Override
            public void b(FeatureCallback callback) {
                b_2.this.b(callback);
            }

            @Override
            public void a() {
                b_2.this.c();
            }

            @Override
            public void dispose() {
                b_2.this.d();
            }

            @Override
            public void b(ActionRequest request) {
                b_2.this.b(request);
            }

            @Override
            public void c(ActionRequest request) {
                b_2.this.c(request);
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
