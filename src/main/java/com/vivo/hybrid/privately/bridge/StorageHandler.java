/*
 * Sends storage and cache queries and clears for a named package to the Hybrid SDK "appUsage"
 * request, executed on the activity's UI thread, and turns the SDK's (code, msg) callback into a
 * bridge response. runStorageAction validates the parameters and builds the request. Each public
 * method supplies only the action name and how the callback maps the result. Usage queries expect
 * msg to be a JSON object, clears answer SUCCESS on code 0, and other codes are passed on with
 * msg.
 */
package com.vivo.hybrid.privately.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageHandler {
    private static String tag = "StorageHandler";

    /**
     * Null params or an empty packageName answer CODE_ILLEGAL_ARGUMENT, and the given callback is
     * then never invoked. Otherwise the request is posted to the UI thread and this method returns
     * before the SDK answers.
     */
    private static void runStorageAction(final ActionRequest req, final String actionName,
                                         final Hybrid.Callback callback) throws JSONException {
        //check app info
        JSONObject object = req.jsonParams();
        if (object == null) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        final String packageName = object.optString("packageName");
        if (TextUtils.isEmpty(packageName)) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument : lack of package name"));
            return;
        }
        //run on main thread
        final Activity activity = req.hybridManager().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request("appUsage");
                request.addParam("packageName", packageName);
                request.addParam("actionName", actionName);
                Hybrid.execute(activity, request, callback);
            }
        });
    }

    public static void getStorageUsage(final ActionRequest req) throws JSONException {
        runStorageAction(req, "getStorageUsage", new Hybrid.Callback() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    try {
                        // msg must parse as a JSON object; any other text falls into the catch and
                        // answers a generic "get usage fail".
                        JSONObject jsonObject = new JSONObject(msg);
                        req.callback().answer(new ActionResponse(jsonObject));
                    } catch (JSONException e) {
                        Logger.info(tag, "get usage fail");
                        req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "get usage fail"));
                    }
                } else {
                    // Only getStorageUsage turns a negative code positive, e.g. -2 is answered as
                    // 2. The other three actions pass the code through unchanged.
                    code = code < 0 ? -code : code;
                    req.callback().answer(new ActionResponse(code, msg));
                }
            }
        });
    }

    public static void clearStorage(final ActionRequest req) throws JSONException {
        runStorageAction(req, "clearStorage", new Hybrid.Callback() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    req.callback().answer(new ActionResponse(ActionResponse.SUCCESS));
                } else {
                    req.callback().answer(new ActionResponse(code, msg));
                }
            }
        });
    }

    public static void getCacheUsage(final ActionRequest req) throws JSONException {
        runStorageAction(req, "getCacheUsage", new Hybrid.Callback() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    try {
                        // Same parsing rule as getStorageUsage: text that is not a JSON object
                        // becomes a generic error.
                        JSONObject jsonObject = new JSONObject(msg);
                        req.callback().answer(new ActionResponse(jsonObject));
                    } catch (JSONException e) {
                        Logger.info(tag, "get usage fail");
                        req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "get usage fail"));
                    }
                } else {
                    // Unlike getStorageUsage, a negative code is forwarded as it is.
                    req.callback().answer(new ActionResponse(code, msg));
                }
            }
        });
    }

    public static void clearCache(final ActionRequest req) throws JSONException {
        runStorageAction(req, "clearCache", new Hybrid.Callback() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    // Success carries no payload; the SDK's msg is dropped when code is 0.
                    req.callback().answer(new ActionResponse(ActionResponse.SUCCESS));
                } else {
                    req.callback().answer(new ActionResponse(code, msg));
                }
            }
        });
    }
}
