/*
 * Factory feature that answers only the createCustomizeLoading action. It returns a JSON object
 * naming GameCustomizeLoadingFeature's class path, that feature's name and a result type of 2.
 */
package com.vivo.hybrid.game.feature.ui.loading;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

public class GameCustomizeLoadingFactoryFeature extends AbstractHybridFeature {

    protected static final String FEATURE_NAME = "game.customizeLoadingFactory";
    protected static final String ACTION_CREATE_SHORTCUT_BUTTON = "createCustomizeLoading";

    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        if (ACTION_CREATE_SHORTCUT_BUTTON.equals(action)) {
            JSONObject result = new JSONObject();
            // The class path comes from GameMultiInstanceFeature.getClassPath for the loading
            // feature class.
            result.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameCustomizeLoadingFeature.class));
            result.put(RESULT_TYPE, 2);
            result.put(RESULT_FEATURE_NAME, GameCustomizeLoadingFeature.FEATURE_NAME);
            return new Response(result);
        }
        // Any other action yields a null response rather than an error response.
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
