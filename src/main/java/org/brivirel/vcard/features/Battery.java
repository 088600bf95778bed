package org.brivirel.vcard.features;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.battery of a card: getStatus answers {charging, level} (level from 0 to 1) of the
 * web-view battery feature's getBatteryInfo (level in percent, isCharging).
 */
public class Battery extends HandOnFeature {

    public Battery() {
        super(new org.brivirel.webviewfeature.system.BatteryFeature());
    }

    @Override
    public String getName() {
        return "system.battery";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        return "getBatteryInfo";
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if (!(response.getContent() instanceof JSONObject)) {
            return super.toCardResponse(request, response);
        }
        JSONObject info = (JSONObject) response.getContent();
        JSONObject result = new JSONObject();
        result.put("charging", info.optBoolean("isCharging"));
        result.put("level", info.optInt("level") / 100.0);
        return new BridgeResponse(response.getCode(), result);
    }
}
