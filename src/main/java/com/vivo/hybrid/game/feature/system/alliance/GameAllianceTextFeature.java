/*
 * Measures the line height of a text under given font settings by passing script parameters to a
 * native call. The height is returned through the request callback. Only getTextLineHeight is
 * handled. Any other action does nothing, and every action returns SUCCESS directly.
 */
package com.vivo.hybrid.game.feature.system.alliance;

import com.cocos.game.JNI;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAllianceTextFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.alliance.text";
    protected static final String ACTION_GET_TEXT_HEIGHT = "getTextLineHeight";
    protected static final String PARAMS_FONTSTYLE = "fontStyle";
    protected static final String PARAMS_FONTWEIGHT = "fontWeight";
    protected static final String PARAMS_FONTSIZE = "fontSize";
    protected static final String PARAMS_FONTFAMILY = "fontFamily";
    protected static final String PARAMS_TEXT = "text";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        switch (action) {
            case ACTION_GET_TEXT_HEIGHT: {
                handleTextHeight(request);
                break;
            }
        }
        return Response.SUCCESS;
    }

    private void handleTextHeight(Request request) {
        try {
            JSONObject params = request.getJSONParams();
            if (params != null) {
                // Missing fontStyle and fontWeight default to "normal" and a missing fontSize
                // defaults to 16. fontFamily and text fall back to the optString default.
                float testHeight = JNI._onJniGetTextLineHeight(params.optString(PARAMS_FONTSTYLE, "normal"),
                        params.optString(PARAMS_FONTWEIGHT, "normal"),
                        params.optInt(PARAMS_FONTSIZE, 16),
                        params.optString(PARAMS_FONTFAMILY),
                        params.optString(PARAMS_TEXT));
                // The float height is wrapped in a Response and sent to the callback.
                request.getCallback().callback(new Response(testHeight));
            } else {
                request.getCallback().callback(Response.ERROR);
            }
        } catch (JSONException e) {
            // Reached when getJSONParams fails to parse, and reported to the script as ERROR.
            request.getCallback().callback(Response.ERROR);
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
