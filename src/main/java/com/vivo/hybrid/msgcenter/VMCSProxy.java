/*
 * Routes notification subscribe, unsubscribe and support checks for rpk packages and native apps
 * to the VMCS service through Hybrid.execute. When the installed VMCS client reports meta-data
 * version 1, the work goes to VmcsNotificationManager instead. The first getInstance call reads
 * that version once and stores it in a static flag that later calls consult.
 * subscribeOrUnsubscribe checks the rpk's notification switches, then dispatches to helpers that
 * gather an id, key and version from PackageCache or request params and call sendSubscribeRequest.
 * Each VMCS subscribe reply then goes through reportVmcsEvent, which maps the result code onto
 * SubscribeCallback for subscribes and sends a statistics event.
 */
package com.vivo.hybrid.msgcenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.main.storage.NotifySettingsModel;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.cache.InstalledPackage;
import org.brivirel.cache.PackageCache;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONObject;

/**
 * VMCS proxy.
 */
public class VMCSProxy {
    /**
     * Created lazily by getInstance, so only the Context of the first call is used to read the
     * VMCS version.
     */
    private static VMCSProxy instance;
    /**
     * Set to true only when the VMCS client's meta-data version is exactly 1; nothing in this
     * class resets it, and every public method branches on it.
     */
    private static boolean useOldVersion = false;

    /**
     * The callback for {@link #subscribeOrUnsubscribe(Context, String, SubscribeHelper.SubscribeRequest, boolean, String, SubscribeCallback)}
     */
    public interface SubscribeCallback {
        /**
         * On success.
         */
        void onSuccess();

        /**
         * On the cp params fail
         *
         * @param cpFailCode cp param fail code: 1008, 10014 or 10016
         * @param msg        error message
         */
        void onCpParamsFail(int cpFailCode, String msg);

        /**
         * On invoking VMCS fail
         *
         * @param systemFailCode system fail code
         * @param msg        error message
         */
        void onSystemFail(int systemFailCode, String msg);
    }

    private VMCSProxy(Context context) {
        checkVmcsVersion(context);
    }

    /**
     * Bundle.getInt returns 0 for a missing vmcs_version key, so only an explicit value of 1
     * selects the old path. A missing package or missing meta-data is only logged and leaves the
     * flag as it was.
     */
    private void checkVmcsVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo("com.vivo.abe",
                    PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle meta = ai.metaData;
                if (meta != null) {
                    int vmcsClientVersion = meta.getInt("vmcs_version");
                    Logger.info("VMCSProxy", "VMCS version code :" + vmcsClientVersion);
                    if (vmcsClientVersion == 1) {
                        useOldVersion = true;
                    }
                } else {
                    Logger.warn("VMCSProxy", "VMCS version is too low ");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VMCSProxy", "VMCS client is not install.");
        }
    }

    /**
     * Get singleton of {@link VMCSProxy}.
     */
    public static VMCSProxy getInstance(Context context) {
        // Later calls ignore their Context, and the version is not checked again once the instance
        // exists.
        if (instance == null) {
            instance = new VMCSProxy(context);
        }
        return instance;
    }

    /**
     * Determine whether notification supported or not
     */
    public void checkFakeNotifySupport(ActionRequest request) {
        // The old client path hands the whole request to VmcsNotificationManager, so the answer to
        // the caller comes from there.
        if (useOldVersion) {
            Logger.debug("VMCSProxy", "use old version VMCS client to verify is support fake notify.");
            VmcsNotificationManager.getInstance(request.hybridManager().getActivity()).checkNotificationSupport(request);
            return;
        }
        com.vivo.hybrid.sdk.Request vmcsRequest = new com.vivo.hybrid.sdk.Request("VMCS");
        vmcsRequest.setAction("isSupportFakeNotify");
        Hybrid.execute(request.installedAppContext().context(), vmcsRequest, (code, msg) -> {
                    // Only code 2001 counts as supported; any other code goes back as a generic
                    // error whose message carries the code, e.g. 1005 gives "Notification is not
                    // supported : 1005".
                    if (code == 2001) {
                        ///support VMCS notification
                        Logger.debug("VMCSProxy", "support VMCS notification. code: " + code + ", msg: " + msg);
                        request.callback().answer(ActionResponse.SUCCESS);
                    } else {
                        Logger.warn("VMCSProxy", "not support VMCS notification. code: " + code + ", msg: " + msg);
                        request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "Notification is not supported : " + code));
                    }
                }
        );
    }

    /**
     * Determine whether notification supported or not
     */
    public void checkGameFakeNotifySupport(final SubscribeHelper.SubscribeRequest subscribeRequest) {
        Activity activity = subscribeRequest.getActivity();
        // Same check as checkFakeNotifySupport, but run from the request's Activity and answered
        // through SubscribeRequest.callback with 0 for supported and 200 otherwise.
        if (useOldVersion) {
            Logger.debug("VMCSProxy", "game use old version VMCS client to verify is support fake notify.");
            VmcsNotificationManager.getInstance(activity).checkGameNotificationSupport(subscribeRequest);
            return;
        }
        com.vivo.hybrid.sdk.Request request = new com.vivo.hybrid.sdk.Request("VMCS");
        request.setAction("isSupportFakeNotify");
        Hybrid.execute(activity, request, (code, msg) -> {
                    if (code == 2001) {
                        ///support VMCS notification
                        Logger.debug("VMCSProxy", "game support VMCS notification. code: " + code + ", msg: " + msg);
                        subscribeRequest.callback(0, "success");
                    } else {
                        Logger.warn("VMCSProxy", "game not support VMCS notification. code: " + code + ", msg: " + msg);
                        subscribeRequest.callback(200, "Notification is not supported : " + code);
                    }
                }
        );
    }

    /**
     * subscribe or unsubscribe VMCS.
     */
    public void subscribeOrUnsubscribe(Context context, String rpkPackage, final SubscribeHelper.SubscribeRequest methodParams,
                                       boolean isSubscribe, String fromStr, final SubscribeCallback callback) {
        // With the old client, only requests that have no params or target the rpk are delegated;
        // a request with params not aimed at the rpk is refused with system code 30001.
        if (useOldVersion) {
            if (methodParams != null && (methodParams == null || !methodParams.isToRpk())) {
                Logger.debug("VMCSProxy", "old version VMCS client NOT support subscribe or unsubscribe app.");
                if (callback != null) {
                    callback.onSystemFail(30001, "old version VMCS client NOT support subscribe or unsubscribe app.");
                }
                return;
            }
            ///use old version VMCS client
            Logger.debug("VMCSProxy", "use old version VMCS client to subscribe or unsubscribe.");
            // The old client handles both subscribe and unsubscribe through enableNotification,
            // which receives the callback directly.
            VmcsNotificationManager.getInstance(context).enableNotification(context, rpkPackage, isSubscribe, fromStr, callback);
            return;
        }
        // Report value passed to reportVmcsEvent: 1 for subscribe, 2 for unsubscribe; only 1 makes
        // it answer the callback.
        int isSubscribeReport = 2;
        if (isSubscribe) {
            isSubscribeReport = 1;
        }


        // Switches are checked only for plain rpk calls or requests targeting the rpk, and they
        // only block subscribing; unsubscribing goes on regardless.
        if (methodParams == null || (methodParams != null && methodParams.isToRpk())) {
            //only the notification switches of the RPK are checked when it is subscribed.
            Map<String, Integer> map = NotifySettingsModel.queryNotifySettings(context, rpkPackage);
            Integer notifyAllow = 1;
            // Comparing against Integer 1 means a missing key (null) counts as switched off.
            boolean switchAllAllow = notifyAllow.equals(map.get("notifyAllAllow"));
            boolean switchPushAllow = notifyAllow.equals(map.get("notifyPushAllow"));
            if (isSubscribe && (!switchAllAllow || !switchPushAllow)) {
                Logger.warn("VMCSProxy", "isAllowAll : " + switchAllAllow + " , isAllowPush : " + switchPushAllow);
                // Because report is 1 here, reportVmcsEvent turns 30002 into onSystemFail before
                // sending the event.
                reportVmcsEvent(context, rpkPackage, "rpk", fromStr, isSubscribeReport, 30002, "notification switch off", callback);
                return;
            }
        }

        if (methodParams != null) {
            // Requests from the message center rpk succeed at once, with no VMCS call and no
            // statistics event.
            if (methodParams.isFromMsgCenterRpk()) {
                if (callback != null) {
                    callback.onSuccess();
                } else {
                    Logger.error("VMCSProxy", "request from message center and callback is null.");
                }
            } else {
                // Both targets can be set, so both helpers may run and the same callback may be
                // answered once per target.
                if (methodParams.isToApp()) {
                    //subscribe or cancel cp native app
                    subscribeAppFromParams(methodParams, isSubscribe, context, fromStr, isSubscribeReport, callback);
                }
                if (methodParams.isToRpk()) {
                    //subscribe or cancel cp rpk
                    subscribeRpkFromParams(methodParams, rpkPackage, isSubscribe, context, fromStr, isSubscribeReport, callback);
                }
            }
        } else {
            //subscribe or cancel rpk
            subscribeNormalRpk(rpkPackage, isSubscribe, context, fromStr, isSubscribeReport, callback);
        }

    }

    /**
     * Reads the native app's identity from the request's JSON params; optString gives an empty
     * string and optInt 0 for missing keys, so a missing appId parses to 0 and the method returns
     * without sending anything or calling the callback.
     */
    private void subscribeAppFromParams(SubscribeHelper.SubscribeRequest request, boolean isSubscribe, Context context,
                                        String fromStr, final int report, final SubscribeCallback callback) {
        JSONObject params = request.getParams();
        final String appId = params.optString("appId");
        final String appKey = params.optString("appKey");
        final String appPkg = params.optString("appPackage");
        final int appVersion = params.optInt("appVersion");
        final int userId = params.optInt("appUserId");
        int iAppId = parseId(appId);
        if (iAppId == 0 || TextUtils.isEmpty(appKey)) {
            Logger.warn("VMCSProxy", "setVmcsNotificationForSubscriberApp subscriber params illegal.");
            return;
        }
        Logger.debug("VMCSProxy", "setVmcsNotificationForSubscriberApp params. userId: "
                + userId + ", topicType: " + 7 + ", topic: " + appId + ", appId: "
                + iAppId + ", appKey: " + appKey + ", appPkgName: "
                + appPkg + ", appVersion: " + appVersion);

        // Topic type 7 is used for native apps, with the appId string as the topic and its parsed
        // value as the id.
        sendSubscribeRequest(isSubscribe, context, userId, 7,
                appId, iAppId, appKey, appPkg, appVersion, (code, msg) -> {
                    reportVmcsEvent(context, appPkg, "app", fromStr, report, code, msg, callback);
                    Logger.debug("VMCSProxy", "setVmcsNotificationForSubscriberApp "
                            + (isSubscribe ? "subscriberFromHybrid" : "unSubscriberFromHybrid")
                            + " callback. code: " + code
                            + ", msg: " + msg);
                });
    }

    /**
     * Repair VMCS subscribe with app id and app key
     */
    public void repairVmcsSubscribe(Context context, int appId, String appPkg, String appKey,
                                    String fromStr, final SubscribeCallback callback) {
        // Always subscribes (enable true, report 1), so the callback is answered through
        // reportVmcsEvent's subscribe mapping.
        if (appId == 0 || TextUtils.isEmpty(appKey)) {
            Logger.warn("VMCSProxy", "repairVmcsSubscribe params illegal.");
            return;
        }
        String appIdStr = String.valueOf(appId);
        int userId = getUserId();
        int appVersion = 0;
        // Version falls back to 0 when the package lookup throws; the request is still sent.
        try {
            PackageManager previferPkgManager = context.getPackageManager();
            PackageInfo pi = previferPkgManager.getPackageInfo(appPkg, 0);
            appVersion = pi.versionCode;
        } catch (Exception e) {
            Logger.warn("VMCSProxy", "repairVmcsSubscribe get appversion fail for " + appPkg);
        }
        Logger.debug("VMCSProxy", "repairVmcsSubscribe params. userId: " + userId + ", topicType: "
                + 7 + ", topic: " + appIdStr + ", appId: " + appId
                + ", appKey: " + appKey + ", appPkgName: " + appPkg
                + ", appVersion: " + appVersion);

        sendSubscribeRequest(true, context, userId, 7, appIdStr, appId, appKey, appPkg, appVersion, (code, msg) -> {
                    reportVmcsEvent(context, appPkg, "app", fromStr, 1, code, msg, callback);
                    Logger.debug("VMCSProxy", "repairVmcsSubscribe callback. code: " + code + ", msg: " + msg);
                }
        );
    }

    private void subscribeRpkFromParams(SubscribeHelper.SubscribeRequest request, String rpkPackage, boolean isSubscribe,
                                        Context context, String fromStr, final int report, final SubscribeCallback callback) {
        String rpkId = null;
        String rpkKey = null;
        int rpkVersion = 0;

        // The cached package info is used only when isInstalled() holds for the package and both the entry
        // and its info exist.
        PackageCache cacheManager = PackageCache.getInstance(context);
        InstalledPackage entry = cacheManager.getCachedPackage(rpkPackage);
        BaseAppInfo info;
        // All three values stay null or 0 unless the package is installed and its cache entry
        // yields app info.
        if (cacheManager.isInstalled(rpkPackage) && entry != null && (info = entry.readAppInfo()) != null) {
            rpkId = info.getAppId();
            rpkKey = info.getAppKey();
            rpkVersion = info.getVersionCode();
        }
        // values from H5 params are only used where the cache has none
        String h5RpkId = null;
        String h5RpkKey = null;
        int h5RpkVersion = 0;
        // Params from an H5 request are read here, but below each one only replaces a cache value
        // that is empty or 0, field by field. Example: cache id "105" with an empty key and
        // version 3 yields id 105, the H5 rpkKey and version 3.
        if (request.isFromH5()) {
            JSONObject params = request.getParams();
            h5RpkId = params.optString("rpkId");
            h5RpkKey = params.optString("rpkKey");
            h5RpkVersion = params.optInt("rpkVersion");
        }

        int userId = getUserId();
        if (TextUtils.isEmpty(rpkId)) {
            rpkId = h5RpkId;
        }
        // Parsed after the fallback, so an id found only in the H5 params still counts; a
        // non-numeric id yields 0 and stops the request below.
        int iRpkId = parseId(rpkId);
        if (TextUtils.isEmpty(rpkKey)) {
            rpkKey = h5RpkKey;
        }
        if (rpkVersion == 0) {
            rpkVersion = h5RpkVersion;
        }
        if (iRpkId == 0 || TextUtils.isEmpty(rpkKey)) {
            Logger.warn("VMCSProxy", "setVmcsNotificationForSubscriberRpk subscriber params illegal.");
            return;
        }
        Logger.debug("VMCSProxy", "setVmcsNotificationForSubscriberRpk params. userId: "
                + userId + ", topicType: " + 3 + ", topic: " + rpkId
                + ", rpkId: " + iRpkId + ", rpkKey: " + rpkKey
                + ", rpkPkgName: " + rpkPackage + ", rpkVersion: " + rpkVersion);
        // Topic type 3 is used for rpk packages, with the id string as the topic.
        sendSubscribeRequest(isSubscribe, context, userId, 3, rpkId, iRpkId, rpkKey, rpkPackage, rpkVersion, (code, msg) -> {
            reportVmcsEvent(context, rpkPackage, "rpk", fromStr, report, code, msg, callback);
            Logger.debug("VMCSProxy", "setVmcsNotificationForSubscriberRpk " + (isSubscribe ? "subscriberFromHybrid" : "unSubscriberFromHybrid") + " callback. code: " + code + ", msg: " + msg);
        });
    }

    /**
     * Same flow as subscribeRpkFromParams but with the cache as the only source, so an rpk with no
     * cached app info is never sent.
     */
    private void subscribeNormalRpk(String rpkPackage, boolean isSubscribe, Context context, String fromStr,
                                    final int report, final SubscribeCallback callback) {
        String rpkId = null;
        String rpkKey = null;
        int rpkVersion = 0;
        PackageCache cacheManager = PackageCache.getInstance(context);
        InstalledPackage entry = cacheManager.getCachedPackage(rpkPackage);
        BaseAppInfo info;
        if (cacheManager.isInstalled(rpkPackage) && entry != null && (info = entry.readAppInfo()) != null) {
            rpkId = info.getAppId();
            rpkKey = info.getAppKey();
            rpkVersion = info.getVersionCode();
        }
        int userId = getUserId();
        int iRpkId = parseId(rpkId);
        if (iRpkId == 0 || TextUtils.isEmpty(rpkKey)) {
            Logger.warn("VMCSProxy", "setVmcsNotificationForNormal subscriber params illegal.");
            return;
        }
        Logger.debug("VMCSProxy", "setVmcsNotificationForNormal params. userId: " + userId + ", topicType: "
                + 3 + ", topic: " + rpkId + ", rpkId: " + iRpkId + ", rpkKey: "
                + rpkKey + ", rpkPkgName: " + rpkPackage + ", rpkVersion: "
                + rpkVersion);

        sendSubscribeRequest(isSubscribe, context, userId, 3, rpkId, iRpkId, rpkKey, rpkPackage, rpkVersion, (code, msg) -> {
            reportVmcsEvent(context, rpkPackage, "rpk", fromStr, report, code, msg, callback);
            Logger.debug("VMCSProxy", "setVmcsNotificationForNormal " + (isSubscribe ? "subscriberFromHybrid" : "unSubscriberFromHybrid") + " callback. code: " + code + ", msg: " + msg);
        });
    }

    private int getUserId() {
        // Android gives each user a range of 100000 uids, so the division yields the user id, e.g.
        // uid 1010123 gives 10.
        return Process.myUid() / 100000;
    }

    /**
     * parse an id, 0 if it is not a number
     */
    private int parseId(String topic) {
        try {
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text,
            // so all of these return 0, which callers treat as invalid; e.g. "12a" gives 0 and
            // "105" gives 105.
            return Integer.parseInt(topic);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * send SDK request
     */
    private static void sendSubscribeRequest(boolean isSubscribe, final Context context, final int userId,
                                             final int topicType, final String topic, final int id, final String key,
                                             final String packageName, final int version,
                                             final Hybrid.Callback callback) {

        // The VMCS reply reaches callback as (code, msg); the subscribe helpers pass lambdas that
        // forward it to reportVmcsEvent.
        com.vivo.hybrid.sdk.Request request = new com.vivo.hybrid.sdk.Request("VMCS");
        request.setAction("subscribe");
        request.addParam("enable", isSubscribe);
        request.addParam("userId", userId);
        request.addParam("topicType", topicType);
        request.addParam("topic", topic);
        request.addParam("id", id);
        request.addParam("key", key);
        request.addParam("pkgName", packageName);
        request.addParam("version", version);
        Hybrid.execute(context, request, callback);
    }

    /**
     * report VMCS event and notify the subscribe callback.
     *
     * @param context      context
     * @param fromStr      enter from
     * @param report       1 for subscribe, 2 for unsubscribe
     * @param errCode      error code
     * @param errMsg       error message
     * @param cpType       cp type, "app" or "rpk"
     * @param cpPkg        cp package name
     * @param subCallback  the callback notified of the result when subscribing
     */
    private void reportVmcsEvent(Context context, String cpPkg, String cpType, String fromStr, final int report,
                                 int errCode, String errMsg, final SubscribeCallback subCallback) {

        // The callback is answered only for subscribes: codes 0 and 1004 count as success, 1008,
        // 10014 and 10016 as cp parameter failures, and every other code, including the local
        // 30002, as a system failure.
        if (report == 1 && subCallback != null) {
            if (errCode == 0 || errCode == 1004) {
                subCallback.onSuccess();
            } else if (errCode == 1008
                    || errCode == 10014
                    || errCode == 10016) {
                subCallback.onCpParamsFail(errCode, errMsg);
            } else {
                subCallback.onSystemFail(errCode, errMsg);
            }
        }

        // The statistics event is sent for both subscribes and unsubscribes, after the callback;
        // any exception while building or sending it is logged and swallowed.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("cp_pkg", cpPkg);
            params.put("cp_type", cpType);
            params.put("channel", fromStr);
            params.put("subscribe", String.valueOf(report));
            params.put("s_result", errMsg);
            // cp_version is the rpk version code from the cache, the native app version, or an
            // empty string when neither lookup applies.
            params.put("cp_version", getCpVersion(context, cpPkg, cpType));
            StatisticsReporter.reportCodeEvent(context, "A613|10005", params);
        } catch (Exception e) {
            Logger.warn("VMCSProxy", "reportVMCSEvent error : " + e);
        }
    }


    /**
     * Unknown cp types and rpk packages without cached app info give an empty string.
     */
    private String getCpVersion(Context context, String cpPkg, String cpType) {
        String cpVersion = "";
        ///get cp version
        if (TextUtils.equals(cpType, "rpk")) {
            BaseAppInfo info = null;
            PackageCache cacheManager = PackageCache.getInstance(context);
            InstalledPackage entry = PackageCache.getInstance(context).getCachedPackage(cpPkg);
            if (cacheManager.isInstalled(cpPkg) && entry != null) {
                info = entry.readAppInfo();
            }
            if (info != null) {
                cpVersion = String.valueOf(info.getVersionCode());
            }
        } else if (TextUtils.equals(cpType, "app")) {
            cpVersion = NotificationInfoUtils.getAppVersion(context, cpPkg);
        }
        return cpVersion;
    }
}
