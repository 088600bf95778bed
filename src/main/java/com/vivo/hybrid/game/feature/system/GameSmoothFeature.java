package com.vivo.hybrid.game.feature.system;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

/**
 * Bridge feature "game.smooth": getSmoothStatus answers whether the game runs in the runtime's
 * smooth (fluency) mode, which GameRuntime decides at setup from the config and the device.
 */
public class GameSmoothFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.smooth";
    protected static final String ACTION_GET_SMOOTH_STATUS = "getSmoothStatus";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        if (ACTION_GET_SMOOTH_STATUS.equals(request.getAction())) {
            return new Response(GameRuntime.getInstance().isFluencyMode());
        }
        return Response.SUCCESS;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
