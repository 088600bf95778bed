/*
 * Sends gamePrivateFeature to GameFeatureHandler once the inherited permission check passes, and
 * returns SUCCESS for it and for any other non-null action.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.GameFeatureHandler;

/**
 * private game entry.
 */
public class VivoPrivateGameFeature extends VivoPrivateAbstractFeature {
    @Override
    public ApiResult dispatch(ApiRequest request) throws Exception {
        String action = request.getAction();
        // The String switch throws NullPointerException on a null action before any case is tried.
        switch (action){
            case "gamePrivateFeature":
                GameFeatureHandler.handleGameFeature(request);
                break;
            default: break;
        }
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.game";
    }
}
