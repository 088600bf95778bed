/*
 * Answers the "getDeviceRotation" action with the default display's rotation for the running game
 * activity, as {"rotation": n}. Requests fail when no activity exists or it is finishing, and any
 * other action succeeds with no data.
 */
package com.vivo.hybrid.game.feature.system;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

public class GameLocalScopeFeature extends AbstractHybridFeature {

    protected static final String FEATURE_NAME = "game.local";
    protected static final String ACTION_GET_DEVICE_ROTATION = "getDeviceRotation";
    protected static final String RESULT_ROTATION = "rotation";

    @Override
    protected Response invokeInner(Request request) throws Exception {

        Activity activity = GameRuntime.getInstance().getActivity();
        if ((activity == null) || (activity.isFinishing())) {
            return Response.ERROR;
        }

        String action = request.getAction();
        if (ACTION_GET_DEVICE_ROTATION.equals(action)) {
            JSONObject jsonObject = new JSONObject();
            // Stays 0 if the window service lookup throws; otherwise one of the Surface.ROTATION_*
            // values, 0 to 3.
            int rotation = 0;
            try {
                Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                rotation = display.getRotation();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            jsonObject.put(RESULT_ROTATION, rotation);
            return new Response(jsonObject);
        }
        // Unrecognised actions return plain success.
        return Response.SUCCESS;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
