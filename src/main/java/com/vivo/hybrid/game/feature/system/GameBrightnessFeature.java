/*
 * Serves game.brightness bridge calls by reading and setting the current window's brightness
 * override and its automatic/manual mode, and by holding a screen wake lock. invokeInner
 * dispatches on the action name. When the runtime renders off screen, it forwards the raw params
 * to the off-screen client instead and maps that client's string code back to a Response. Results
 * reach the caller only through the request's callback, never through the return value. Brightness
 * reads and writes run on the activity's UI thread, while the wake lock and its lifecycle listener
 * live in fields shared across calls.
 */
package com.vivo.hybrid.game.feature.system;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.BrightnessUtils;
import com.vivo.hybrid.game.utils.callback.ResponseCallback;
import com.vivo.logging.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBrightnessFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.brightness";
    protected static final String ACTION_SET_VALUE = "setScreenBrightness";
    protected static final String ACTION_GET_VALUE = "getScreenBrightness";
    protected static final String ACTION_SET_MODE = "setScreenBrightnessMode";
    protected static final String ACTION_GET_MODE = "getScreenBrightnessMode";
    protected static final String ACTION_KEEP_SCREEN = "setKeepScreenOn";

    protected static final String PARAM_KEY_VALUE = "value";
    protected static final String PARAM_KEY_MODE = "mode";
    protected static final String PARAM_KEY_SCREEN_ON = "keepScreenOn";
    protected static final String RESULT_KEY_VALUE = "value";
    protected static final String RESULT_KEY_MODE = "mode";
    /**
     * Mode numbers exchanged with the caller: 1 means the window has no brightness override of its
     * own, and 0 means the window carries its own value.
     */
    private static final int BRIGHTNESS_MODE_AUTOMATIC = 1;
    private static final int BRIGHTNESS_MODE_MANUAL = 0;
    /**
     * Caller-side brightness range, mapped linearly onto the window's 0.0 to 1.0 scale by dividing
     * by 255.
     */
    private static final int BRIGHTNESS_VALUE_MAX = 255;
    private static final int BRIGHTNESS_VALUE_MIN = 0;

    /**
     * String codes the off-screen client returns in its "code" field, matched by the switch in
     * invokeInner.
     */
    private static final String SUCCESS = "0";
    private static final String ERROR = "1";
    private static final String CANCEL = "2";
    private static final String HAS_CONTENT = "3";
    private static final String JSON_EXCEPTION = "4";
    private static final String EXCEPTION = "5";
    private static final String SETTING_NOT_FOUND_EXCEPTION = "6";
    private static final String CODE_ILLEGAL_ARGUMENT = "7";
    private static final String NOT_FIND_FEATURE = "-1";

    private static final String TAG = "GameBrightnessFeature";

    /** Wake lock that keeps the screen on while requested. */
    private PowerManager.WakeLock mWakeLock;

    /** Lifecycle listener registered once for the wake lock. */
    private LifecycleListener mLifecycleListener;

    /**
     * Always returns null, so the answer goes through request.getCallback(), sometimes later from
     * the UI thread or from the off-screen client. Outside off-screen mode, an action that matches
     * none of the five names gets no callback at all.
     */
    @Override
    public Response invokeInner(final Request request) throws JSONException {
        // With an application context as host, nothing is changed and success is reported straight
        // away.
        if (isHostContextApplication()){
            request.getCallback().callback(Response.SUCCESS);
            return null;
        }
        final String action = request.getAction();
        // In off-screen render mode the action runs in another client: the raw params are passed
        // on unchanged and the reply comes back as a JSON string in onResponse.
        if (GameRuntime.getInstance().isOffscreenRenderMode()){
            GameRuntime.getInstance().onSendToOffScreenClient(FEATURE_NAME, action, request.getRawParams(), new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    // An empty or null reply counts as a plain error.
                    if (TextUtils.isEmpty(result)){
                        request.getCallback().callback(Response.ERROR);
                        return;
                    }
                    JSONObject fetchResults;
                    try {
                        fetchResults = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        request.getCallback().callback(getExceptionResponse(request, e));
                        return;
                    }
                    String code;
                    try {
                        // The code is read as a string and chooses the Response built below.
                        code = (String)fetchResults.get("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        request.getCallback().callback(getExceptionResponse(request, e));
                        return;
                    }
                    // CANCEL and any unknown code fall to default, which reports a plain error.
                    switch (code){
                        case SUCCESS:
                            request.getCallback().callback(Response.SUCCESS);
                            break;
                        case NOT_FIND_FEATURE:
                            request.getCallback().callback(new Response(203, "Unsupported feature on offsrceen mode"));
                            break;
                        case ERROR:
                            request.getCallback().callback(Response.ERROR);
                            break;
                        case JSON_EXCEPTION:
                            // The client sends only a code, so an empty exception of the matching
                            // type is built here to produce the same exception response a local
                            // failure would give.
                            request.getCallback().callback(getExceptionResponse(request, new JSONException("")));
                            break;
                        case HAS_CONTENT:
                            // Only the mode and value keys are copied, and any other key besides
                            // code is dropped; for example {code:"3", value:128, x:1} yields
                            // {value:128}.
                            JSONObject jsonResult = new JSONObject();
                            try {
                                Iterator<String> keys = fetchResults.keys();
                                while (keys.hasNext()){
                                    String key = keys.next();
                                    if (key.equals("code")){
                                        continue;
                                    }
                                    int field = (int)fetchResults.get(key);
                                    if (key.equals(RESULT_KEY_MODE)){
                                        jsonResult.put(RESULT_KEY_MODE, field);
                                    }else if (key.equals(RESULT_KEY_VALUE)){
                                        jsonResult.put(RESULT_KEY_VALUE, field);
                                    }
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                request.getCallback().callback(getExceptionResponse(request, e));
                                return;
                            }
                            request.getCallback().callback(new Response(jsonResult));
                            break;
                        // Codes 5 and 6 are rebuilt the same way as code 4, each with its own
                        // exception type.
                        case EXCEPTION:
                            request.getCallback().callback(getExceptionResponse(request, new Exception("")));
                            break;
                        case SETTING_NOT_FOUND_EXCEPTION:
                            request.getCallback().callback(getExceptionResponse(request, new Settings.SettingNotFoundException("")));
                            break;
                        case CODE_ILLEGAL_ARGUMENT:
                            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "Unsupported mode"));
                            break;
                        default:
                            request.getCallback().callback(Response.ERROR);
                            break;
                    }
                }
            });
            return null;
        } else if (ACTION_SET_VALUE.equals(action)) {
            setValue(request);
        } else if (ACTION_GET_VALUE.equals(action)) {
            getValue(request);
        } else if (ACTION_GET_MODE.equals(action)) {
            getMode(request);
        } else if (ACTION_SET_MODE.equals(action)) {
            setMode(request);
        } else if (ACTION_KEEP_SCREEN.equals(action)) {
            setKeepScreenOn(request);
        }
        return null;
    }

    /**
     * A missing keepScreenOn key counts as true, so an empty params object turns the lock on.
     */
    private void setKeepScreenOn(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        boolean isOpen = params.optBoolean(PARAM_KEY_SCREEN_ON, true);
        if (isOpen) {
            keepScreenOn(request);
        } else {
            keepScreenOff(request);
        }
    }

    /**
     * The activity is needed only to reach PowerManager; without it an error is reported and no
     * lock is made.
     */
    private void keepScreenOn(final Request request) {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        PowerManager powerManager =
                (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The lock is created once and kept in the field across calls. SCREEN_DIM_WAKE_LOCK keeps
        // the screen on while letting it dim. Because the lock is not reference counted, a single
        // release frees it however many acquire calls came before, and the isHeld check skips
        // acquiring a lock that is already held.
        if (mWakeLock == null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                    "Game Brightness Lock");
            mWakeLock.setReferenceCounted(false);
        }
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        // The lock is released on pause and taken again on resume, so it holds only while the game
        // is in the foreground. Only the first call registers a listener. It reads the
        // mWakeLock field, so it acts on the current lock and does nothing once it is null.
        LifecycleListener lifecycleListener = new LifecycleListener() {
            @Override
            public void onResume() {
                try {
                    if (mWakeLock != null && !mWakeLock.isHeld()) {
                        mWakeLock.acquire();
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "mWakeLock.acquire failed", e);
                }
            }

            @Override
            public void onPause() {
                try {
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "mWakeLock.release failed", e);
                }
            }

            @Override
            public void onDestroy() {
                try {
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "mWakeLock.release failed", e);
                }
            }
        };
        if (mLifecycleListener == null) {
            mLifecycleListener = lifecycleListener;
            GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
        }
        request.getCallback().callback(Response.SUCCESS);
    }

    /**
     * The lock is released and dropped only when it is currently held, and success is reported
     * either way. The next keepScreenOn then builds a fresh lock, and the listener already
     * registered reaches it through the field.
     */
    private void keepScreenOff(Request request) {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
        request.getCallback().callback(Response.SUCCESS);
    }

    /**
     * Out-of-range values are clamped and then scaled: 300 becomes 255 and then 1.0f, 128 becomes
     * about 0.502f, and -5 becomes 0.0f. A missing value makes getInt throw JSONException before
     * any callback is made.
     */
    private void setValue(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        int value = params.getInt(PARAM_KEY_VALUE);
        if (value < BRIGHTNESS_VALUE_MIN) {
            value = BRIGHTNESS_VALUE_MIN;
        }
        if (value > BRIGHTNESS_VALUE_MAX) {
            value = BRIGHTNESS_VALUE_MAX;
        }
        final float brightness = value / 255.0f;
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        // The window attribute is changed on the UI thread, and success is reported only after
        // that change has run there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BrightnessUtils.setWindowBrightness(activity, brightness);
                request.getCallback().callback(Response.SUCCESS);
            }
        });
    }

    /**
     * The window's own override is preferred, scaled back to 0–255 and truncated, so 0.5f gives
     * 127. A negative window value means no override, and the system SCREEN_BRIGHTNESS setting is
     * read instead; if that setting is missing, the exception becomes the error response.
     */
    private void getValue(final Request request) {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    float windowBrightness = BrightnessUtils.getWindowBrightness(activity);
                    int value;
                    if (windowBrightness >= 0) {
                        value = (int) (windowBrightness * 255);
                    } else {
                        ContentResolver resolver = activity.getContentResolver();
                        value = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
                    }
                    JSONObject result = new JSONObject();
                    result.put(RESULT_KEY_VALUE, value);
                    request.getCallback().callback(new Response(result));
                } catch (Exception e) {
                    request.getCallback().callback(getExceptionResponse(request, e));
                }
            }
        });
    }

    /**
     * Reports 1 when the window has no override (BRIGHTNESS_OVERRIDE_NONE) and 0 for any set
     * value, so the mode is judged from the window alone and no system setting is read.
     */
    private void getMode(final Request request) {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int mode = BrightnessUtils.getWindowBrightness(activity) == WindowManager.LayoutParams
                        .BRIGHTNESS_OVERRIDE_NONE
                        ? BRIGHTNESS_MODE_AUTOMATIC
                        : BRIGHTNESS_MODE_MANUAL;
                try {
                    JSONObject result = new JSONObject();
                    result.put(RESULT_KEY_MODE, mode);
                    request.getCallback().callback(new Response(result));
                } catch (JSONException exception) {
                    request.getCallback().callback(getExceptionResponse(request, exception));
                }
            }
        });
    }

    /**
     * Only 0 and 1 are accepted; anything else gets CODE_ILLEGAL_ARGUMENT before the activity is
     * touched.
     */
    private void setMode(final Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        final int mode = params.getInt(PARAM_KEY_MODE);
        if (mode != BRIGHTNESS_MODE_AUTOMATIC && mode != BRIGHTNESS_MODE_MANUAL) {
            request.getCallback().callback(new Response(Response.CODE_ILLEGAL_ARGUMENT, "Unsupported mode"));
            return;
        }
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switching to 1 clears the window override. Switching to 0 when no override is
                // set copies the system brightness into the window, so a system value of 204
                // becomes 0.8f. Asking for the mode already in effect changes nothing and still
                // reports success.
                float windowBrightness = BrightnessUtils.getWindowBrightness(activity);
                if (mode == BRIGHTNESS_MODE_AUTOMATIC && windowBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                    BrightnessUtils.resetWindowBrightness(activity);
                } else if (mode == BRIGHTNESS_MODE_MANUAL && windowBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                    ContentResolver resolver = activity.getContentResolver();
                    try {
                        int value = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
                        float brightness = value / 255.0f;
                        BrightnessUtils.setWindowBrightness(activity, brightness);
                    } catch (Settings.SettingNotFoundException e) {
                        request.getCallback().callback(getExceptionResponse(request, e));
                        return;
                    }
                }
                request.getCallback().callback(Response.SUCCESS);
            }
        });
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

}
