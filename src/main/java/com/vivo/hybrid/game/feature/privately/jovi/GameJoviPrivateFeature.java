/*
 * Routes JS bridge actions for a voice recognition service to GameJoviStatusManager, rejecting
 * callers that have neither a platform signature nor plugin status with code 804. The joviInit
 * action is the only long-lived one: it registers a JoviInitCallbackContext under the action name,
 * binds the service, and forwards every listener event (connect, disconnect, ASR text, NLU text,
 * status) as a Response to the init request's callback. The other actions act at once and return
 * their own Response. Both releaseRecognize and dispose remove that context and unbind the
 * service, so a new joviInit is needed before more events arrive.
 */
package com.vivo.hybrid.game.feature.privately.jovi;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.aivoice.recognizesdk.RecognizeListener;
import com.vivo.hybrid.game.feature.privately.GameCallbackHybridPrivateFeature;
import com.vivo.hybrid.game.jsruntime.GameCallbackContext;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别模块私有feature
 */
public class GameJoviPrivateFeature extends GameCallbackHybridPrivateFeature {
    protected static final String TAG = "GameJoviPrivateFeature";
    protected static final String FEATURE_NAME = "game.jovi.private";

    protected static final String ACTION_SUBSCRIBE_INIT = "joviInit";
    protected static final String ACTION_IS_JOVI_SUPPORT = "isJoviSupport";
    protected static final String ACTION_JOVI_RELEASE = "joviRelease";
    protected static final String ACTION_JOVI_START_RECOGNIZE = "joviStartRecognize";
    protected static final String ACTION_JOVI_STOP_RECOGNIZE = "joviStopRecognize";
    protected static final String ACTION_JOVI_REQUEST = "joviRequest";

    protected static final String RESULT_IS_SUPPORT = "isJoviSupport";

    private static final String KEY_INIT_JOVI_APP_ID = "appId";

    private static final String KEY_REQUEST_JOVI_COMMAND = "command";
    private static final String KEY_REQUEST_JOVI_ISFLOAT = "isFloat";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // The rejection is both sent through the callback, when the request has one, and returned,
        // so callers see it whichever way they listen.
        if (!isPlatformSignature(request) && !isPlugin()) {
            Response resp = new Response(804, "feature not permitted");
            if (request.getCallback() != null) {
                request.getCallback().callback(resp);
            }
            return resp;
        }

        String action = request.getAction();
        GameJoviStatusManager.log("jovi invokeInner " + action);
        if (ACTION_SUBSCRIBE_INIT.equals(action)) {
            // The context is stored under ACTION_SUBSCRIBE_INIT so that releaseRecognize and
            // dispose can remove it by the same key; it is registered before init so it is held
            // before any listener event can fire.
            JoviInitCallbackContext context = new JoviInitCallbackContext(ACTION_SUBSCRIBE_INIT, request);
            putCallbackContext(context);
            context.init();
        } else if (ACTION_IS_JOVI_SUPPORT.equals(action)) {
            return isSupportJoviResponse(request);
        } else if (ACTION_JOVI_RELEASE.equals(action)) {
            return releaseRecognize();
        } else if (ACTION_JOVI_START_RECOGNIZE.equals(action)) {
            return startRecognize();
        } else if (ACTION_JOVI_STOP_RECOGNIZE.equals(action)) {
            return stopRecognize();
        } else if (ACTION_JOVI_REQUEST.equals(action)) {
            return request(request);
        }

        // joviInit and unknown actions both end here; for joviInit this SUCCESS only means the
        // bind was attempted, and the real result comes later as an onInit event.
        return Response.SUCCESS;
    }

    @Override
    public void dispose() {
        GameJoviStatusManager.log("jovi dispose");
        // Does the same work as releaseRecognize, so tearing the feature down also unbinds the
        // recognition service.
        removeCallbackContext(ACTION_SUBSCRIBE_INIT);
        GameJoviStatusManager.release();
    }

    /**
     * 判断是否支持jovi
     */
    private Response isSupportJoviResponse(Request request) throws JSONException {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null) {
            return new Response(Response.ERROR);
        }
        // The support flag is 0 when the agent is available and -1 when not; a missing activity
        // gives ERROR instead of a flag.
        return makeResponse(RESULT_IS_SUPPORT,
                GameJoviStatusManager.isSupport(activity) ? 0 : -1);
    }

    /**
     * 释放语音识别服务
     */
    private Response releaseRecognize() {
        // The init context is dropped before unbinding, so the feature no longer keeps the init
        // request's callback.
        removeCallbackContext(ACTION_SUBSCRIBE_INIT);
        GameJoviStatusManager.release();
        return Response.SUCCESS;
    }

    /**
     * 开始语音识别
     */
    private Response startRecognize() {
        GameJoviStatusManager.start();
        return Response.SUCCESS;
    }

    /**
     * 结束语音识别
     */
    private Response stopRecognize() {
        GameJoviStatusManager.stop();
        return Response.SUCCESS;
    }

    /**
     * 发送语音识别请求
     */
    private Response request(Request request) {
        try {
            JSONObject params = request.getJSONParams();
            // optString yields an empty string when "command" is absent, so a request without a
            // command sends nothing and still returns SUCCESS.
            String command = params.optString(KEY_REQUEST_JOVI_COMMAND);
            if (!TextUtils.isEmpty(command)) {
                // isFloat defaults to false and is passed as the manager's isLocal argument.
                GameJoviStatusManager.request(command, params.optBoolean(KEY_REQUEST_JOVI_ISFLOAT, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here, for example from reading the JSON params, becomes a plain ERROR
            // response.
            return new Response(Response.ERROR);
        }
        return Response.SUCCESS;
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    /**
     * 绑定语言识别服务
     */
    private class JoviInitCallbackContext extends GameCallbackContext {

        public JoviInitCallbackContext(String invokeAction, Request request) {
            super(GameJoviPrivateFeature.this, invokeAction, request, true);
        }

        @Override
        public void callback(int requestID, Object obj) {
            // Only Response objects are forwarded; requestID is ignored, and the instanceof test
            // already rejects null.
            if (obj != null && obj instanceof Response) {
                Response response = (Response) obj;
                // Every event goes to the callback of the original joviInit request, so one JS
                // callback receives the whole event stream.
                mRequest.getCallback().callback(response);
            }
        }

        /**
         * 绑定语言识别服务
         */
        public void init() throws JSONException {
            Activity activity = GameRuntime.getInstance().getActivity();
            if (activity == null) {
                // A missing activity is reported through the callback rather than thrown, matching
                // how the other init failures are delivered.
                callback(0, new Response(Response.ERROR));
                return;
            }
            // An absent or empty appId stops init with a generic error before any bind is
            // attempted.
            String appId = mRequest.getJSONParams().optString(KEY_INIT_JOVI_APP_ID);
            if (TextUtils.isEmpty(appId)) {
                callback(0, new Response(Response.CODE_GENERIC_ERROR, "miss parameter appId!"));
                return;
            }
            GameJoviStatusManager.log("jovi init start");
            GameJoviStatusManager.init(activity, appId, new RecognizeListener() {
                @Override
                public void onServiceConnected(boolean b) {
                    try {
                        GameJoviStatusManager.log("joviInitResponse onServiceConnected " + b);
                        // A connection result of true is reported as 0 under "onInit", and false
                        // as -1.
                        Response response = GameJoviPrivateFeature.this.makeResponse("onInit", b ? 0 : -1);
                        callback(0, response);
                    } catch (JSONException e) {
                        // If building the response fails, the listener reports a generic init
                        // error instead of the event.
                        callback(0, new Response(Response.CODE_GENERIC_ERROR, "jovi init failed!"));
                        LogUtils.logError(GameJoviPrivateFeature.TAG, "jovi init exception", e);
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    try {
                        GameJoviStatusManager.log("joviInitResponse onServiceDisconnected ");
                        // A disconnect carries the fixed value "disconnected" under
                        // "onDisconnected".
                        Response response = GameJoviPrivateFeature.this.makeResponse("onDisconnected", "disconnected");
                        callback(0, response);
                    } catch (JSONException e) {
                        callback(0, new Response(Response.CODE_GENERIC_ERROR, "jovi init failed!"));
                        LogUtils.logError(GameJoviPrivateFeature.TAG, "jovi init exception", e);
                    }
                }

                @Override
                public void onAsrResult(String s) {
                    try {
                        GameJoviStatusManager.log("joviInitResponse onAsrResult s:" + s);
                        // The recognized text is passed through unchanged; if building the
                        // response throws, the event is dropped with nothing sent or logged.
                        Response response = GameJoviPrivateFeature.this.makeResponse("onAsrResult", s);
                        callback(0, response);
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onNluResult(String s) {
                    try {
                        GameJoviStatusManager.log("joviInitResponse onNluResult s:" + s);
                        // Same handling as onAsrResult, with the NLU text under "onNluResult".
                        Response response = GameJoviPrivateFeature.this.makeResponse("onNluResult", s);
                        callback(0, response);
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onStatusChanged(int i) {
                    try {
                        GameJoviStatusManager.log("joviInitResponse onStatusChanged i:" + i);
                        // The raw status integer from the SDK is forwarded as is under
                        // "onStatusChanged".
                        Response response = GameJoviPrivateFeature.this.makeResponse("onStatusChanged", i);
                        callback(0, response);
                    } catch (JSONException e) {
                    }
                }
            });
        }
    }
}
