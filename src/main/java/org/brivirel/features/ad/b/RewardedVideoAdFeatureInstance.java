package org.brivirel.features.ad.b;

/** The rewarded video ad instance: load and show (each callback gets its answer), and destroy. */
public abstract class RewardedVideoAdFeatureInstance extends AdFeatureInstance {

    /** Loads the video; the callback gets the answer. */
    public abstract void load(org.brivirel.bridge.FeatureCallback callback);

    /** Shows the loaded video; the callback gets the answer. */
    public abstract void show(org.brivirel.bridge.FeatureCallback callback);

    /** The video closed: the onClose listeners hear whether it was watched to the end. */
    public void dispatchClose(boolean isEnded) {
        org.json.JSONObject close = new org.json.JSONObject();
        try {
            close.put("isEnded", isEnded);
        } catch (org.json.JSONException e) {
            return;
        }
        dispatchEvent("onClose", new org.brivirel.bridge.ActionResponse(close));
    }

    @Override
    public String getFeature() {
        return "service.ad.rewardedVideo";
    }
}
