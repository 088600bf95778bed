/*
 * Exposes static shortcut and shortcut-history operations that each turn an ApiRequest into a
 * Hybrid SDK Request, run it, and report the outcome through the request's callback, where code 0
 * from the host means success. hasInstalled dispatches on a ThreadUtils2 worker, while the history
 * and createShortcut paths post to the activity's UI thread; all of them answer only inside the
 * Hybrid callback. installPackage instead works synchronously through CacheStorage and
 * ShortcutManager and responds before returning. Every method that reads params answers with an
 * illegal-argument result and stops when they are null.
 */
package org.dornetor.vivo.privately.handlers;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.cache.CacheStorage;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.common.utils.ShortcutManager;
import org.brivirel.common.utils.ThreadUtils2;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;

/**
 * Handles shortcut requests
 */
public class ShortcutHandler {
    /**
     * Asks the host whether a shortcut exists for the calling app's own package, reading the
     * answer from the boolean "Response" field of the reply. A non-zero code, malformed JSON or a
     * missing field all leave the result false, so failure and absence are reported the same way.
     */
    public static void hasInstalled(ApiRequest apiRequest) throws JSONException {
        final Activity activity = apiRequest.getPages().getActivity();
        // No action is set; the request carries only the package name.
        final Request request = new Request("Shortcut");
        request.addParam("packageName", apiRequest.getAppInfo().getPackageName());
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int i, String s) {
                        boolean isShortcutExist = false;
                        if (i == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                isShortcutExist = jsonObject.getBoolean("Response");
                            } catch (JSONException e) {
                                SdkLogger.error("ShortcutHandler", "parsing error", e);
                            }
                        }
                        apiRequest.getCallback().respond(new ApiResult(isShortcutExist));
                    }
                });
            }
        });
    }

    /**
     * Installs or refreshes a shortcut for another package named in params, using the icon held in
     * CacheStorage for that package. A null icon URI is taken as the package not being present and
     * answered with code 201 before ShortcutManager is touched. If a shortcut already exists, it
     * is updated with the given name and icon and reported as success unconditionally; otherwise
     * the boolean from install picks SUCCESS or a generic error.
     */
    public static void installPackage(ApiRequest apiRequest) throws JSONException {
        final Activity activity = apiRequest.getPages().getActivity();
        JSONObject param = apiRequest.getParams();
        if (param == null) {
            apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        String pkg = param.optString("packageName");
        String appName = param.optString("appName");
        // optString yields an empty string for a missing key, so absent and empty values are
        // rejected alike, and both names are required.
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(appName)) {
            apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of packageName argument"));
            return;
        }
        Uri iconUri = CacheStorage.getInstance(activity).getCache(pkg).getIconUri();
        if (iconUri == null) {
            apiRequest.getCallback().respond(new ApiResult(201, "package do not exist"));
            return;
        }
        if (ShortcutManager.hasShortcutInstalled(activity, pkg)) {
            ShortcutManager.update(activity, pkg, appName, iconUri);
            apiRequest.getCallback().respond(ApiResult.SUCCESS);
        } else {
            // The source tags the install with the api scene plus the runtime.source system
            // property, which is null when that property is unset.
            SourceInfo source = new SourceInfo();
            source.put("scene", "api");
            source.put("original", System.getProperty("runtime.source"));
            boolean ret = ShortcutManager.install(activity, pkg, appName, iconUri, source);
            if (ret) {
                apiRequest.getCallback().respond(ApiResult.SUCCESS);
            } else {
                apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "install fail"));
            }
        }
    }

    /**
     * Fetches the host's shortcut history list, excluding the calling app's own package, and
     * returns it as a JSON array string. limit comes from optInt, so a missing or non-numeric
     * value becomes 0 and is passed on unchanged.
     */
    public static void getShortcutHistory(ApiRequest apiRequest) throws JSONException {
        final Activity activity = apiRequest.getPages().getActivity();
        JSONObject param = apiRequest.getParams();
        if (param == null) {
            apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        final int limit = param.optInt("limit");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request("ShortcutHistory");
                request.setAction("getShortcutHistoryList");
                request.addParam("limit", limit);
                request.addParam("excludePackage", apiRequest.getAppInfo().getPackageName());
                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int i, String s) {
                        // The reply is parsed into a JSONArray only to confirm that it is an
                        // array, and the re-serialized text is what is returned. Object text or
                        // any other non-array text gets a generic parse error instead.
                        if (i == 0 && !TextUtils.isEmpty(s)) {
                            try {
                                JSONArray jsonArray = new JSONArray(s);
                                apiRequest.getCallback().respond(new ApiResult(jsonArray.toString()));
                            } catch (JSONException jex) {
                                apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "case JSONException, responseJson parsing error"));
                            }
                        } else if (i == 0) {
                            // No history at all comes back as code 0 without a message.
                            apiRequest.getCallback().respond(new ApiResult("[]"));
                        } else {
                            apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "failed to getShortcutHistory"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes one package from the host's shortcut history and reports SUCCESS on code 0, ignoring
     * the reply text. packageName is read with getString, so a missing key throws JSONException
     * out of this method without any response; only a present but empty value reaches the "pkg is
     * null" branch.
     */
    public static void removeShortcutHistory(ApiRequest apiRequest) throws JSONException {
        final Activity activity = apiRequest.getPages().getActivity();
        JSONObject param = apiRequest.getParams();
        if (param == null) {
            apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        final String packageName = param.getString("packageName");

        if (TextUtils.isEmpty(packageName)) {
            apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "pkg is null"));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request("ShortcutHistory");
                request.setAction("removeShortcutHistory");
                request.addParam("packageName", packageName);

                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int i, String s) {
                        if (i == 0) {
                            apiRequest.getCallback().respond(new ApiResult(ApiResult.SUCCESS));
                        } else {
                            apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "failed to removeShortcutHistory"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the host to create a desktop icon for the named package through the installIcon action,
     * passing the built SourceInfo as a JSON string. Success requires code 0 and a "Response" of
     * exactly "Install success".
     */
    public static void createShortcut(ApiRequest apiRequest) throws JSONException {
        final Activity activity = apiRequest.getPages().getActivity();
        JSONObject param = apiRequest.getParams();
        if (param == null) {
            apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        String pkg = param.optString("packageName");
        String appName = param.optString("appName");
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(appName)) {
            apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of packageName argument"));
            return;
        }
        SourceInfo source = new SourceInfo();
        source.put("scene", "api");
        source.put("original", System.getProperty("runtime.source"));
        final Request request = new Request("Shortcut");
        request.addParam("packageName", pkg);
        request.addParam("name", appName);
        request.addParam("source", source.build().toString());
        request.setAction("installIcon");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int i, String s) {
                        if (i == 0) {
                            String result = "";
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                result = jsonObject.getString("Response");
                            } catch (JSONException e) {
                                SdkLogger.error("ShortcutHandler", "parsing error", e);
                            }
                            // result stays empty when parsing fails, so this check fails and
                            // control drops to the single "Install fail" response shared with
                            // non-zero codes.
                            if ("Install success".equals(result)) {
                                apiRequest.getCallback().respond(ApiResult.SUCCESS);
                                return;
                            }
                        }
                        apiRequest.getCallback().respond(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "Install fail"));
                    }
                });
            }
        });
    }

}
