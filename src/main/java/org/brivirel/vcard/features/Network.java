package org.brivirel.vcard.features;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.webviewfeature.system.NetworkFeature;
import org.json.JSONObject;

/**
 * system.network of a card: getType is the platform's quick-app Network feature's ({type,
 * metered}); subscribe hands on to the web-view NetworkFeature's listener, whose answers carry the
 * type on each connectivity change; unsubscribe ends the listening.
 */
public class Network extends HandOnFeature {
    private NetworkFeature listener = new NetworkFeature();

    public Network() {
        super(new org.brivirel.features.adapter.Network());
    }

    @Override
    public String getName() {
        return "system.network";
    }

    @Override
    protected org.brivirel.bridge.FeatureExtension getTarget(String action) {
        return "subscribe".equals(action) ? listener : super.getTarget(action);
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        String action = request.getAction();
        return "subscribe".equals(action) ? "onNetworkStatusChange" : action;
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        // a subscription replaces the one before
        if ("unsubscribe".equals(request.getAction()) || "subscribe".equals(request.getAction())) {
            listener.dispose(false);
        }
        if ("unsubscribe".equals(request.getAction())) {
            return BridgeResponse.SUCCESS;
        }
        return super.invoke(request);
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if ("subscribe".equals(request.getAction()) && response.getContent() instanceof JSONObject) {
            JSONObject status = (JSONObject) response.getContent();
            JSONObject result = new JSONObject();
            result.put("type", status.optString("networkType"));
            return new BridgeResponse(response.getCode(), result);
        }
        return super.toCardResponse(request, response);
    }
}
