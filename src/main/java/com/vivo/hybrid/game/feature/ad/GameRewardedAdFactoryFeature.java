/*
 * Answers only createRewardedVideoAd. It returns JSON holding GameRewardedAdFeature's class path
 * from GameMultiInstanceFeature.getClassPath, a fixed type value of 1, and the feature name
 * "game.rewardedVideoAd". Any other action gets a null response.
 */
package com.vivo.hybrid.game.feature.ad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

/**
 * Game ad factory feature
 */
public class GameRewardedAdFactoryFeature extends AbstractHybridFeature {

    protected static final String FEATURE_NAME = "game.rewardedAdFactory";
    protected static final String ACTION_CREATE = "createRewardedVideoAd";
    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";
    private static final String TAG = "GameRewardedAdFactoryFe";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();

        if (ACTION_CREATE.equals(action)) {
            JSONObject object = new JSONObject();
            object.put(RESULT_CLASS_NAME,
                    GameMultiInstanceFeature.getClassPath(GameRewardedAdFeature.class));
            object.put(RESULT_TYPE, 1);
            // The name is a string literal here, unlike the native ad factory, which reads it from
            // a constant of the class it creates.
            object.put(RESULT_FEATURE_NAME, "game.rewardedVideoAd");
            return new Response(object);
        }
        return null;
    }

    @Override
    public String getName() {
        // The name under which this factory itself is registered, distinct from the feature name
        // it returns.
        return FEATURE_NAME;
    }

}
