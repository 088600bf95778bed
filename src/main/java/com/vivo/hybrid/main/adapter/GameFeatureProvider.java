/*
 * Carries out a private game feature request from a page. It reads "action" and "params" from the
 * request JSON and passes them with the page's activity to the game bridge. The bridge's
 * asynchronous callback is then turned into the request's response.
 */
package com.vivo.hybrid.main.adapter;

import android.app.Activity;

import com.vivo.hybrid.game.bridge.HybridCallGameBridge;
import com.vivo.hybrid.game.bridge.HybridGameFeatureCallback;
import com.vivo.hybrid.privately.bridge.GameFeatureHandler;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFeatureProvider implements GameFeatureHandler.GameFeatureProvider {
    @Override
    public void handle(final ActionRequest request) throws JSONException {
        Activity activity = request.hybridManager().getActivity();
        JSONObject jsonObject = request.jsonParams();
        // Without JSON parameters the request is answered at once with an illegal-argument code
        // and the bridge is never called.
        if (jsonObject == null) {
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // Missing keys become "", so the bridge may receive an empty action or params string.
        String gameAction = jsonObject.optString("action");
        String params = jsonObject.optString("params");
        HybridCallGameBridge.gamePrivateFeature(activity, gameAction, params, new HybridGameFeatureCallback() {
            @Override
            public void callback(int code, String data) {
                // Bridge code 0 maps to the response's success code. Any other code is passed back
                // unchanged with its data.
                if (code == 0) {
                    request.callback().answer(new ActionResponse(ActionResponse.CODE_SUCCESS, data));
                } else {
                    request.callback().answer(new ActionResponse(code, data));
                }
            }
        });
    }
}
