package org.brivirel.webviewfeature.webad.a;

import android.app.Activity;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;

/** A web app's interstitial ad: a(callback) shows it; g() tells the onClose listeners it closed. */
public abstract class a_2 extends org.brivirel.webviewfeature.webad.b.f_2 {

    public a_2(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /** Shows the ad; the callback hears whether it showed. */
    public abstract void a(FeatureCallback callback);

    /** Show, destroy, release and the listeners of service.ad.interstitial reach this ad. */
    @Override
    public org.brivirel.features.ad.b.f_2 getFeatureInstance() {
        return new org.brivirel.features.ad.b.c_2() {
            @Override
            public void a(FeatureCallback callback) {
                a_2.this.a(callback);
            }

            @Override
            public void a() {
                a_2.this.c();
            }

            @Override
            public void dispose() {
                a_2.this.d();
            }

            @Override
            public void b(ActionRequest request) {
                a_2.this.b(request);
            }

            @Override
            public void c(ActionRequest request) {
                a_2.this.c(request);
            }
        };
    }

    /** The ad closed: the onClose listeners hear it. */
    public void g() {
        a("onClose", ActionResponse.SUCCESS);
    }
}
