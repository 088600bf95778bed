package org.brivirel.features.ad.instance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.Response2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the ad instances share: the page's listeners of each event (onLoad, onError ...) by
 * callback id, and the error they all get.
 */
public abstract class BaseAdInstance extends org.brivirel.features.ad.b.AdFeatureInstance implements AdInstance {
    protected final Map<String, Map<String, Callback2>> listenerMap = new ConcurrentHashMap<>();

    /**
     * Destroys the instance, under the name the ad feature's instances (AdFeatureInstance) are
     * destroyed by.
     */
    @Override
    public void destroyInstance() {
        destroy();
    }

    /** Released with its page, under the instance manager's name (FeatureInstances.Instance). */
    @Override
    public void dispose() {
        release();
    }

    @Override
    public String getFeature() {
        return getFeatureName();
    }

    public void addListener(String event, Callback2 callback) {
        if (event == null || callback == null) {
            return;
        }
        Map<String, Callback2> callbacks = listenerMap.get(event);
        if (callbacks == null) {
            callbacks = new ConcurrentHashMap<>();
            listenerMap.put(event, callbacks);
        }
        callbacks.put(callback.getCallbackId(), callback);
    }

    /** Removes the listener of the callback id, or all the event's listeners for a null id. */
    public void removeListener(String event, String callbackId) {
        Map<String, Callback2> callbacks = listenerMap.get(event);
        if (callbacks == null) {
            return;
        }
        if (callbackId == null) {
            callbacks.clear();
        } else {
            callbacks.remove(callbackId);
        }
    }

    /** Every onError listener gets the code and message. */
    public void notifyError(int errorCode, String errorMsg) {
        Map<String, Callback2> callbacks = listenerMap.get("onError");
        if (callbacks == null || callbacks.isEmpty()) {
            return;
        }
        JSONObject error = new JSONObject();
        try {
            error.put("errCode", errorCode);
            error.put("errMsg", errorMsg);
        } catch (JSONException e) {
            return;
        }
        for (Callback2 callback : callbacks.values()) {
            callback.callback(new Response2(error));
        }
    }

    @Override
    public void release() {
        destroy();
    }

    /** Drops the listeners. */
    public void destroy() {
        listenerMap.clear();
    }
}
