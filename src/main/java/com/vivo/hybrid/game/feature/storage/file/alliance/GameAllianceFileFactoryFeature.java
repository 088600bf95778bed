/*
 * Answers the getFileSystemManager action with a JSON descriptor that points callers at
 * GameAllianceFileStorageFeature. The descriptor holds the class path, a type value of 2 and the
 * feature name game.alliance.file. Any other action yields a null response, and this feature
 * registers under game.alliance.fileFactory.
 */
package com.vivo.hybrid.game.feature.storage.file.alliance;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

public class GameAllianceFileFactoryFeature extends AbstractHybridFeature {

    protected static final String FEATURE_NAME = "game.alliance.fileFactory";
    protected static final String ACTION_FILE = "getFileSystemManager";

    private static final String RESULT_CLASS_NAME = "result_class_name";
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_FEATURE_NAME = "result_feature_name";


    @Override
    protected Response invokeInner(Request request) throws Exception {
        if (ACTION_FILE.equals(request.getAction())) {
            JSONObject json = new JSONObject();
            // The class path is derived from the class literal through
            // GameMultiInstanceFeature.getClassPath, so the descriptor follows the storage class
            // if it is moved or renamed.
            json.put(RESULT_CLASS_NAME, GameMultiInstanceFeature.getClassPath(GameAllianceFileStorageFeature.class));
            json.put(RESULT_TYPE, 2);
            json.put(RESULT_FEATURE_NAME, "game.alliance.file");
            return new Response(json);
        }

        return null;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
