package org.brivirel.webviewfeature.webad.a;

import android.app.Activity;

import org.brivirel.bridge.ao;
import org.brivirel.bridge.f_2;

/** A web app's interstitial ad: a(callback) shows it; g() tells the onClose listeners it closed. */
public abstract class a_2 extends org.brivirel.webviewfeature.webad.b.f_2 {

    public a_2(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /** Shows the ad; the callback hears whether it showed. */
    public abstract void a(f_2 callback);

    /** The ad closed: the onClose listeners hear it. */
    public void g() {
        a("onClose", ao.a);
    }
}
