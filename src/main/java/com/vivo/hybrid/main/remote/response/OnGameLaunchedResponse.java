/*
 * When a game launches, loads the game configuration through GameApplicationProxy and initializes
 * Fresco with this request's context, then replies 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.GameApplicationProxy;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

public class OnGameLaunchedResponse extends Response {

    private static final String TAG = "OnGameLaunchedResponse";

    public OnGameLaunchedResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void onGameLaunched(@RemoteParam(key = "packageName", paramType = 1, required = true)
                               String packageName) {
        // Config is loaded before Fresco is initialized; the packageName argument is passed to
        // neither call.
        GameApplicationProxy.getInstance().loadGameConfig();
        FrescoUtils.initialize(getContext());
        callback(0, null);
    }
}
