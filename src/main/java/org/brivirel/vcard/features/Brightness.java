package org.brivirel.vcard.features;

import android.provider.Settings;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.brightness of a card, on the window of the card's host activity (the web-view screen
 * feature, whose values run from 0 to 1 where the card's run from 0 to 255): getValue, setValue
 * {value}; setMode {mode} 1 leaves the brightness to the system, 0 holds the system's present
 * value; getMode is the device's brightness mode (0 manual, 1 automatic).
 */
public class Brightness extends HandOnFeature {

    public Brightness() {
        super(new org.brivirel.webviewfeature.system.ScreenFeature());
    }

    @Override
    public String getName() {
        return "system.brightness";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        if ("getMode".equals(request.getAction())) {
            JSONObject result = new JSONObject();
            result.put("mode", Settings.System.getInt(
                    request.getApplicationContext().getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
            request.getCallback().callback(new BridgeResponse(result));
            return BridgeResponse.NO_RESULT;
        }
        return super.invoke(request);
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        String action = request.getAction();
        if ("getValue".equals(action)) {
            return "getScreenBrightness";
        }
        JSONObject params = request.getJsonParams();
        if ("setMode".equals(action) && params != null && params.optInt("mode") == 1) {
            return "setScreenBrightnessAuto";
        }
        return "setScreenBrightness";
    }

    @Override
    protected JSONObject getTargetParams(RequestContext request) throws Exception {
        JSONObject params = request.getJsonParams();
        JSONObject target = new JSONObject();
        if ("setValue".equals(request.getAction())) {
            target.put("value", params == null ? -1 : params.optInt("value", -1) / 255.0);
        } else if ("setMode".equals(request.getAction())) {
            target.put("value", Settings.System.getInt(
                    request.getApplicationContext().getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0);
        }
        return target;
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if ("getValue".equals(request.getAction()) && response.getContent() instanceof JSONObject) {
            JSONObject result = new JSONObject();
            result.put("value",
                    Math.round(((JSONObject) response.getContent()).optDouble("value") * 255));
            return new BridgeResponse(response.getCode(), result);
        }
        return super.toCardResponse(request, response);
    }
}
