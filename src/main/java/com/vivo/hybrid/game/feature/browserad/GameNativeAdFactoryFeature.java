/*
 * Answers createNativeAd with JSON that describes GameNativeAdFeature: its class path, a
 * result_type of 1 and a feature name. isSupportNativeAd always gets SUCCESS, and any other action
 * gets null.
 */
package com.vivo.hybrid.game.feature.browserad;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

public class GameNativeAdFactoryFeature extends AbstractHybridFeature{
    protected static final String FEATURE_NAME = "game.browsernativeAdFactory";
    protected static final String ACTION_CREATE = "createNativeAd";
    protected static final String ACTION_SUPPORT_NATIVE_AD = "isSupportNativeAd";

    private static final String RESULT_FEATURE_NAME = "result_feature_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_CLASS_NAME = "result_class_name";


    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        if (ACTION_CREATE.equals(action)) {
            JSONObject result = new JSONObject();
            result.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameNativeAdFeature.class));
            result.put(RESULT_TYPE, 1);
            // The name is written as a literal here, unlike the interstitial factory, which reads
            // the target class's constant.
            result.put(RESULT_FEATURE_NAME, "game.browsernativead");
            return new Response(result);
        } else if (ACTION_SUPPORT_NATIVE_AD.equals(action)) {
            // SUCCESS is returned without checking the device, the runtime or the request.
            return Response.SUCCESS;
        }
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
