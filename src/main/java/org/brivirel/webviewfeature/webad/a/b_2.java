package org.brivirel.webviewfeature.webad.a;

import android.app.Activity;

import org.brivirel.bridge.ao;
import org.brivirel.bridge.f_2;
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

    public abstract void a(f_2 callback);

    public abstract void b(f_2 callback);

    public void b(boolean ended) {
        JSONObject close = new JSONObject();
        try {
            close.put("isEnded", ended);
        } catch (JSONException e) {
            return;
        }
        a("onClose", new ao(close));
    }
}
