/*
 * Handles the "showNotification" call for web apps by posting a local notification request, and
 * passes every other action to the base notification feature. The show path moves to the UI thread
 * and asks the sysop provider whether the package may post notifications. If it may, the path
 * sends a "showJsNotification" request through Hybrid.execute and records a show event. Failures
 * go to statistics through reportResult with stage "2", and the caller gets Response2.SUCCESS as
 * soon as the work is posted.
 */
package com.vivo.hybrid.adapter;

import android.app.Activity;
import android.content.Context;

import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.utils.ActivityUtils2;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.system.SysopProvider;
import org.json.JSONException;
import org.json.JSONObject;

public class ChimeraNotification extends org.brivirel.webviewfeature.Notification {
    @Override
    protected Response2 handleRequest(Request2 call) throws Exception {
        Activity activity = call.getNativeInterface().getActivity();
        String action = call.getAction();

        if ("showNotification".equals(action)) {
            // Runnable.run cannot throw checked exceptions, so a JSONException from bad params is
            // caught inside and reported as status 200 rather than reaching the caller.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showWithPermissionCheck(call);
                    } catch (JSONException e) {
                        Logger.error("Notification", "Fail to show notification", e);
                        reportResult(call, "2", 200, "Parsing error, fail to show notification", false);
                    }
                }
            });
        } else {
            return super.handleRequest(call);
        }

        // Returned right after posting; permission and parsing failures reach only the statistics
        // events, not this response.
        return Response2.SUCCESS;
    }

    /**
     * The permission check runs first, so a blocked package sends no request. The show event is
     * recorded once sendShowRequest returns without throwing, and it does not depend on the
     * response code the callback receives.
     */
    private void showWithPermissionCheck(Request2 call) throws JSONException {
        Activity activity = call.getNativeInterface().getActivity();
        String pkgName = call.getApplicationContext().getPackage();

        SysopProvider sysop =
                (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
        if (!sysop.isNotificationAllowed(activity, pkgName)) {
            Logger.warn("Notification", "notification is not allowed by user");
            reportResult(call, "2", 200, "notification is not allowed by user", false);
            return;
        }

        sendShowRequest(call);
        reportShowEvent(activity, pkgName);
    }

    public void reportShowEvent(Activity activity, String pkgName) {
        Map<String, String> params = new HashMap<>();

        // rpk_version and engine_type are added only when the cache entry has AppInfo, and the
        // package name is added unconditionally. engine_type holds the WEB_APP value.
        AppInfo appInfo = CacheManager2.getInstance(activity).getCache(pkgName).getAppInfo();
        if (null != appInfo) {
            params.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            params.put("engine_type", String.valueOf(HybridConstants.AppType.WEB_APP.getValue()));
        }
        params.put("package", pkgName);

        StatisticsReporter.reportEvent(activity, "00066|022", params, true);
    }

    private void sendShowRequest(Request2 call) throws JSONException {
        // Throws JSONException when the raw params are not a JSON object. A missing contentTitle
        // or contentText becomes an empty string through optString. actionUri is null without
        // clickAction and empty when clickAction has no uri.
        JSONObject json = new JSONObject(call.getRawParams());

        String contentTitle = json.optString("contentTitle");
        String contentText = json.optString("contentText");
        JSONObject clickAction = json.optJSONObject("clickAction");
        String actionUri = clickAction != null ? clickAction.optString("uri") : null;

        String pkgName = call.getApplicationContext().getPackage();

        Request request = new Request("showJsNotification");
        request.addParam("id", 0);
        request.addParam("pkgName",pkgName);
        request.addParam("intentAction", ActivityUtils2.getIntentAction(call.getNativeInterface().getActivity()));
        request.addParam("actionUri", actionUri);
        request.addParam("title", contentTitle);
        request.addParam("content", contentText);

        Hybrid.execute(call.getApplicationContext().getContext(), request, new Hybrid.Callback() {
            @Override
            public void callback(int responseCode, String message) {
                Logger.debug("Notification", "show notification responseCode " + responseCode);
                // -1 and 0 are not reported; the server reports a shown notice itself. Any other
                // code is logged as a failure.
                if (responseCode != -1 && responseCode != 0) {
                    reportResult(call, "2", responseCode, null, false);
                }
            }
        });
    }

    /**
     * Builds one statistics event. isOpen true adds only return_result "0"; false adds
     * return_result "1" plus failure_type and err_msg. For example, a denied permission gives
     * return_result "1", failure_type "200", msg_type "2" and that message, while a callback code
     * of 5 gives failure_type "5" with err_msg null.
     */
    public void reportResult(Request2 call, String apiStage, int status, String errorMsg,
                             boolean isOpen) {
        Context context = call.getApplicationContext().getContext();
        String pkgName = call.getApplicationContext().getPackage();
        AppInfo appInfo = CacheManager2.getInstance(context).getCache(pkgName).getAppInfo();

        Map<String, String> params = new HashMap<>();
        if (null != appInfo) {
            params.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            params.put("engine_type", String.valueOf(HybridConstants.AppType.WEB_APP.getValue()));
        }
        params.put("package", pkgName);

        if (isOpen) {
            params.put("return_result", "0");
        } else {
            params.put("return_result", "1");
            params.put("failure_type", String.valueOf(status));
            params.put("err_msg", errorMsg);
        }

        params.put("msg_type", apiStage);

        StatisticsReporter.reportEvent(context, "00087|022", params, true);
    }
}
