/*
 * Serves a game bridge feature with three actions: two return launch or enter options as JSON, and
 * the third closes the game's activity. The options are built from the runtime's launch source or
 * start source, respectively. invokeInner dispatches on the action name and returns the options
 * response directly. For exitApplication it reports through the request callback and then still
 * returns SUCCESS. Any other action name does no work and returns SUCCESS.
 */
package com.vivo.hybrid.game.feature.system.alliance;

import android.app.Activity;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alliance application life circle manager
 */
public class GameAllianceLifeCircleFeature extends CallbackHybridFeature {
    private static final String TAG = "GameAllianceLifeCircleFeature";
    public static final String FEATURE_NAME = "game.alliance.lifecircle";
    protected static final String ACTION_EXITAPPLICATION = "exitApplication";
    protected static final String ACTION_GETLAUNCHOPTIONSSYNC = "getLaunchOptionsSync";
    protected static final String ACTION_GETENTEROPTIONSSYNC = "getEnterOptionsSync";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        LogUtils.logInfo(TAG, "invokeInner:" + action);
        switch (action) {
            case ACTION_GETLAUNCHOPTIONSSYNC:
                return getLaunchOptionsSync();
            case ACTION_GETENTEROPTIONSSYNC:
                return getEnterOptionsSync();
            case ACTION_EXITAPPLICATION:
                handleExitApplication(request);
                break;
        }
        return Response.SUCCESS;
    }

    public static Response getLaunchOptionsSync() {
        return getLaunchResponse(GameRuntime.getInstance().getLaunchSource());
    }

    public static Response getEnterOptionsSync() {
        return getLaunchResponse(GameRuntime.getInstance().getStartSource());
    }

    /**
     * Builds {query, referrerInfo {package, type, extraData}, appId, path}. Returns ERROR when the
     * source is null, when its JSON form is null, or when any put throws.
     */
    public static Response getLaunchResponse(Source source) {
        if (source == null) {
            return Response.ERROR;
        }
        // The source's own JSON becomes the query object unchanged, so a null here stops the
        // response before anything else is built.
        JSONObject query = source.toJson();
        if (query == null) {
            return Response.ERROR;
        }
        JSONObject result = new JSONObject();
        JSONObject referrerInfo = new JSONObject();
        try {
            referrerInfo.put("package", source.getPackageName());
            referrerInfo.put("type", source.getType());
            // extraData holds whatever the launch parameter manager derives from this same source.
            referrerInfo.put("extraData", GameLaunchParamManager.getInstance().parseLaunchSource(source));
            result.put("query", query);
            result.put("referrerInfo", referrerInfo);
            result.put("appId", GameRuntime.getInstance().getAppId());
            result.put("path", source.getPath());
            return new Response(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.ERROR;
        }
    }

    private void handleExitApplication(Request request) {
        final Activity activity = GameRuntime.getInstance().getActivity();
        // With no activity, or one already finishing, the caller gets ERROR through the callback
        // and nothing is closed.
        if (activity == null || activity.isFinishing()) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        // Success goes out before the finish runs. runOnUiThread runs finish at once on the UI
        // thread, or queues it there when called from another thread.
        request.getCallback().callback(Response.SUCCESS);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
