/*
 * Answers the getUpdateManager action with a JSON descriptor that points the caller at the
 * update-manager feature: its class path, a type value of 2 and its feature name. Every other
 * action gets a null response instead of an error.
 */
package com.vivo.hybrid.game.feature.manager.alliance;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

/**
 * 获取更新管理器入口调度
 */
public class GameAllianceUpdateFactoryFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.alliance.updateFactory";
    protected static final String ACTION_UPDATE = "getUpdateManager";
    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        if (ACTION_UPDATE.equals(request.getAction())) {
            JSONObject result = new JSONObject();
            // The manager is described here only by a class-path string. Nothing is instantiated
            // in this method.
            result.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameAllianceUpdateManagerFeature.class));
            result.put(RESULT_TYPE, 2);
            result.put(RESULT_FEATURE_NAME, GameAllianceUpdateManagerFeature.FEATURE_NAME);
            return new Response(result);
        }
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
