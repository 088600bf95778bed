/*
 * Exposes the game.subscribe bridge feature. invokeInner maps the action name to a
 * GameSubscribeHelper call. Each call gets a GameSubscribeRequest that wraps the bridge request,
 * its activity, and fixed source and target labels.
 */
package com.vivo.hybrid.game.feature.subscribe;

import android.app.Activity;

import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

public class GameSubscribeFeature extends AbstractHybridFeature {
    private static final String TAG = "GameSubscribeFeature";
    protected static final String FEATURE_NAME = "game.subscribe";
    protected static final String ACTION_GET_SUBSCRIBE_LIST = "getSubscribeList";
    protected static final String ACTION_SUBSCRIBE = "subscribe";
    protected static final String ACTION_UNSUBSCRIBE = "unsubscribe";
    protected static final String ACTION_IS_RELATION_EXIST = "isRelationExist";
    protected static final String ACTION_GET_STATE = "getstate";
    protected static final String ACTION_GET_TEMPLATE_SAMPLE = "getTemplateSample";


    /**
     * Returns SUCCESS at once for every action. An action that matches none of the four branches,
     * such as getSubscribeList, does nothing and still gets SUCCESS. Subscribe goes through the
     * token-checking helper, while unsubscribe and isRelationExist pass false as their extra flag.
     */
    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        Activity activity = request.getNativeInterface().getActivity();
        // Worked out once and shared by all four branches.
        String target = getSubscribeTarget(request);
        if (ACTION_SUBSCRIBE.equals(action)) {
            GameSubscribeHelper.subscribeWithTokenCheck(new GameSubscribeRequest(activity, request, null,
                    "subscribeSourceRpk", target));
        } else if (ACTION_UNSUBSCRIBE.equals(action)) {
            GameSubscribeHelper.unsubscribe(new GameSubscribeRequest(activity, request, null,
                    "subscribeSourceRpk", target), false);
        } else if (ACTION_GET_STATE.equals(action)) {
            GameSubscribeHelper.getState(new GameSubscribeRequest(activity, request, null,
                    "subscribeSourceRpk", target));
        } else if (ACTION_IS_RELATION_EXIST.equals(action)) {
            GameSubscribeHelper.isRelationExist(new GameSubscribeRequest(activity, request, null,
                    "subscribeSourceRpk", target), false);
        }
        return new Response(Response.SUCCESS);
    }

    /**
     * Ignores the request and always returns the same target label.
     */
    private String getSubscribeTarget(Request request) {
        return "subscribeTargetRpk";
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
