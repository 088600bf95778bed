package org.brivirel.features.ad.a;

import android.app.Activity;

/** The base of the interstitial ad instances: the ad slot (posId) of the activity. */
public abstract class InterstitialAdSlotInstance extends org.brivirel.features.ad.b.InterstitialAdFeatureInstance {
    protected final Activity activity;
    protected final String posId;

    public InterstitialAdSlotInstance(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    /** The ad adid loaded: the onLoad listeners get it with its price and price level. */
    public void notifyLoad(String adid, int price, String priceLevel) {
        org.json.JSONObject load = new org.json.JSONObject();
        try {
            load.put("adid", adid);
            load.put("price", price);
            load.put("priceLevel", priceLevel);
        } catch (org.json.JSONException e) {
            return;
        }
        dispatchLoad(load);
    }

    /** The ad was clicked: the onClick listeners get the click area; message names it in the log. */
    public void notifyClick(int area, String message) {
        dispatchClick(area);
    }
}
