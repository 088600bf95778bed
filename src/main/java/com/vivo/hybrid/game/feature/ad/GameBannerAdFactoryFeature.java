/*
 * A hybrid feature that answers createBannerAd with a JSON description of the banner ad
 * implementation: the class path of GameBannerAdFeature, type 1 and the feature name
 * game.bannerad, which the caller can use to create banner ad instances.
 */
package com.vivo.hybrid.game.feature.ad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

public class GameBannerAdFactoryFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.banneradfactory";
    protected static final String ACTION_CREATE = "createBannerAd";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        if (ACTION_CREATE.equals(action)) {
            JSONObject result = new JSONObject();
            result.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameBannerAdFeature.class));
            result.put(RESULT_TYPE, 1);
            result.put(RESULT_FEATURE_NAME, "game.bannerad");
            return new Response(result);
        } else  {
            // Any other action, including a null one, yields a null Response.
            return null;
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
