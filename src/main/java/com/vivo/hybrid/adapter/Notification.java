/*
 * Backs the quick-app notification feature with three extra actions and passes any other action to
 * the base class. "show" posts a plain notification after a permission check on the UI thread.
 * "showRemind" does its API-level and permission checks on a background executor, then validates
 * the fields and sends a "showRemindNotification" request from the UI thread.
 * "getNotificationSwitch" answers at once with the system and per-package notification switches.
 * Outcomes go to statistics through reportResult, with stage "2" for show and "3" for remind,
 * while the caller gets Response2.SUCCESS once the work is scheduled.
 */
package com.vivo.hybrid.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.NotifySettingsModel;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.hybrid.util.NotificationUtil;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.ActivityUtils2;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.system.SysopProvider;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends org.brivirel.features.Notification {
    @Override
    protected Response2 handleRequest(Request2 call) throws Exception {
        Activity activity = call.getNativeInterface().getActivity();
        String action = call.getAction();

        if ("show".equals(action)) {
                // Posted to the UI thread; run cannot throw JSONException, so parse errors are
                // caught inside and reported with status 200.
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
        } else if ("getNotificationSwitch".equals(action)) {
            // Answered synchronously through the callback, then SUCCESS is still returned below. A
            // JSONException from buildSwitchState propagates out of handleRequest.
            call.getCallback().callback(buildSwitchState(activity, call.getApplicationContext().getPackage()));
        } else if ("showRemind".equals(action)) {
                // The remind flow starts on BackgroundExecutor, so the permission lookup runs off
                // the UI thread; showRemind moves back to the UI thread before sending.
                BackgroundExecutor.getInstance().execute(() -> {
                    dispatchRemind(call);
                });
        } else {
            return super.handleRequest(call);
        }

        return Response2.SUCCESS;
    }

    private void dispatchRemind(Request2 call) {
        showRemind(call);
    }
    /**
     * A denied package gets a stage "2" failure event and no request. Otherwise the request is
     * sent and the show event is recorded without waiting on the callback's code.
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

    private void showRemind(Request2 call) {
        // Remind notifications need API level 23 (M) or higher; on older devices the call ends
        // with only a log line and no statistics event.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.warn("Notification", "android 5 not support");
            return;
        }
        Activity activity = call.getNativeInterface().getActivity();
        String pkgName = call.getApplicationContext().getPackage();

        SysopProvider sysop =
                (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
        if (!sysop.isNotificationAllowed(activity, pkgName)) {
            Logger.warn("Notification", "notification is not allowed by user");
            reportResult(call, "3", 200, "remind notification is not allowed by user", false);
            return;
        }

        // Field validation and sending run on the UI thread; a JSONException there is reported as
        // a stage "3" failure with status 200.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendRemindRequest(call);
                } catch (JSONException e) {
                    Logger.error("Notification", "Fail to show remind notification", e);
                    reportResult(call, "3", 200, "Parsing error, fail to show remind notification", false);
                }
            }
        });
    }

    public void reportShowEvent(Activity activity, String pkgName) {
        Map<String, String> params = new HashMap<>();

        // engine_type here holds the QUICK_APP value; it and rpk_version are added only when
        // AppInfo is cached.
        AppInfo appInfo = CacheManager2.getInstance(activity).getCache(pkgName).getAppInfo();
        if (null != appInfo) {
            params.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            params.put("engine_type", String.valueOf(HybridConstants.AppType.QUICK_APP.getValue()));
        }
        params.put("package", pkgName);

        StatisticsReporter.reportEvent(activity, "00066|022", params, true);
    }

    private void sendShowRequest(Request2 call) throws JSONException {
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
                // Here -1 and 0 are skipped. The remind path treats 0 as success and also
                // passes the message.
                if (responseCode != -1 && responseCode != 0) {
                    reportResult(call, "2", responseCode, null, false);
                }
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first missing one, reporting status 202 with
     * stage "3". The order is an empty contentTitle, then an empty contentText, then a pictureUri
     * that resolvePictureUri could not resolve. clickAction and buttonText are optional, and a
     * missing buttonText is sent as an empty string.
     */
    private void sendRemindRequest(Request2 call) throws JSONException {
        JSONObject json = new JSONObject(call.getRawParams());

        String contentTitle = json.optString("contentTitle");
        if (TextUtils.isEmpty(contentTitle)) {
            Logger.warn("Notification", "remind notification title is empty");
            reportResult(call, "3", 202, "remind notification title is empty", false);
            return;
        }

        String contentText = json.optString("contentText");
        if (TextUtils.isEmpty(contentText)) {
            Logger.warn("Notification", "remind notification content is empty");
            reportResult(call, "3", 202, "remind notification content is empty", false);
            return;
        }

        String pictureUri = resolvePictureUri(call, json);
        if (TextUtils.isEmpty(pictureUri)) {
            Logger.warn("Notification", "remind notification picture is empty");
            reportResult(call, "3", 202, "remind notification picture is empty", false);
            return;
        }
        JSONObject clickAction = json.optJSONObject("clickAction");
        String actionUri = clickAction != null ? clickAction.optString("uri") : null;
        String buttonText = json.optString("buttonText");
        String pkgName = call.getApplicationContext().getPackage();

        Request request = new Request("showRemindNotification");
        // Sends a fixed id of 77, not the 0 used by the plain show request, and adds the resolved
        // picture URI and the button text to the show request's fields.
        request.addParam("id", 77);
        request.addParam("pkgName",pkgName);
        request.addParam("intentAction", ActivityUtils2.getIntentAction(call.getNativeInterface().getActivity()));
        request.addParam("actionUri", actionUri);
        request.addParam("title", contentTitle);
        request.addParam("content", contentText);
        request.addParam("pictureUri", pictureUri);
        request.addParam("buttonText", buttonText);

        Hybrid.execute(call.getApplicationContext().getContext(), request, new Hybrid.Callback() {
            @Override
            public void callback(int responseCode, String message) {
                Logger.debug("Notification", "show remind notification responseCode " + responseCode);
                if (responseCode != 0) {
                    reportResult(call, "3", responseCode, message, false);
                }
            }
        });
    }

    /**
     * Maps the app-supplied pictureUri to an underlying URI through the application context. It
     * returns null for an empty value, for a value getUnderlyingUri rejects with
     * IllegalArgumentException, or when that call returns null. Callers treat null as a missing
     * picture.
     */
    private String resolvePictureUri(Request2 call, JSONObject json) throws JSONException {
        String figureUri = json.optString("pictureUri");
        if (TextUtils.isEmpty(figureUri)) {
            Logger.warn("Notification", "figureUri is empty");
            return null;
        } else {
            Uri uri = null;
            try {
                uri = call.getApplicationContext().getUnderlyingUri(figureUri);
            } catch (IllegalArgumentException e) {
                Logger.warn("Notification","invalid figureUri : " + figureUri);
                return null;
            }
            if (uri == null) {
                Logger.warn("Notification", "invalid figureUri : " + figureUri);
                return null;
            }

            return uri.toString();
        }
    }

    /**
     * isOpen true sends return_result "0" only; false adds return_result "1", failure_type from
     * status and err_msg. msg_type carries the stage: for example, an empty remind title gives
     * msg_type "3" and failure_type "202".
     */
    public void reportResult(Request2 call, String apiStage, int status, String errorMsg,
                             boolean isOpen) {
        Context context = call.getApplicationContext().getContext();
        String pkgName = call.getApplicationContext().getPackage();
        AppInfo appInfo = CacheManager2.getInstance(context).getCache(pkgName).getAppInfo();

        Map<String, String> params = new HashMap<>();
        if (null != appInfo) {
            params.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            params.put("engine_type", String.valueOf(HybridConstants.AppType.QUICK_APP.getValue()));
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
  /**
   * Reports whether local and push notifications are in effect for the package. Both flags start
   * false and are written first, so every early return still carries both keys. The system-level
   * check uses NotificationManagerCompat when SystemPropertiesUtils reports an OS version of at
   * least 9 and the API level is at least P, and NotificationUtil otherwise. A disabled system
   * switch or no stored settings gives false for both.
   */
  public Response2 buildSwitchState(Activity activity, String pacakgeName)
            throws JSONException {
        boolean notificationLocalSwitch = false;
        boolean notificationPushSwitch = false;
        JSONObject resultJson = new JSONObject();
        resultJson.put("notificationLocalSwitch", notificationLocalSwitch);
        resultJson.put("notificationPushSwitch", notificationPushSwitch);
        if (SystemPropertiesUtils.getOsVersion() >= 9 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                return new Response2(resultJson);
            }
        } else if (!NotificationUtil.isNotificationEnabled(activity)) {
            return new Response2(resultJson);
        }

        Map<String, Integer> notifySettings = NotifySettingsModel.queryNotifySettings(activity,
                pacakgeName);
        if (notifySettings == null) {
            return new Response2(resultJson);
        }
        // A setting counts as on only when its stored value equals 1, so a missing key or any
        // other value means off. The overall switch gates both results. For example, all=1,
        // common=1, push=0 gives local true and push false, while all=0 gives false for both.
        boolean notifyAllAllow = Integer.valueOf(1).equals(notifySettings
                .get("notifyAllAllow"));
        boolean notifyConmmonAllow =
                Integer.valueOf(1).equals(notifySettings.get("notifyConmmonAllow"));
        boolean notifyPushAllow = Integer.valueOf(1).equals(notifySettings.get("notifyPushAllow"));

        notificationLocalSwitch = notifyAllAllow && notifyConmmonAllow;
        notificationPushSwitch = notifyAllAllow && notifyPushAllow;

        // Overwrites the false defaults written above with the computed values.
        resultJson.put("notificationLocalSwitch", notificationLocalSwitch);
        resultJson.put("notificationPushSwitch", notificationPushSwitch);
        return new Response2(resultJson);
    }
}
