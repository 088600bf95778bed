/*
 * Implements the game.push feature. Subscribing and unsubscribing run as remote calls to the
 * hybrid service for the current app id, and isStartupByPush answers from the runtime's start
 * source. Each result goes through callbackPushEvent, which first answers the game's callback and
 * then sends an analytics event tagged with the action type. Game cards get an error for every
 * action. Subscribing also asks the notification permission manager to possibly show its dialog.
 */
package com.vivo.hybrid.game.feature.push;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotificationPermissionManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.sdk.Hybrid;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePushFeature extends CallbackHybridFeature {
    private static final String TAG = "GamePushFeature";
    protected static final String FEATURE_NAME = "game.push";
    public static final String ACTION_SUBSCRIBE_PUSH = "subscribePush";
    public static final String ACTION_UNSUBSCRIBE_PUSH = "unsubscribePush";
    protected static final String ACTION_IS_STARTUP_BY_PUSH = "isStartupByPush";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
    /**
     * Values returned by isStartupByPush; NOT_PUSH is used when the start source is neither push
     * type.
     */
    public static final int NOT_PUSH = 0;
    public static final int IS_PUSH = 1;
    public static final int IS_INTERNAL_PUSH = 2;

    /**
     * Start source types compared against Source.getType().
     */
    public static final String SOURCE_PUSH = "push";
    public static final String SOURCE_INTERNAL_PUSH = "internal_push";

    /**
     * Values sent as the report type for subscribe, unsubscribe and startup checks.
     */
    public static final String REPORT_PUSH = "0";
    public static final String REPORT_UNPUSH = "1";
    public static final String REPORT_ISPUSH = "2";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        final String action = request.getAction();
        if (GameRuntime.getInstance().isGameCard()) {
            // Game cards are refused before the action is checked, both through the callback and
            // through the return value.
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        } else if (ACTION_SUBSCRIBE_PUSH.equals(action)) {
            invokeSubscribe(request);
        } else if (ACTION_UNSUBSCRIBE_PUSH.equals(action)) {
            invokeUnSubscribe(request);
        } else if (ACTION_IS_STARTUP_BY_PUSH.equals(action)) {
            isStartupByPush(request);
        }
        // Unknown actions also return SUCCESS but never trigger the callback.
        return Response.SUCCESS;
    }

    protected void invokeSubscribe(final Request request) {
        Logger.debug(TAG, "push invokeSubscribe");
        final Activity activity = GameRuntime.getInstance().getActivity();
        final String packageName = GameRuntime.getInstance().getAppId();
        // A usable activity and a non-empty app id are required, both for the remote call and for
        // reporting afterwards.
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || TextUtils.isEmpty(packageName)) {
            callbackPushEvent(request, Response.ERROR);
            return;
        }

        com.vivo.hybrid.sdk.Request requestRemote = new com.vivo.hybrid.sdk.Request("gamePushProxy");
        requestRemote.addParam("packageName", packageName);
        requestRemote.addParam("type", ACTION_SUBSCRIBE_PUSH);
        Hybrid.execute(activity, requestRemote, new Hybrid.Callback() {
            @Override
            public void callback(int code, String result) {
                JSONObject object = new JSONObject();
                try {
                    Logger.debug(TAG, "push invokeSubscribe responseCode " + code + " responseJson:" + result);
                    // On code 0 the result string is the registration id, wrapped as {"regId":
                    // result}; otherwise the code and message go back with CODE_GENERIC_ERROR.
                    if (code == 0) {
                        object.put(KEY_REG_ID, result);
                        callbackPushEvent(request, new Response(Response.CODE_SUCCESS, object));
                    } else {
                        object.put(KEY_CODE, code);
                        object.put(KEY_MESSAGE, result);
                        callbackPushEvent(request, new Response(Response.CODE_GENERIC_ERROR, object));
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "failed to put result", e);
                }
            }
        });

        // Runs right after the remote call is dispatched, without waiting for its answer.
        NotificationPermissionManager.getInstance().tryShowNotiPermissionDialog(activity, packageName);
    }

    protected void invokeUnSubscribe(final Request request) {
        Logger.debug(TAG, "push invokeUnSubscribe");
        final Activity activity = GameRuntime.getInstance().getActivity();
        final String packageName = GameRuntime.getInstance().getAppId();
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || TextUtils.isEmpty(packageName)) {
            callbackPushEvent(request, Response.ERROR);
            return;
        }

        // Unsubscribing uses the gamePushRequest service name, not the gamePushProxy name used for
        // subscribing.
        com.vivo.hybrid.sdk.Request requestRemote = new com.vivo.hybrid.sdk.Request("gamePushRequest");
        requestRemote.addParam("packageName", GameRuntime.getInstance().getAppId());
        requestRemote.addParam("type", ACTION_UNSUBSCRIBE_PUSH);
        Hybrid.execute(activity, requestRemote, new Hybrid.Callback() {
            @Override
            public void callback(int code, String result) {
                Logger.debug(TAG, "push invokeUnSubscribe responseCode " + code);
                JSONObject object = new JSONObject();
                try {
                    if (code == 0) {
                        callbackPushEvent(request, new Response(Integer.valueOf(0)));
                    } else {
                        object.put(KEY_CODE, code);
                        object.put(KEY_MESSAGE, result);
                        callbackPushEvent(request, new Response(Response.CODE_GENERIC_ERROR, object));
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "failed to put result", e);
                    callbackPushEvent(request, Response.ERROR);
                }
            }
        });
    }

    protected void isStartupByPush(Request request) {
        // Maps the start source type: "push" gives 1, "internal_push" gives 2, and a null source
        // or any other type gives 0, always with CODE_SUCCESS.
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null && SOURCE_PUSH.equals(source.getType())) {
            callbackPushEvent(request, new Response(Response.CODE_SUCCESS, Integer.valueOf(IS_PUSH)));
        } else if (source != null && SOURCE_INTERNAL_PUSH.equals(source.getType())) {
            callbackPushEvent(request, new Response(Response.CODE_SUCCESS, Integer.valueOf(IS_INTERNAL_PUSH)));
        } else {
            callbackPushEvent(request, new Response(Response.CODE_SUCCESS, Integer.valueOf(NOT_PUSH)));
        }
    }

    private void callbackPushEvent(Request request, Response response){
        // A null request produces neither a callback nor a report.
        if (request == null){
            return;
        }

        request.getCallback().callback(response);
        // Actions outside the three known ones are reported with an empty type and code.
        String type = ""; String code = "";
        if(ACTION_SUBSCRIBE_PUSH.equals(request.getAction())){
            type = REPORT_PUSH;
            // For subscribe and unsubscribe the reported code is the response code; for example, a
            // failed subscribe reports the generic error code as a string.
            code = String.valueOf(response.getCode());
        }else if (ACTION_UNSUBSCRIBE_PUSH.equals(request.getAction())){
            type = REPORT_UNPUSH;
            code = String.valueOf(response.getCode());
        }else if (ACTION_IS_STARTUP_BY_PUSH.equals(request.getAction())){
            type = REPORT_ISPUSH;
            // For the startup check the code is the content, so a push launch would report "1".
            code = String.valueOf(response.getContent());

        }
        // Success is judged by the response code alone, so startup checks always count as
        // successful.
        reportPushEvent(type, response.getCode() == Response.CODE_SUCCESS, code);
    }

    protected void reportPushEvent(String type, boolean success, String errorCode){
        final Activity activity = GameRuntime.getInstance().getActivity();
        final String packageName = GameRuntime.getInstance().getAppId();
        // Reporting is skipped without notice when the activity is gone or the app id is empty,
        // even though the callback has already run.
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || TextUtils.isEmpty(packageName)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("package", packageName);
        Source source = GameRuntime.getInstance().getStartSource();
        // Source details are added only when a start source exists.
        if(source != null){
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("type", type);
        // a_status is "1" for success and "0" otherwise.
        params.put("a_status", success ? "1" : "0");
        params.put("error_code", errorCode);
        // Sent as a single event through GameReportHelper with the fixed event id shown.
        GameReportHelper.reportSingle(activity, "00259|068", params, false);
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
