package org.brivirel.vcard.features;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.wifi of a card, served by the web-view Wifi feature (started before each call): connect
 * {SSID, password} is its connectWifi, scan its getWifiList, getConnectedWifi answers the network
 * { SSID, BSSID, secure, signalStrength }; onscanned hears each scan's {list}, onstatechanged each
 * network joined (state 1). Each event listens through a Wifi of its own, so that a new listener
 * replaces the one before (the web-view Wifi keeps its listeners until it stops).
 */
public class Wifi extends HandOnFeature {
    private static final String START = "start:";
    private final org.brivirel.webviewfeature.Wifi scanned = new org.brivirel.webviewfeature.Wifi();
    private final org.brivirel.webviewfeature.Wifi stateChanged =
            new org.brivirel.webviewfeature.Wifi();

    public Wifi() {
        super(new org.brivirel.webviewfeature.Wifi());
    }

    @Override
    public String getName() {
        return "system.wifi";
    }

    @Override
    protected org.brivirel.bridge.FeatureExtension getTarget(String action) {
        if (action.endsWith("__onscanned")) {
            return scanned;
        }
        return action.endsWith("__onstatechanged") ? stateChanged : super.getTarget(action);
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        String action = request.getAction();
        if (action.startsWith(START)) {
            return "startWifi";
        }
        switch (action) {
            case "connect":
                return "connectWifi";
            case "scan":
                return "getWifiList";
            case "__onscanned":
                return "onGetWifiList";
            case "__onstatechanged":
                return "onWifiConnected";
            default:
                return action;
        }
    }

    @Override
    protected boolean answersLater(String action) {
        return action.startsWith("__on");
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if (action.startsWith("__on")) {
            ((org.brivirel.webviewfeature.Wifi) getTarget(action)).dispose(false);
        }
        BridgeResponse started;
        request.setAction(START + action);
        try {
            started = super.invoke(request);
        } finally {
            request.setAction(action);
        }
        if (started.getCode() != BridgeResponse.CODE_SUCCESS) {
            request.getCallback().callback(started);
            return BridgeResponse.NO_RESULT;
        }
        return super.invoke(request);
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if (response.getCode() != Response2.CODE_SUCCESS
                || !(response.getContent() instanceof JSONObject)) {
            return super.toCardResponse(request, response);
        }
        JSONObject answer = (JSONObject) response.getContent();
        if (answer.has("wifiList")) {
            return new BridgeResponse(new JSONObject().put("list", answer.get("wifiList")));
        }
        JSONObject wifi = answer.optJSONObject("wifi");
        if (wifi != null && "__onstatechanged".equals(request.getAction())) {
            wifi.put("state", 1);
        }
        return wifi != null ? new BridgeResponse(wifi) : super.toCardResponse(request, response);
    }

    @Override
    public void release(boolean destroy) {
        super.release(destroy);
        if (destroy) {
            scanned.dispose(false);
            stateChanged.dispose(false);
        }
    }
}
