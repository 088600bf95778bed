package com.vivo.hybrid.game.feature.system;

import com.vivo.hybrid.game.render.GameRender;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

/**
 * Bridge feature "game.render": setPreferredFramesPerSecond sets the frame rate the game's
 * renderer keeps to.
 */
public class GameRenderFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.render";
    protected static final String ACTION_SET_PREFERRED_FPS = "setPreferredFramesPerSecond";
    protected static final String PARAM_FPS = "fps";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        if (ACTION_SET_PREFERRED_FPS.equals(request.getAction())) {
            JSONObject params = request.getJSONParams();
            int fps = params == null ? 0 : params.optInt(PARAM_FPS);
            // A frame rate of 0 or less gives no interval the renderer can keep.
            if (fps <= 0) {
                return new Response(Response.CODE_ILLEGAL_ARGUMENT, "fps must be greater than 0");
            }
            GameRender.setPreferredFramesPerSecond(fps);
        }
        return Response.SUCCESS;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
