/*
 * Implements the "game.extention.private" feature, dispatching on the request action.
 * showRestartDialog handles "anr" by showing a restart dialog on the UI thread and reporting it,
 * and "stuck" by reporting directly. In both cases the key is recorded with FaqStatisticsManager,
 * and the action does nothing in offscreen render mode or for game cards. isPlatformSignature
 * reports the inherited signature check to any caller. getPackageVersion returns another package's
 * version code only to platform-signed callers, and -1 when no package name is given. Unknown
 * actions just return Response.SUCCESS.
 */
package com.vivo.hybrid.game.feature.privately.extension;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.dialog.GameExceptionDialog;
import com.vivo.hybrid.game.feature.privately.GameCallbackHybridPrivateFeature;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePrivateExtentionFeature extends GameCallbackHybridPrivateFeature {
    private String TAG = "GamePrivateExtentionFeature";
    protected static final String FEATURE_NAME = "game.extention.private";

    protected static final String ACTION_GET_PACKAGE_VERSION = "getPackageVersion";
    protected static final String PARAMS_PACKAGE_NAME = "packageName";
    protected static final String PARAMS_PACKAGE_VERSION = "packageVersion";

    protected static final String ACTION_GET_IS_PLATFORM_SIGNATURE = "isPlatformSignature";
    protected static final String PARAMS_PACKAGE_IS_PLATFORM_SIGNATURE = "isPlatformSignature";
    protected static final String ACTION_SHOW_RESTART_DIALOG = "showRestartDialog";
    protected static final String PARAMS_RESTART_KEY_NAME = "key";
    protected static final String RESTART_KEY_TYPE_ANR = "anr";

    protected static final String RESTART_KEY_TYPE_STUCK = "stuck";

    private static final int VERSION_CODE_INVALID = -1;

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        // A switch on a String throws NullPointerException when the action is null, so every
        // request must carry an action.
        switch (action) {
            case ACTION_SHOW_RESTART_DIALOG:
                return showRestartDialog(request);
            case ACTION_GET_PACKAGE_VERSION:
                return getPackageVersion(request);
            case ACTION_GET_IS_PLATFORM_SIGNATURE:
                return getIsPlatformSignature(request);
            default:
                break;
        }

        return Response.SUCCESS;
    }

    private Response showRestartDialog(Request request) throws JSONException {
        if (!GameRuntime.getInstance().isOffscreenRenderMode() && !GameRuntime.getInstance().isGameCard()) {
            if (request == null || request.getJSONParams() == null) {
                return Response.SUCCESS;
            }
            // getString throws JSONException when "key" is absent, and this propagates out of
            // invokeInner rather than returning SUCCESS.
            String key = request.getJSONParams().getString(PARAMS_RESTART_KEY_NAME);
            if (!TextUtils.isEmpty(key) && TextUtils.equals(key, RESTART_KEY_TYPE_ANR)) {

                final Activity activity = GameRuntime.getInstance().getActivity();
                if (activity != null) {
                    // The dialog is created on the UI thread. Any exception from it is logged
                    // there instead of being thrown on that thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showDialog();
                            } catch (Exception e) {
                                LogUtils.logError(TAG, "showDialog error", e);
                            }
                        }
                    });
                }

            } else if (!TextUtils.isEmpty(key) && TextUtils.equals(key, RESTART_KEY_TYPE_STUCK)){
                final Activity activity = GameRuntime.getInstance().getActivity();
                AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
                if (activity != null && appInfo != null) {
                    // The "stuck" path sends no dialog and reports with time_limit "1". The dialog
                    // path in showDialog reports "0".
                    reportAnr(activity, appInfo, "1");
                }
            }
            // Runs for every key, including ones that are neither "anr" nor "stuck".
            FaqStatisticsManager.getInstance().recordStuck(key);
        }

        return Response.SUCCESS;
    }

    private void showDialog(){
        final Activity activity = GameRuntime.getInstance().getActivity();
        // The activity is read again here because it may have changed, been finished or been
        // destroyed since the runnable was posted. In those cases nothing is shown or reported.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
            new GameExceptionDialog(activity, appInfo.getPackage(),
                    3,
                    activity.getResources().getString(R.string.game_runtime_anr_hint), true)
                    .show();
            // Reported only after show() returns, so a failing dialog is logged by the caller's
            // catch and not reported.
            reportAnr(activity, appInfo, "0");
        }
    }

    /**
     * Sends one analytics event carrying the game's package, its rpk version code and the given
     * time_limit flag.
     */
    private void reportAnr(Activity activity, AppInfo appInfo, String timeLimit) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package", appInfo.getPackage());
        params.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        params.put("time_limit", timeLimit);
        GameReportHelper.reportSingle(activity,
                "00181|068", params, false);
    }

    private Response getIsPlatformSignature(Request request) throws JSONException {
        // Unlike getPackageVersion, this action has no permission gate, and the result is returned
        // directly as {"isPlatformSignature":true|false}.
        boolean isPlatformSignature = isPlatformSignature(request);
        return makeResponse(PARAMS_PACKAGE_IS_PLATFORM_SIGNATURE, isPlatformSignature);
    }

    private Response getPackageVersion(Request request) throws JSONException {
        boolean isPlatformSignature = isPlatformSignature(request);
        if (isPlatformSignature) {
            JSONObject jsonObject = request.getJSONParams();
            // A request without params or without packageName gets {"packageVersion":-1}, the same
            // as an empty name.
            if (jsonObject != null && jsonObject.has(PARAMS_PACKAGE_NAME)) {
                String packages = jsonObject.getString(PARAMS_PACKAGE_NAME);
                if (TextUtils.isEmpty(packages)) {
                    return getInvalidResult();
                }
                Activity activity = request.getNativeInterface().getActivity();
                // The version code of the named installed package is looked up through the current
                // activity.
                int version = PackageUtils2.getVersionCode(activity, packages);
                return makeResponse(PARAMS_PACKAGE_VERSION, version);
            } else {
                return getInvalidResult();
            }
        } else {
            // Unlike GameDevicePrivateFeature, the 804 denial is both sent through the callback,
            // when there is one, and returned as the response.
            Response response = new Response(804,
                    "feature not permitted");
            if (request.getCallback() != null) {
                request.getCallback().callback(response);
            }
            return response;
        }
    }

    private Response getInvalidResult() throws JSONException {
        // Produces {"packageVersion":-1}, so callers treat -1 as meaning no usable package name
        // was given.
        return makeResponse(PARAMS_PACKAGE_VERSION, VERSION_CODE_INVALID);
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
