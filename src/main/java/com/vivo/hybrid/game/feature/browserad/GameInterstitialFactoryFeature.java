/*
 * Answers the createInterstitialAd action with JSON that describes GameInterstitialAdFeature: its
 * class path from GameMultiInstanceFeature, a result_type of 1, and its feature name.
 */
package com.vivo.hybrid.game.feature.browserad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

/**
 * 创建插屏广告的工厂feature
 */
public class GameInterstitialFactoryFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.browserinterstitialadfactory";
    protected static final String ACTION_CREATE = "createInterstitialAd";

    private static final String RESULT_FEATURE_NAME = "result_feature_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_CLASS_NAME = "result_class_name";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        if (ACTION_CREATE.equals(action)) {
            JSONObject result = new JSONObject();
            result.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameInterstitialAdFeature.class));
            result.put(RESULT_TYPE, 1);
            // Reuses the target class's constant, so the name returned here always matches
            // GameInterstitialAdFeature.getName().
            result.put(RESULT_FEATURE_NAME, GameInterstitialAdFeature.FEATURE_NAME);
            return new Response(result);
        }
        // Any other action gets null rather than an error Response.
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
