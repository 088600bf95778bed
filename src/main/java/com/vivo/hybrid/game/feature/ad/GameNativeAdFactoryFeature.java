/*
 * Answers the factory's create request by telling the caller which feature class to instantiate
 * for native ads. The reply is a JSON object holding that class's path from
 * GameMultiInstanceFeature.getClassPath, a fixed type value of 1, and the feature name that class
 * reports. A second action only acknowledges native ad support. Every other action yields a null
 * response.
 */
package com.vivo.hybrid.game.feature.ad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

/**
 * Game native ad factory feature
 */
public class GameNativeAdFactoryFeature extends AbstractHybridFeature {

    protected static final String FEATURE_NAME = "game.nativeAdFactory";
    protected static final String ACTION_CREATE = "createNativeAd";
    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";
    protected static final String ACTION_SUPPORT_NATIVE_AD = "isSupportNativeAd";

    @Override
    protected Response invokeInner(Request request) throws Exception {

        String action = request.getAction();
        if (ACTION_CREATE.equals(action)) {
            JSONObject object = new JSONObject();
            object.put(RESULT_CLASS_NAME,
                    GameMultiInstanceFeature.getClassPath(GameNativeAdFeature.class));
            object.put(RESULT_TYPE, 1);
            // The name is read from GameNativeAdFeature.FEATURE_NAME, so it always matches what
            // that class's getName returns.
            object.put(RESULT_FEATURE_NAME, GameNativeAdFeature.FEATURE_NAME);
            return new Response(object);
        } else if (ACTION_SUPPORT_NATIVE_AD.equals(action)) {
            // The support check succeeds for every caller and reads no device or runtime state.
            return Response.SUCCESS;
        }
        // Any other action returns null rather than an error response.
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
