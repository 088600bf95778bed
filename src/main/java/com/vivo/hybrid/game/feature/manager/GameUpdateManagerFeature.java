/*
 * Handles a game's game.updateManager applyUpdate call by finishing the game activity and asking
 * the hybrid SDK, on the UI thread, to apply the update for this package and process id. Like
 * game.clearData, it refuses with ERROR in offscreen render or game card mode.
 */
package com.vivo.hybrid.game.feature.manager;

import android.app.Activity;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.sdk.Hybrid;

/**
 * 更新游戏Feature
 */
public class GameUpdateManagerFeature extends CallbackHybridFeature {
    protected static final String FEATURE_NAME = "game.updateManager";


    protected static final String ACTION_APPLY_UPDATE = "applyUpdate";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        // In these modes the callback gets ERROR and the same ERROR is returned, so the activity
        // is left running.
        if (GameRuntime.getInstance().isOffscreenRenderMode() || GameRuntime.getInstance().isGameCard()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        // Other actions fall through and return SUCCESS without calling the callback.
        if (ACTION_APPLY_UPDATE.equals(action)) {
            applyUpdate(request);
        }
        return Response.SUCCESS;
    }

    private void applyUpdate(final Request request) {
        Activity activity = GameRuntime.getInstance().getActivity();
        // With no live activity nothing happens and the game callback is never called, while
        // invokeInner still returns SUCCESS.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The package name is read after the finish call, from the request's application context,
        // and the SDK request is then sent on the UI thread.
        activity.finish();
        final String appId = request.getApplicationContext().getPackage();
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.vivo.hybrid.sdk.Request feature = new com.vivo.hybrid.sdk.Request("gameApplyUpdate");
                feature.addParam("packageName", appId);
                feature.addParam("processId", android.os.Process.myPid());
                // The SDK's result is dropped here, so the game gets no answer through this
                // request's callback.
                Hybrid.execute(request.getApplicationContext().getContext(), feature, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String data) {
                    }
                });
            }
        });
    }


    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    public void dispose() {

    }
}
