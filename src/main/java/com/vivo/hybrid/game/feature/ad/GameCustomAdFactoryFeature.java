/*
 * Answers one create action with a JSON object naming the custom ad feature: its class path, a
 * type value and the feature name "game.customad". No instance is built here.
 */
package com.vivo.hybrid.game.feature.ad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

public class GameCustomAdFactoryFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.customAdFactory";

    protected static final String ACTION_CREATE = "createCustomAd";
    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Only createCustomAd is handled, matched case-sensitively; a null action fails the equals
        // check.
        if (ACTION_CREATE.equals(request.getAction())) {
            JSONObject resultJsonObject = new JSONObject();
            resultJsonObject.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameCustomAdFeature.class));
            resultJsonObject.put(RESULT_TYPE, 1);
            resultJsonObject.put(RESULT_FEATURE_NAME, "game.customad");
            return new Response(resultJsonObject);
        }
        // Unrecognised actions return null, not an error response.
        return null;
    }
}
