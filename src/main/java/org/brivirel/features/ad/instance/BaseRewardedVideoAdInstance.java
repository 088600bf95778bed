package org.brivirel.features.ad.instance;

import android.app.Activity;
import android.text.TextUtils;

import org.brivirel.bridge.Callback2;
import org.brivirel.features.ad.b.RewardedVideoAdFeatureInstance;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The rewarded video ad instance under the readable names the platform's instance uses: load and
 * show by ad id, the page's listeners (listenerMap, the same map as the instance's
 * eventListeners) and the events it sends them (notifyLoad, notifyError, notifyClose, notifyClick,
 * notifyStatusChanged).
 */
public abstract class BaseRewardedVideoAdInstance extends RewardedVideoAdFeatureInstance {

    protected final Activity activity;
    protected final String posId;

    /** The page's listeners of each event, by callback id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final Map<String, Map<String, Callback2>> listenerMap = (Map) eventListeners;

    protected BaseRewardedVideoAdInstance(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public abstract void load(Callback2 callback, String adid, String channel);

    public abstract void show(Callback2 callback, String adid);

    public abstract void release();

    public abstract void destroy();

    /** Whether the instance has an ad position to load from. */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(posId);
    }

    @Override
    public void load(org.brivirel.bridge.FeatureCallback callback) {
        load(callback instanceof Callback2 ? (Callback2) callback : null, "", "");
    }

    @Override
    public void show(org.brivirel.bridge.FeatureCallback callback) {
        show(callback instanceof Callback2 ? (Callback2) callback : null, "");
    }

    @Override
    public void destroyInstance() {
        destroy();
    }

    /** The instance's page went: the instance is released. */
    @Override
    public void dispose() {
        release();
    }

    protected void notifyError(int errorCode, String errorMsg) {
        dispatchError(errorCode, errorMsg);
    }

    /** The onLoad listeners get the loaded ad's id with its price and price level. */
    protected void notifyLoad(String adid, int price, String priceLevel) {
        JSONObject load = new JSONObject();
        try {
            load.put("adid", adid);
            load.put("price", price);
            load.put("priceLevel", priceLevel);
        } catch (JSONException e) {
            return;
        }
        dispatchLoad(load);
    }

    protected void notifyClose(boolean isEnded) {
        dispatchClose(isEnded);
    }

    /** The onClick listeners get the click area; message only names the click in the log. */
    protected void notifyClick(int area, String message) {
        dispatchClick(area);
    }

    protected void notifyStatusChanged(String adid, String status) {
        dispatchStatusChanged(status, adid);
    }

    protected void sendDownloadState(Callback2 callback, int state) {
        answerDownloadState(callback, state);
    }
}
