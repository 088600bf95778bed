/*
 * Runs per-package storage and cache queries and clears against the host through the shared helper
 * requestAppUsage, which validates the package name and posts an "appUsage" Hybrid request with
 * the action name onto the activity's UI thread. Each public method supplies the callback that
 * turns the host's code and text into the ApiResult. The two usage queries parse the text as a
 * JSON object, the two clears report SUCCESS on code 0, and non-zero codes are passed on with the
 * host's text as the message.
 */
package org.dornetor.vivo.privately.handlers;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.sdk.util.SdkLogger;

/**
 * Provide application management methods
 */
public class StorageHandler {

    private static String TAG = "StorageHandler";

    /**
     * When params are null or packageName is empty, the helper responds itself and the supplied
     * Hybrid callback is never run, so that error is the only response.
     */
    private static void requestAppUsage(ApiRequest request, String action, Hybrid.Callback callback) throws JSONException {
        JSONObject param = request.getParams();
        if (param == null) {
            request.getCallback().respond(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        final String packageName = param.optString("packageName");
        if (TextUtils.isEmpty(packageName)) {
            request.getCallback().respond(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument : lack of package name"));
            return;
        }
        final Activity activity = request.getPages().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request appUsageRequest = new Request("appUsage");
                appUsageRequest.addParam("packageName", packageName);
                appUsageRequest.addParam("actionName", action);
                Hybrid.execute(activity, appUsageRequest, callback);
            }
        });
    }

    public static void getStorageUsage(final ApiRequest request) throws JSONException {
        requestAppUsage(request, "getStorageUsage", new Hybrid.Callback() {
            @Override
            public void callback(int i, String s) {
                // Code 0 with text that is not a JSON object is logged and reported as a generic
                // "get usage fail" rather than passed through.
                if (i == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        request.getCallback().respond(new ApiResult(jsonObject));
                    } catch (JSONException e) {
                        SdkLogger.info(TAG, "get usage fail");
                        request.getCallback().respond(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "get usage fail"));
                    }
                } else {
                    // Negative host codes are turned positive before reporting: -3 is reported as
                    // 3, and 5 stays 5.
                    request.getCallback().respond(new ApiResult(i < 0 ? -i : i, s));
                }
            }
        });
    }

    public static void clearStorage(final ApiRequest request) throws JSONException {
        requestAppUsage(request, "clearStorage", new Hybrid.Callback() {
            @Override
            public void callback(int i, String s) {
                if (i == 0) {
                    // On success the reply text from the clear is ignored.
                    request.getCallback().respond(new ApiResult(ApiResult.SUCCESS));
                } else {
                    request.getCallback().respond(new ApiResult(i, s));
                }
            }
        });
    }

    public static void getCacheUsage(final ApiRequest request) throws JSONException {
        requestAppUsage(request, "getCacheUsage", new Hybrid.Callback() {
            @Override
            public void callback(int i, String s) {
                if (i == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        request.getCallback().respond(new ApiResult(jsonObject));
                    } catch (JSONException e) {
                        SdkLogger.info(TAG, "get usage fail");
                        request.getCallback().respond(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "get usage fail"));
                    }
                } else {
                    request.getCallback().respond(new ApiResult(i, s));
                }
            }
        });
    }

    public static void clearCache(final ApiRequest request) throws JSONException {
        requestAppUsage(request, "clearCache", new Hybrid.Callback() {
            @Override
            public void callback(int i, String s) {
                if (i == 0) {
                    request.getCallback().respond(new ApiResult(ApiResult.SUCCESS));
                } else {
                    request.getCallback().respond(new ApiResult(i, s));
                }
            }
        });
    }
}
