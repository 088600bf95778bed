/*
 * Routes update-manager calls from game script. The apply action closes the current game activity
 * and then, on the UI thread, sends a hybrid SDK request to apply the update for this package and
 * process. The three update event names are handed to the shared GameUpdateHelper singleton
 * together with their request. In offscreen render mode or game-card mode, every action is
 * rejected with ERROR, both through the callback and as the return value.
 */
package com.vivo.hybrid.game.feature.manager.alliance;

import android.app.Activity;
import android.os.Process;

import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.feature.manager.GameUpdateHelper;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.sdk.Hybrid;

/**
 * 更新管理器 jsfeature 对外接口
 * onCheckForUpdate / onUpdateReady / onUpdateFailed 交由 GameUpdateHelper 处理
 * applyUpdate 结束当前页面并请求应用更新
 */
public class GameAllianceUpdateManagerFeature extends GameMultiInstanceFeature {
    private static final String TAG = "GameAllianceUpdateManag";

    protected static final String FEATURE_NAME = "game.alliance.updatemanager";

    protected static final String ACTION_APPLY_UPDATE = "applyUpdate";

    public static final String EVENT_ON_CHECK_FOR_UPDATE = "onCheckForUpdate";
    public static final String EVENT_ON_UPDATE_READY = "onUpdateReady";
    public static final String EVENT_ON_UPDATE_FAILED = "onUpdateFailed";

    public static final String PARAM_HAS_UPDATE = "hasUpdate";

    /**
     * Each instance is bound to the instance id passed to the multi-instance base class.
     */
    public GameAllianceUpdateManagerFeature(String instanceId) {
        super(instanceId);
    }

    @Override
    protected Response invokeInner(final Request request) throws Exception {
        String action = request.getAction();
        // This check runs before the switch, so even the event actions fail in these modes. The
        // script sees ERROR both in its callback and in the returned response.
        if (GameRuntime.getInstance().isOffscreenRenderMode() || GameRuntime.getInstance().isGameCard()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        switch(action) {
            case ACTION_APPLY_UPDATE:
                applyUpdate(request);
                break;
            case EVENT_ON_CHECK_FOR_UPDATE:
            case EVENT_ON_UPDATE_READY:
            case EVENT_ON_UPDATE_FAILED:
                GameUpdateHelper.getInstance().onUpdateRequest(action, request);
                break;
            // Unknown actions fall through and still return SUCCESS without invoking the callback.
            default:
                break;
        }
        return Response.SUCCESS;
    }

    private void applyUpdate(final Request request) {
        final Activity activity = GameRuntime.getInstance().getActivity();
        // With no live activity, the update is skipped silently and the request callback never
        // fires.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The activity is finished before the SDK request is posted. The package name is read on
        // the calling thread, and the runnable captures it as a final.
        activity.finish();
        final String appId = request.getApplicationContext().getPackage();
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.vivo.hybrid.sdk.Request hypmRequest = new com.vivo.hybrid.sdk.Request("gameApplyUpdate");
                hypmRequest.addParam("packageName", appId);
                // The current process id is sent alongside the package name.
                hypmRequest.addParam("processId", Process.myPid());
                Hybrid.execute(request.getApplicationContext().getContext(), hypmRequest, new Hybrid.Callback() {
                    @Override
                    public void callback(int i, String s) {
                    }
                });
            }
        });
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
