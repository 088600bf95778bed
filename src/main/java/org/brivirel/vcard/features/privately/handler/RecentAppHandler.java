/*
 * Serves the recently used hybrid apps list to cards and removes entries from it, each by sending
 * a request through the Hybrid SDK on the activity's UI thread. getRecentAppList passes limit as
 * the count and the calling card's package as excludePackage, then parseRecentApps maps each SDK
 * record to appName, packageName, iconUrl and appType. removeApp forwards one package name and
 * relays the SDK's error code and data.
 */
package org.brivirel.vcard.features.privately.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentAppHandler {

    private static String TAG = "RecentAppHandler";

    public static void getRecentAppList(final RequestContext request) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        JSONObject jsonObject = request.getJsonParams();
        if (jsonObject == null) {
            request.getCallback().callback(
                    new BridgeResponse(202, "Invalid Argument"));
            return;
        }

        // A missing or non-numeric limit becomes 0, which is passed to the SDK unchanged.
        final int limit = jsonObject.optInt("limit", 0);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Request req = new Request("getHistoryHybridList");
                req.addParam("count", limit);
                req.addParam("excludePackage", request.getAppInfo().getPackage());
                Hybrid.execute(activity, req, new Hybrid.Callback() {
                    public void callback(int errorCode, String msg) {
                        JSONObject appInfos = parseRecentApps(msg);
                        // A null parse result, from empty or malformed data, gives
                        // CODE_GENERIC_ERROR with a null message; errorCode is not consulted.
                        if (appInfos == null) {
                            request.getCallback().callback(
                                    new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, null));
                        } else {
                            request.getCallback().callback(new BridgeResponse(appInfos));
                        }

                    }
                });
            }
        });
    }

    private static JSONObject parseRecentApps(String dataJson) {

        if (TextUtils.isEmpty(dataJson)) {
            Logger.info(TAG, "dataJson is null.");
            return null;
        }
        try {
            JSONArray historyAppList = new JSONArray(dataJson);
            JSONArray vcardApps = new JSONArray();
            int count = historyAppList.length();
            for (int i = 0; i < count; i++) {
                JSONObject appInfo = historyAppList.getJSONObject(i);
                JSONObject vcardAppJs = new JSONObject();
                // Entries without title_zh or package_name are skipped, so the list may hold fewer
                // apps than the SDK returned.
                if (TextUtils.isEmpty(appInfo.optString("title_zh"))
                        || TextUtils.isEmpty(appInfo.optString("package_name"))) {
                    continue;
                }
                vcardAppJs.put("appName", appInfo.optString("title_zh"));
                vcardAppJs.put("packageName", appInfo.optString("package_name"));
                // Absent fields fall back to the optString and optInt defaults: an empty iconUrl
                // and appType 1.
                vcardAppJs.put("iconUrl", appInfo.optString("icon_url"));
                vcardAppJs.put("appType", appInfo.optInt("appType", 1));
                vcardApps.put(vcardAppJs);
            }

            JSONObject result = new JSONObject();
            result.put("appList", vcardApps);
            return result;
        } catch (JSONException e) {
            Logger.info(TAG, "json data transform exception : ");
            e.printStackTrace();
        }
        return null;
    }

    /*
      移除最近访问记录
     */
    public static void removeApp(final RequestContext request) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        JSONObject param = request.getJsonParams();
        if (param == null) {
            request.getCallback().callback(
                    new BridgeResponse(202,
                            "Invalid Argument"));
            return;
        }
        // optString gives an empty string when the key is absent, which leads to the 202 response
        // below.
        final String packageName = param.optString("packageName");
        if (!TextUtils.isEmpty(packageName)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Request req = new Request("removeAppItem");
                    req.addParam("packageName", packageName);
                    Hybrid.execute(activity, req, new Hybrid.Callback() {
                        public void callback(int errorCode, String data) {
                            request.getCallback().callback(
                                    new BridgeResponse(
                                            errorCode < 0 ? -errorCode
                                                    : errorCode, data));
                        }
                    });
                }
            });
            // Returns so the missing-argument response below is not also sent.
            return;
        }

        request.getCallback().callback(
                new BridgeResponse(202,
                        "lack of packageName argument"));

    }
}
