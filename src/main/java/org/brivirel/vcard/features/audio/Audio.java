package org.brivirel.vcard.features.audio;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.audio of a card: one player, the web-view Audio feature's inner audio context, made on
 * the card's first call. play, pause, stop and the attributes src, autoplay, currentTime (its
 * seek), duration, loop and volume are that context's; muted sets its volume to 0 and back;
 * getPlayState answers {state, src, currentTime, autoplay, loop, volume, muted}. The events go to
 * the context's listeners (onloadeddata its canplay); the context has no notification, so
 * notificationVisible, title, artist, cover and streamType are only kept for the card to read, and
 * ondurationchange, onprevious and onnext never fire.
 */
public class Audio extends HandOnFeature {
    private static final Map<String, String> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("__setCurrentTime", "seek");
        ACTIONS.put("__onplay", "onPlay");
        ACTIONS.put("__onpause", "onPause");
        ACTIONS.put("__onloadeddata", "onCanplay");
        ACTIONS.put("__onended", "onEnded");
        ACTIONS.put("__onerror", "onError");
        ACTIONS.put("__ontimeupdate", "onTimeUpdate");
        ACTIONS.put("__onstop", "onStop");
    }

    private final Map<String, Object> kept = new HashMap<>();
    private int instanceId = -1;
    private float unmutedVolume = -1;

    public Audio() {
        super(new org.brivirel.webviewfeature.audio.Audio());
        kept.put("Muted", false);
        kept.put("NotificationVisible", true);
        kept.put("Title", "");
        kept.put("Artist", "");
        kept.put("Cover", "");
        kept.put("StreamType", "music");
    }

    @Override
    public String getName() {
        return "system.audio";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        String action = ACTIONS.get(request.getAction());
        return action == null ? request.getAction() : action;
    }

    @Override
    protected boolean answersLater(String action) {
        return action.startsWith("__on");
    }

    @Override
    protected JSONObject getTargetParams(RequestContext request) throws Exception {
        JSONObject params = request.getJsonParams();
        if ("__setCurrentTime".equals(request.getAction()) && params != null) {
            // the context's seek reads whole seconds under "0"
            params.put("0", params.optInt("value"));
        }
        return params;
    }

    @Override
    protected synchronized BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if (instanceId < 0) {
            instanceId = (Integer) super.invoke(copy(request, "createInnerAudioContext", "{}"))
                    .getContent();
        }
        request.setInstanceId(instanceId);
        String name = action.length() > 5 ? action.substring(5) : action;
        if (action.startsWith("__set") && kept.containsKey(name)) {
            JSONObject params = request.getJsonParams();
            Object value = params == null ? null : params.opt("value");
            kept.put(name, value);
            if ("Muted".equals(name)) {
                return mute(request, Boolean.TRUE.equals(value) || "true".equals(value));
            }
            return BridgeResponse.SUCCESS;
        }
        if (action.startsWith("__get") && kept.containsKey(name)) {
            return new BridgeResponse(kept.get(name));
        }
        if (action.startsWith("__on") && !ACTIONS.containsKey(action)) {
            return BridgeResponse.NO_RESULT;
        }
        if ("getPlayState".equals(action)) {
            JSONObject state = new JSONObject();
            state.put("state", Boolean.TRUE.equals(attribute(request, "__getPaused"))
                    ? "pause" : "play");
            state.put("src", attribute(request, "__getSrc"));
            state.put("currentTime", attribute(request, "__getCurrentTime"));
            state.put("autoplay", attribute(request, "__getAutoplay"));
            state.put("loop", attribute(request, "__getLoop"));
            state.put("volume", attribute(request, "__getVolume"));
            state.put("muted", kept.get("Muted"));
            request.getCallback().callback(new BridgeResponse(state));
            return BridgeResponse.NO_RESULT;
        }
        return super.invoke(request);
    }

    /** The context's value of a SYNC attribute. */
    private Object attribute(RequestContext request, String action) throws Exception {
        RequestContext get = copy(request, action, "{}");
        return super.invoke(get).getContent();
    }

    private BridgeResponse mute(RequestContext request, boolean muted) throws Exception {
        if (muted && unmutedVolume < 0) {
            unmutedVolume = ((Number) attribute(request, "__getVolume")).floatValue();
            super.invoke(copy(request, "__setVolume", "{\"value\":\"0\"}"));
        } else if (!muted && unmutedVolume >= 0) {
            super.invoke(copy(request, "__setVolume", "{\"value\":\"" + unmutedVolume + "\"}"));
            unmutedVolume = -1;
        }
        return BridgeResponse.SUCCESS;
    }

    private RequestContext copy(RequestContext request, String action, String params) {
        RequestContext copy = new RequestContext();
        copy.setAction(action);
        copy.setRawParams(params);
        copy.setInstanceId(instanceId);
        copy.setContext(request.getContext());
        copy.setAppInfo(request.getAppInfo());
        copy.setNativeInterface(request.getNativeInterface());
        return copy;
    }
}
