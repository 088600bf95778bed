package org.brivirel.vcard.features;

import org.brivirel.vcard.bridge.BridgeManager;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.hostconnection of a card: send {code, data} hands a message of the card's script to the
 * message callback its host set (BridgeManager.dispatchMessage). The host's messages reach the
 * script as onHostMessage (BridgeManager.sendMessage), so onregistercallback needs no more than
 * to be answered.
 */
public class HostConnection extends FeatureExtension {

    @Override
    public String getName() {
        return "system.hostconnection";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        if ("__onregistercallback".equals(action)) {
            return BridgeResponse.SUCCESS;
        } else if (!"send".equals(action)) {
            return BridgeResponse.NO_ACTION;
        }
        if (request.getNativeInterface() == null) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "the card has no host");
        }
        JSONObject params = request.getJsonParams();
        BridgeManager.getInstance().dispatchMessage(
                request.getNativeInterface().getRootView().getHybridManager(),
                params == null ? 0 : params.optInt("code"), params == null ? null : params.optString("data"));
        request.getCallback().callback(BridgeResponse.SUCCESS);
        return BridgeResponse.NO_RESULT;
    }
}
