/*
 * A hybrid bridge feature that answers the createBannerAd action with a JSON descriptor naming a
 * banner ad feature's class path and feature name, rather than creating an ad itself. Any other
 * action gets a null response.
 */
package com.vivo.hybrid.game.feature.browserad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

public class GameBannerAdFactoryFeature extends AbstractHybridFeature {

    protected static final String FEATURE_NAME = "game.browserbanneradfactory";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";
    private static final String RESULT_CLASS_NAME = "result_class_name";
    protected static final String ACTION_CREATE = "createBannerAd";

    @Override
    protected Response invokeInner(Request request) throws Exception {

        final String action = request.getAction();
        // The result holds GameBannerAdFeature's class path from
        // GameMultiInstanceFeature.getClassPath, a result type of 1 and the feature name
        // game.browserbannerad, so the caller can find that feature by class and by name.
        if (ACTION_CREATE.equals(action)) {
            JSONObject result = new JSONObject();
            result.put(RESULT_CLASS_NAME,GameMultiInstanceFeature.getClassPath(GameBannerAdFeature.class));
            result.put(RESULT_TYPE,1);
            result.put(RESULT_FEATURE_NAME,"game.browserbannerad");
            return new Response(result);
        }
        // An unknown action returns null rather than an error Response.
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
