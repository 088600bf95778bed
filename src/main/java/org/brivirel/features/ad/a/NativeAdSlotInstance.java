package org.brivirel.features.ad.a;

import android.app.Activity;

import java.util.List;

import org.brivirel.bridge.ActionResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The base of the native ad instances: the ad slot (posId) of the activity, and its loaded ads. */
public abstract class NativeAdSlotInstance extends org.brivirel.features.ad.b.NativeAdFeatureInstance {
    protected final Activity activity;
    protected final String posId;

    public NativeAdSlotInstance(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    /** The ads loaded: the onLoad listeners get {"adList": [...]}. */
    public void notifyLoad(List<org.brivirel.a.NativeAdEntity> adList) {
        JSONObject data = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (org.brivirel.a.NativeAdEntity ad : adList) {
                array.put(ad.toJson());
            }
            data.put("adList", array);
        } catch (JSONException e) {
            dispatchError(1000, e.getMessage());
            return;
        }
        dispatchEvent("onLoad", new ActionResponse(data));
    }
}
