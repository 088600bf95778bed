/*
 * Exposes only "gamePrivateFeature" under "vivo.game" and forwards it to
 * GameFeatureHandler.dispatchGameFeature after the inherited signature check. Every other action
 * is ignored, and every action returns success.
 */
package com.vivo.hybrid.privately;

import com.vivo.hybrid.privately.bridge.GameFeatureHandler;

import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;

public class VivoPrivateGameFeature extends VivoPrivateAbstractFeature {

    @Override
    public String featureName() {
        return "vivo.game";
    }

    @Override
    public Response dispatch(Request request) throws Exception {
        switch (request.action()) {
            case "gamePrivateFeature":
                GameFeatureHandler.dispatchGameFeature(request);
                break;
            default:
                break;
        }
        return new Response(Response.SUCCESS);
    }
}
