/*
 * Answers the createBoxBannerAd action with a JSON descriptor holding the class path of
 * GameBoxBannerAdFeature, a type code of 1 and the feature name "game.boxbannerad". Requests for
 * any other action get null instead of a Response.
 */
package com.vivo.hybrid.game.feature.ad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

/**
 * Factory feature that describes how to create box banner ad instances.
 */
public class GameBoxBannerAdFactoryFeature extends AbstractHybridFeature {

    protected static final String FEATURE_NAME = "game.boxbanneradfactory";
    protected static final String ACTION_CREATE = "createBoxBannerAd";

    /**
     * Keys of the descriptor built in invokeInner.
     */
    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        if (ACTION_CREATE.equals(request.getAction())) {
            JSONObject adObject = new JSONObject();
            adObject.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameBoxBannerAdFeature.class));
            adObject.put(RESULT_TYPE, 1);
            // This names the ad feature being created, not this factory, whose name is
            // FEATURE_NAME.
            adObject.put(RESULT_FEATURE_NAME, "game.boxbannerad");
            return new Response(adObject);
        }
        // Null here, rather than an error Response, is the only result for unknown actions.
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
