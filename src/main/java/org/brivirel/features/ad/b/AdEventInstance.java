package org.brivirel.features.ad.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.FeatureInstances;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the ad instances of the bridge requests (an/ao) share, as BaseAdInstance does: the page's
 * listeners of each event (onLoad, onError, onClose ...) by callback id, and an event that came
 * before its listener, kept until one is added.
 */
public abstract class AdEventInstance implements FeatureInstances.Instance {
    /** The listeners of each event, by callback id. */
    protected final Map<String, Map<String, FeatureCallback>> eventListeners = new ConcurrentHashMap<>();
    private final Map<String, ActionResponse> pendingEvents = new ConcurrentHashMap<>();

    public AdEventInstance() {
    }

    /** Adds the request's callback as a listener of its action ("onLoad" ...). */
    public void addListener(ActionRequest request) {
        String event = request.action();
        FeatureCallback callback = request.callback();
        if (event == null || callback == null) {
            return;
        }
        Map<String, FeatureCallback> registry = eventListeners.get(event);
        if (registry == null) {
            registry = new ConcurrentHashMap<>();
            eventListeners.put(event, registry);
        }
        String uid = request.jsCallback();
        registry.put(uid == null ? String.valueOf(callback.hashCode()) : uid, callback);
        ActionResponse pending = pendingEvents.remove(event);
        if (pending != null) {
            callback.answer(pending);
        }
    }

    /** Removes the listener of the request's callback id, or all of the event's ("offLoad" ...). */
    public void removeListener(ActionRequest request) {
        String action = request.action();
        if (action == null || !action.startsWith("off")) {
            return;
        }
        String event = "on" + action.substring(3);
        String uid = request.jsCallback();
        if (ExtensionManager.isValidCallback(uid)) {
            Map<String, FeatureCallback> registry = eventListeners.get(event);
            if (registry != null) {
                registry.remove(uid);
            }
        } else {
            eventListeners.remove(event);
        }
    }

    /** The event reaches every listener; with none yet it waits for the first one. */
    public void dispatchEvent(String event, ActionResponse response) {
        Map<String, FeatureCallback> registry = eventListeners.get(event);
        if (registry == null || registry.isEmpty()) {
            if (response != null) {
                pendingEvents.put(event, response);
            }
            return;
        }
        for (FeatureCallback callback : registry.values()) {
            callback.answer(response);
        }
    }

    /** The ad loaded: the onLoad listeners get the load's data. */
    public void dispatchLoad(Object data) {
        dispatchEvent("onLoad", data == null ? ActionResponse.SUCCESS : new ActionResponse(data));
    }

    /** The onError listeners get the code and message. */
    public void dispatchError(int errorCode, String errorMsg) {
        JSONObject error = new JSONObject();
        try {
            error.put("errCode", errorCode);
            error.put("errMsg", errorMsg);
        } catch (JSONException e) {
            return;
        }
        dispatchEvent("onError", new ActionResponse(error));
    }

    /** Answers the callback with the ad app's download state. */
    public void answerDownloadState(FeatureCallback callback, int state) {
        if (callback == null) {
            return;
        }
        JSONObject status = new JSONObject();
        try {
            status.put("status", state);
        } catch (JSONException e) {
            return;
        }
        callback.answer(new ActionResponse(status));
    }

    /** The ad closed: the onClose listeners hear it. */
    public void dispatchClose() {
        dispatchEvent("onClose", ActionResponse.SUCCESS);
    }

    /** The ad was clicked: the onClick listeners get the click area. */
    public void dispatchClick(int area) {
        JSONObject click = new JSONObject();
        try {
            click.put("area", area);
        } catch (JSONException e) {
            return;
        }
        dispatchEvent("onClick", new ActionResponse(click));
    }

    /** The ad app's download state changed: the onStatusChanged listeners get it. */
    public void dispatchStatusChanged(String status, String requestId) {
        JSONObject state = new JSONObject();
        try {
            state.put("status", status);
            state.put("requestId", requestId);
        } catch (JSONException e) {
            return;
        }
        dispatchEvent("onStatusChanged", new ActionResponse(state));
    }
}
