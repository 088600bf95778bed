/*
 * Serves the game.shortcutButtonFactory feature. It answers createShortcutButton with a JSON
 * description of the game.shortcutButton feature: the class path that
 * GameMultiInstanceFeature.getClassPath gives for GameShortcutButtonFeature, a result type of 2,
 * and the feature name. Any other action returns null instead of a response.
 */
package com.vivo.hybrid.game.feature.shortcut.shortcutbutton;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

public class GameShortcutButtonFactoryFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.shortcutButtonFactory";
    protected static final String ACTION_CREATE_SHORTCUT_BUTTON = "createShortcutButton";
    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";


    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        if (ACTION_CREATE_SHORTCUT_BUTTON.equals(action)) {
            // A new description is built on every call; a JSONException from put propagates to the
            // caller of invokeInner.
            return new Response(getShortcutButtonFeatureInfo());
        }
        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    private JSONObject getShortcutButtonFeatureInfo() throws Exception {
        JSONObject cmdObj = new JSONObject();
        String className = GameMultiInstanceFeature.getClassPath(GameShortcutButtonFeature.class);
        cmdObj.put(RESULT_CLASS_NAME, className);
        cmdObj.put(RESULT_TYPE, 2);
        cmdObj.put(RESULT_FEATURE_NAME, "game.shortcutButton");
        return cmdObj;
    }
}
