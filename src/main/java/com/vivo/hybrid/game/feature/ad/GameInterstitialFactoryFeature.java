/*
 * Answers createInterstitialAd with a JSON descriptor holding the interstitial ad feature's class
 * path, a fixed type of 1 and that feature's name, which the caller uses to create the ad feature;
 * it holds no state of its own.
 */
package com.vivo.hybrid.game.feature.ad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

/**
 * RPK feature to create InterstitialAd.
 */
public class GameInterstitialFactoryFeature extends AbstractHybridFeature {

    /**
     * The name scripts use to reach this factory, which differs from the name of the ad feature it
     * describes.
     */
    protected static final String FEATURE_NAME = "game.interstitialadfactory";
    protected static final String ACTION_CREATE = "createInterstitialAd";
    /**
     * Key for result class name
     */
    private static final String RESULT_CLASS_NAME = "result_class_name";

    /**
     * Key for result type
     */
    private static final String RESULT_TYPE = "result_type";

    /**
     * Key for result feature name
     */
    private static final String RESULT_FEATURE_NAME = "result_feature_name";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        if (ACTION_CREATE.equals(action)) {
            JSONObject object = new JSONObject();
            object.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameInterstitialAdFeature.class));
            object.put(RESULT_TYPE, 1);
            object.put(RESULT_FEATURE_NAME, GameInterstitialAdFeature.FEATURE_NAME);
            return new Response(object);
        }
        // Any other action returns null rather than an error Response.
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

}
