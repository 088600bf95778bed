/*
 * Answers the createXMLHttpRequest action of game.xmlhttprequestfactory with a JSON object holding
 * the class path of GameXMLHttpRequestFeature, type 1 and the feature name game.xmlhttprequest.
 */
package com.vivo.hybrid.game.feature.network;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

public class GameXMLHttpRequestFactoryFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.xmlhttprequestfactory";
    protected static final String ACTION_CREATE = "createXMLHttpRequest";
    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        if (ACTION_CREATE.equals(action)) {
            JSONObject object = new JSONObject();
            // The class path is derived by GameMultiInstanceFeature.getClassPath from the class
            // itself rather than written as a fixed string.
            object.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameXMLHttpRequestFeature.class));
            object.put(RESULT_TYPE, 1);
            object.put(RESULT_FEATURE_NAME, "game.xmlhttprequest");
            return new Response(object);
        }

        // Any other action gets null rather than the ERROR response the network features return.
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

}
