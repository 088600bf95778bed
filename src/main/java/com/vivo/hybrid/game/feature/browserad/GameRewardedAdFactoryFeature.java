/*
 * Answers "createRewardedVideoAd" with a JSON descriptor pointing to GameRewardedAdFeature,
 * carrying its class path, a result type of 1 and the feature name "game.browserrewardedVideoAd";
 * any other action gets a null response.
 */
package com.vivo.hybrid.game.feature.browserad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

public class GameRewardedAdFactoryFeature extends AbstractHybridFeature {
    private static final String TAG = "GameRewardedAdFactoryFe";
    protected static final String FEATURE_NAME = "game.browserrewardedAdFactory";

    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";
    protected static final String ACTION_CREATE = "createRewardedVideoAd";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        if (ACTION_CREATE.equals(request.getAction())) {
            JSONObject result = new JSONObject();
            result.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameRewardedAdFeature.class));
            result.put(RESULT_TYPE, 1);
            result.put(RESULT_FEATURE_NAME, "game.browserrewardedVideoAd");
            return new Response(result);
        }
        // Returning null rather than Response.ERROR means this method gives unknown actions no
        // error response.
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
