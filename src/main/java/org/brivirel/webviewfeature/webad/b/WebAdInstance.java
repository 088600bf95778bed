package org.brivirel.webviewfeature.webad.b;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad instance a web app's page created through service.ad: the web app keeps it by id
 * (FeatureRegistry); its events (onLoad, onError, onClose) reach the page's listeners of that
 * event, added by addListener(request) and removed by removeListener(request). destroy() destroys
 * the ad, releaseAd() releases it with its page.
 */
public abstract class WebAdInstance implements FeatureRegistry.Feature2 {

    protected final Activity activity;
    /** The ad unit the instance serves. */
    protected final String adUnitId;
    private final Map<String, Map<String, org.brivirel.bridge.FeatureCallback>> listeners = new ConcurrentHashMap<>();

    public WebAdInstance(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /** Destroys the ad. */
    public abstract void destroy();

    /** Releases the ad when its page goes. */
    public abstract void releaseAd();

    /**
     * This ad as the instance type of the ad features that find it by its id (the instance
     * manager's): service.ad.rewardedVideo's, service.ad.interstitial's.
     */
    public abstract org.brivirel.features.ad.b.AdFeatureInstance getFeatureInstance();

    @Override
    public String getName() {
        return "service.ad";
    }

    @Override
    public void release() {
        releaseAd();
    }

    /** Adds the request's callback as a listener of its action ("onLoad" ...). */
    public void addListener(ActionRequest request) {
        org.brivirel.bridge.FeatureCallback callback = request.callback();
        if (request.action() == null || callback == null) {
            return;
        }
        Map<String, org.brivirel.bridge.FeatureCallback> registry = listeners.get(request.action());
        if (registry == null) {
            registry = new ConcurrentHashMap<>();
            listeners.put(request.action(), registry);
        }
        registry.put(String.valueOf(callback.hashCode()), callback);
    }

    /** Removes all the listeners of the event the request's action ("offLoad" ...) names. */
    public void removeListener(ActionRequest request) {
        String action = request.action();
        if (action != null && action.startsWith("off")) {
            listeners.remove("on" + action.substring(3));
        }
    }

    /** The event reaches every listener of it. */
    protected void dispatchEvent(String event, ActionResponse response) {
        Map<String, org.brivirel.bridge.FeatureCallback> registry = listeners.get(event);
        if (registry == null) {
            return;
        }
        for (org.brivirel.bridge.FeatureCallback callback : registry.values()) {
            callback.answer(response);
        }
    }

    /** The onError listeners get the code and message. */
    public void notifyError(int errorCode, String errorMsg) {
        JSONObject error = new JSONObject();
        try {
            error.put("errCode", errorCode);
            error.put("errMsg", errorMsg);
        } catch (JSONException e) {
            return;
        }
        dispatchEvent("onError", new ActionResponse(error));
    }

    /** The ad loaded: the onLoad listeners hear it. */
    public void notifyLoad() {
        dispatchEvent("onLoad", ActionResponse.SUCCESS);
    }
}
