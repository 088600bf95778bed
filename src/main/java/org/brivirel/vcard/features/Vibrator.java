package org.brivirel.vcard.features;

import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.vibrator of a card: vibrate {mode} is the web-view Vibrator's vibrateLong for mode
 * "long", its vibrateShort otherwise.
 */
public class Vibrator extends HandOnFeature {

    public Vibrator() {
        super(new org.brivirel.webviewfeature.Vibrator());
    }

    @Override
    public String getName() {
        return "system.vibrator";
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        JSONObject params = request.getJsonParams();
        return params != null && "long".equals(params.optString("mode"))
                ? "vibrateLong" : "vibrateShort";
    }
}
