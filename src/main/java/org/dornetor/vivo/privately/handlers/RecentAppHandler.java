/*
 * Gives script access to the recent hybrid-app history kept by the Hybrid SDK. getRecentApps sends
 * "getHistoryHybridList" and reshapes the SDK's JSON array through transformRecentList.
 * removeRecentApp sends "removeAppItem" and relays the SDK's code and data. Both methods validate
 * the JSON params on the calling thread and then build and send the SDK request on the activity's
 * UI thread, replying through the request callback once the SDK answers.
 */
package org.dornetor.vivo.privately.handlers;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.sdk.util.SdkLogger;

/**
 * RecentAppHandler
 */
public class RecentAppHandler {
    /**
     * Log tag for the debug messages written by transformRecentList.
     */
    private static String TAG = "RecentAppHandler";

    /**
     * getRecentApps
     *
     * @param apiRequest apiRequest
     */
    public static void getRecentApps(final ApiRequest apiRequest) throws JSONException {
        final Activity activity = apiRequest.getNativeInterface().getActivity();
        JSONObject options = apiRequest.getJSONParams();
        if (options == null) {
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // optInt yields 0 when "limit" is absent or not numeric, and the value goes to the SDK as
        // "count" without range checks.
        final int limit = options.optInt("limit", 0);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request message = new Request("getHistoryHybridList");
                message.addParam("count", limit);
                // The calling app's own package is passed as excluded, so it does not appear in
                // its own recent list.
                message.addParam("excludePackage", apiRequest.getApplicationContext().getPackage());
                Hybrid.execute(activity, message, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String data) {
                        // The SDK's code is ignored, and only whether data converts decides the
                        // reply.
                        JSONObject jsonObject = transformRecentList(data);
                        if (jsonObject != null) {
                            apiRequest.getCallback().callback(new ApiResult(jsonObject));
                        } else {
                            // Empty or unparsable data still gets a reply: an ApiResult wrapping
                            // null rather than an error code.
                            apiRequest.getCallback().callback(new ApiResult(null));
                        }

                    }
                });
            }
        });
    }

    /**
     * Converts the SDK's JSON array of app records into {"appList":[...]} with script-facing key
     * names. It returns null for empty input or on any JSONException.
     */
    private static JSONObject transformRecentList(String dataJson) {
        if (TextUtils.isEmpty(dataJson)) {
            SdkLogger.debug(TAG, "dataJson is null.");
            return null;
        }
        try {
            JSONArray listJSONArray = new JSONArray(dataJson);
            JSONArray recentListArray = new JSONArray();
            for (int i = 0; i < listJSONArray.length(); i++) {
                JSONObject appJson = listJSONArray.getJSONObject(i);
                JSONObject object = new JSONObject();
                // Records lacking a Chinese title or a package name are skipped, so appList can be
                // shorter than the input or empty.
                if (TextUtils.isEmpty(appJson.optString("title_zh")) || TextUtils.isEmpty(appJson.optString("package_name"))) {
                    continue;
                }
                // title_zh is mapped to appName, package_name to packageName, icon_url to iconUrl
                // and last_open_time to lastOpenTime. Missing strings become empty, and appType
                // defaults to 1.
                object.put("appName", appJson.optString("title_zh"));
                object.put("packageName", appJson.optString("package_name"));
                object.put("iconUrl", appJson.optString("icon_url"));
                object.put("appType", appJson.optInt("appType", 1));
                object.put("lastOpenTime", appJson.optString("last_open_time"));
                recentListArray.put(object);
            }
            JSONObject recentListObj = new JSONObject();
            recentListObj.put("appList", recentListArray);
            return recentListObj;
        } catch (JSONException e) {
            SdkLogger.debug(TAG, "json data transform exception : ");
            e.printStackTrace();
        }
        return null;
    }

    public static void removeRecentApp(final ApiRequest apiRequest) throws JSONException {
        final Activity activity = apiRequest.getNativeInterface().getActivity();
        JSONObject options = apiRequest.getJSONParams();
        if (options == null) {
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        final String packageName = options.optString("packageName");
        if (TextUtils.isEmpty(packageName)) {
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "lack of packageName argument"));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request message = new Request("removeAppItem");
                message.addParam("packageName", packageName);
                Hybrid.execute(activity, message, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String data) {
                        // Negative SDK codes are flipped positive, e.g. -3 becomes 3, while 0 and
                        // positive codes pass unchanged. data is relayed as the second ApiResult
                        // argument.
                        code = code >= 0 ? code : -code;
                        apiRequest.getCallback().callback(new ApiResult(code, data));
                    }
                });
            }
        });

    }
}
