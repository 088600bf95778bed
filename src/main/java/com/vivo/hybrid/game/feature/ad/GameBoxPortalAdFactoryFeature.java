/*
 * Answers one create action with a JSON object naming the box portal ad feature: its class path, a
 * type value and the feature name "game.boxportalad". Nothing is instantiated here.
 */
package com.vivo.hybrid.game.feature.ad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

/**
 * 工厂类，创建不同的miniGameBoxPortalAd实例
 */
public class GameBoxPortalAdFactoryFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.boxportaladfactory";

    protected static final String ACTION_CREATE = "createBoxPortalAd";
    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Only createBoxPortalAd is handled. The action comparison is case-sensitive, and a null
        // action simply fails the equals test.
        if (ACTION_CREATE.equals(request.getAction())) {
            JSONObject resultJsonObject = new JSONObject();
            resultJsonObject.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameBoxPortalAdFeature.class));
            resultJsonObject.put(RESULT_TYPE, 1);
            resultJsonObject.put(RESULT_FEATURE_NAME, "game.boxportalad");
            return new Response(resultJsonObject);
        }
        // Any other action yields null rather than an error response.
        return null;
    }
}
