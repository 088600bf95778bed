/*
 * Handles subscribe, unsubscribe and notify-support queries, each sent as an AliveRequest through
 * RequestManager. Public methods need a non-null callback and delegate status 3 before moving work
 * onto TaskExecutor; any other status is returned to the callback as the result code. The do*
 * methods run a fixed chain of checks, each failing with its own code. They then read the cache
 * file state and build a request whose completion lambda routes to a handle*Result method. Those
 * handlers update SdkPreferences records on success codes and end by invoking the callback once.
 */
package com.vivo.vmcssdk;

import android.text.TextUtils;

import com.vivo.vmcssdk.request.AliveRequest;
import com.vivo.vmcssdk.request.RequestManager;
import com.vivo.vmcssdk.util.DeviceInfo;
import com.vivo.vmcssdk.util.SdkLog;
import com.vivo.vmcssdk.util.SdkPreferences;
import com.vivo.vmcssdk.util.StringUtils2;
import com.vivo.vmcssdk.util.TaskExecutor;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VmcsSubscriptionManager {
    private static final String TAG = "VMCSSDKManager";
    /**
     * Created lazily in getInstance with double-checked locking; volatile keeps other threads from
     * seeing a half-built instance.
     */
    private static volatile VmcsSubscriptionManager sInstance;
    // check is support notify
    private static int supportNotifyResult = -1;

    private VmcsSubscriptionManager() {}

    public static VmcsSubscriptionManager getInstance() {
        if (sInstance == null) {
            synchronized (VmcsSubscriptionManager.class) {
                if (sInstance == null) {
                    sInstance = new VmcsSubscriptionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Codes 0 and 1005 both count as removed. The stored subscription is dropped, eventType 7 also
     * clears its per-app count, and eventType 5 clears its subscriber key. Every code, success or
     * not, reaches the callback with a result built from message.
     */
    private static void handleUnsubscribeResult(final int appId, final int eventType,
            final String fid, final String pkg, final OperationCallback callback,
            final int result, final String message) {
        SdkLog.info(TAG, StringUtils2.concat("unSubscriberFromHybrid resultCode:", result));
        if (result == 0 || result == 1005) {
            SdkPreferences.removeSubscription(appId, eventType, fid, pkg);
            if (eventType == 7) {
                if (SdkPreferences.getSubscribeCount(appId, pkg) > 0) {
                    SdkPreferences.removeSubscribeCount(appId, pkg);
                }
            } else if (eventType == 5) {
                SdkPreferences.removeSubscriberKey(appId, fid, pkg);
            }
        }
        callback.onCallback(result, SdkPreferences.buildResult(result, message));
    }

    /**
     * The checks run in a fixed order and the first failure decides the code. The order is:
     * negative appId, eventType other than 3, 5, 6 or 7, empty pkg or an unexpected host package,
     * empty proxy class, non-positive eventId, a rejected checkRequest or fid equal to the active
     * client key, the cache shortcut, then negative versionCode.
     */
    private static void doUnsubscribe(final int appId, final OperationCallback callback,
            final int eventType, final String pkg, final String callbackProxyClassName,
            final int eventId, final String fid, final int versionCode) {
        if (appId < 0) {
            callback.onCallback(10017, SdkPreferences.buildResult(10017, ""));
            return;
        }
        if (!(eventType == 3 || eventType == 5
                || eventType == 6 || eventType == 7)) {
            callback.onCallback(10011, SdkPreferences.buildResult(10011, ""));
            return;
        }
        if (TextUtils.isEmpty(pkg) || !"com.vivo.hybrid".equals(DeviceInfo.getHostPackage())) {
            callback.onCallback(10013, SdkPreferences.buildResult(10013, ""));
            return;
        }
        if (TextUtils.isEmpty(callbackProxyClassName)) {
            callback.onCallback(10014,
                    SdkPreferences.buildResult(10014, ""));
            return;
        }
        if (eventId <= 0) {
            callback.onCallback(10016, SdkPreferences.buildResult(10016, ""));
            return;
        }
        // equals is called on fid only after checkRequest accepts it, so fid must be non-null from
        // that point.
        if (!(SdkPreferences.checkRequest(eventType, String.valueOf(eventId), fid)
                && !fid.equals(SdkPreferences.getClientKey(SdkPreferences.getActiveKey())))) {
            callback.onCallback(10012, SdkPreferences.buildResult(10012, ""));
            return;
        }
        String filePath = SdkPreferences.getCachePath();
        long fileSize = DeviceInfo.getFileSize(filePath);
        boolean isFileStateOk = SdkPreferences.isCacheValid(filePath, fileSize);
        // If the cache file fails isCacheValid, pending count is positive and no subscription is
        // recorded, nothing needs removing. 1005 is returned without a request, the same code
        // handleUnsubscribeResult accepts as success.
        if (!isFileStateOk && SdkPreferences.getPendingCount() > 0 && !SdkPreferences.isSubscribed(appId, eventType, fid, pkg)) {
            callback.onCallback(1005, SdkPreferences.buildResult(1005, ""));
            return;
        }
        if (versionCode < 0) {
            callback.onCallback(10015, SdkPreferences.buildResult(10015, ""));
            return;
        }
        // Unsubscribe maps eventType 3 to request type 2 and the others to 4, and notifyType is 0
        // only for eventType 7. Example: eventType 7 sends request type 4 with notifyType 0. A
        // file size of -1 is sent when the cache check failed.
        int requestType = eventType == 3 ? 2 : 4;
        int notifyType = eventType == 7 ? 0 : 1;
        AliveRequest request = new AliveRequest(appId, requestType, eventType, fid,
                callbackProxyClassName, String.valueOf(eventId), pkg, versionCode,
                notifyType, filePath, isFileStateOk ? fileSize : -1,
                (result, message) -> handleUnsubscribeResult(appId, eventType,
                        fid, pkg, callback, result, message)
        );
        RequestManager.send(request);
    }

    /**
     * Codes 0 and 1004 expect message to be a JSON object holding the subscription data under the
     * fid key. A missing message, a parse error or an empty value all become 10200. Example:
     * message {"f1":"d"} with fid f1 stores d and calls back with 0 and d.
     */
    private static void handleSubscribeFromHybridResult(final String fid, final int appId,
            final int eventType, final String pkg, final OperationCallback callback, final int result, final String message) {
        SdkLog.info(TAG, StringUtils2.concat("subscriberFromHybrid resultCode:", result));
        if (result == 0 || result == 1004) {
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String data = jsonObject.optString(fid);
                    if (!TextUtils.isEmpty(data)) {
                        SdkPreferences.saveSubscription(appId, eventType, fid, pkg, data);
                        // addSubscribeCount is called only when the stored count is not already
                        // positive.
                        if (eventType == 7) {
                            if (SdkPreferences.getSubscribeCount(appId, pkg) <= 0) {
                                SdkPreferences.addSubscribeCount(appId, pkg);
                            }
                        } else if (eventType == 5) {
                            // The key set is rewritten only when the appId_fid_pkg key is absent,
                            // e.g. 12_f1_com.example.app for appId 12 and fid f1.
                            Set<String> keySet = SdkPreferences.getSubscriberKeys();
                            String userKey = StringUtils2.concat(appId, "_", fid, "_", pkg);
                            if (keySet.isEmpty() || !keySet.contains(userKey)) {
                                keySet.add(userKey);
                                SdkPreferences.saveSubscriberKeys(keySet);
                            }
                        }
                        callback.onCallback(result, data);
                    } else {
                        callback.onCallback(10200, SdkPreferences.buildResult(10200, ""));
                    }
                } catch (JSONException e) {
                    SdkLog.exception(TAG, e);
                    callback.onCallback(10200, SdkPreferences.buildResult(10200, ""));
                }
            } else {
                callback.onCallback(10200, SdkPreferences.buildResult(10200, ""));
            }
        } else {
            callback.onCallback(result, SdkPreferences.buildResult(result, message));
        }
    }

    /**
     * Uses the same checks and codes as doUnsubscribe, except that the cache shortcut fires when a
     * subscription is already recorded. It then returns 1004, the same code
     * handleSubscribeFromHybridResult treats as success.
     */
    private static void doSubscribe(final int appId, final OperationCallback callback,
            final int eventType, final String pkg, final String callbackProxyClassName,
            final int eventId, final String fid, final int versionCode) {
        if (appId < 0) {
            callback.onCallback(10017, SdkPreferences.buildResult(10017, ""));
            return;
        }
        if (!(eventType == 7 || eventType == 5
                || eventType == 6 || eventType == 3)) {
            callback.onCallback(10011, SdkPreferences.buildResult(10011, ""));
            return;
        }
        if (TextUtils.isEmpty(pkg) || !"com.vivo.hybrid".equals(DeviceInfo.getHostPackage())) {
            callback.onCallback(10013, SdkPreferences.buildResult(10013, ""));
            return;
        }
        if (TextUtils.isEmpty(callbackProxyClassName)) {
            callback.onCallback(10014,
                    SdkPreferences.buildResult(10014, ""));
            return;
        }
        if (eventId <= 0) {
            callback.onCallback(10016, SdkPreferences.buildResult(10016, ""));
            return;
        }
        if (!(SdkPreferences.checkRequest(eventType, String.valueOf(eventId), fid)
                && !fid.equals(SdkPreferences.getClientKey(SdkPreferences.getActiveKey())))) {
            callback.onCallback(10012, SdkPreferences.buildResult(10012, ""));
            return;
        }
        String filePath = SdkPreferences.getCachePath();
        long fileSize = DeviceInfo.getFileSize(filePath);
        boolean isFileStateOk = SdkPreferences.isCacheValid(filePath, fileSize);
        if (!isFileStateOk && SdkPreferences.getPendingCount() > 0 && SdkPreferences.isSubscribed(appId, eventType, fid, pkg)) {
            // For eventType 7, a recorded subscription returns 1004 only when the stored count
            // exceeds DeviceInfo.getQuota(pkg); otherwise the count is removed and the request
            // still goes out. Example: count 3 with quota 2 returns 1004, while count 2 with quota
            // 2 clears the count and continues.
            if (eventType == 7) {
                if (SdkPreferences.getSubscribeCount(appId, pkg) > DeviceInfo.getQuota(pkg)) {
                    callback.onCallback(1004, SdkPreferences.buildResult(1004, ""));
                    return;
                } else {
                    SdkPreferences.removeSubscribeCount(appId, pkg);
                }
            } else {
                callback.onCallback(1004, SdkPreferences.buildResult(1004, ""));
                return;
            }
        }
        if (versionCode < 0) {
            callback.onCallback(10015, SdkPreferences.buildResult(10015, ""));
            return;
        }
        // Subscribe maps eventType 3 to request type 1 and the others to 3, pairing with 2 and 4
        // in doUnsubscribe.
        int requestType = eventType == 3 ? 1 : 3;
        int notifyType = eventType == 7 ? 0 : 1;
        AliveRequest request = new AliveRequest(appId, requestType,
                eventType, fid, callbackProxyClassName, String.valueOf(eventId),
                pkg, versionCode, notifyType, filePath, isFileStateOk ? fileSize : -1,
                (result, message) -> handleSubscribeFromHybridResult(fid, appId,
                        eventType, pkg, callback, result, message)
        );
        RequestManager.send(request);
    }

    /**
     * Only 2001 and 2002 are stored in supportNotifyResult, so getSupportNotify can answer those
     * without a new request. Any other code still reaches the callback, and a later call queries
     * again. The server message is not put into the built result.
     */
    private static void handleAliveResult(final OperationCallback callback, final int result, final String message) {
        if (result == 2001
                || result == 2002) {
            supportNotifyResult = result;
        }
        callback.onCallback(result, SdkPreferences.buildResult(result, ""));
    }

    /**
     * Needs an app token and client key for the active key, a host package, and a non-negative
     * version and uid; any gap returns 1003. The request passes the uid where other methods pass
     * appId, uses request type 5 and event type -1, and puts the token and client key after an
     * empty string.
     */
    private static void querySupportNotify(final OperationCallback callback) {
        String token = SdkPreferences.getAppToken(SdkPreferences.getActiveKey());
        String fid = SdkPreferences.getClientKey(SdkPreferences.getActiveKey());
        String pkg = DeviceInfo.getHostPackage();
        int ver = DeviceInfo.getVersionCode();
        int ur = DeviceInfo.getUid();
        if ((TextUtils.isEmpty(token)) || TextUtils.isEmpty(fid) || TextUtils.isEmpty(pkg) || ver < 0 || ur < 0) {
            callback.onCallback(1003, SdkPreferences.buildResult(1003, ""));
            return;
        }

        String filePath = SdkPreferences.getCachePath();
        long fileSize = DeviceInfo.getFileSize(filePath);
        boolean isFileStateOk = SdkPreferences.isCacheValid(filePath, fileSize);

        AliveRequest request = new AliveRequest(ur, 5,
                -1, "", token, fid, pkg, ver, 0,
                filePath, !isFileStateOk ? -1 : fileSize,
                (result, message) -> handleAliveResult(callback, result, message)
        );
        RequestManager.send(request);
    }

    /**
     * Subscribes the host app itself: appId, package, token and client key come from DeviceInfo
     * and SdkPreferences rather than the caller. Only eventType 2, 5 or 6 is accepted. Here 10014
     * and 10016 are returned for an empty token or client key.
     */
    private static void doSubscriber(final OperationCallback callback, final int eventType,
            final String callbackProxyClassName) {
        int appId = DeviceInfo.getUid();
        if (appId < 0) {
            callback.onCallback(10017, SdkPreferences.buildResult(10017, ""));
            return;
        }
        if (!(eventType == 2 || eventType == 5
                || eventType == 6)) {
            callback.onCallback(10011, SdkPreferences.buildResult(10011, ""));
            return;
        }

        String pkg = DeviceInfo.getHostPackage();
        if (TextUtils.isEmpty(pkg)) {
            callback.onCallback(10013, SdkPreferences.buildResult(10013, ""));
            return;
        }
        String token = SdkPreferences.getAppToken(SdkPreferences.getActiveKey());
        if (TextUtils.isEmpty(token)) {
            callback.onCallback(10014, SdkPreferences.buildResult(10014, ""));
            return;
        }
        String fid = SdkPreferences.getClientKey(SdkPreferences.getActiveKey());
        if (TextUtils.isEmpty(fid)) {
            callback.onCallback(10016, SdkPreferences.buildResult(10016, ""));
            return;
        }
        if (!(SdkPreferences.checkRequest(eventType, fid, callbackProxyClassName))) {
            callback.onCallback(10012, SdkPreferences.buildResult(10012, ""));
            return;
        }

        String filePath = SdkPreferences.getCachePath();
        long fileSize = DeviceInfo.getFileSize(filePath);
        boolean isFileStateOk = SdkPreferences.isCacheValid(filePath, fileSize);
        // eventType 7 is rejected earlier on this path, so a recorded subscription with a failed
        // cache check and pending work always returns 1004.
        if (!isFileStateOk && SdkPreferences.getPendingCount() > 0
                && SdkPreferences.isSubscribed(appId, eventType, callbackProxyClassName, pkg)) {
            callback.onCallback(1004, SdkPreferences.buildResult(1004, ""));
            return;
        }
        int version = DeviceInfo.getVersionCode();
        if (version < 0) {
            callback.onCallback(10015, SdkPreferences.buildResult(10015, ""));
            return;
        }
        // eventType 2 maps to request type 1, while 5 and 6 map to 3, and notify type is always 0
        // here. The proxy class name is also the key the result handler reads from the response
        // JSON.
        int requestType = eventType == 2 ? 1 : 3;

        AliveRequest request = new AliveRequest(appId, requestType, eventType, callbackProxyClassName,
                token, fid, pkg, version, 0, filePath, isFileStateOk ? fileSize : -1,
                (result, msg) -> handleSubscribeResult(callbackProxyClassName, appId, eventType, pkg, callback, result, msg)
        );
        RequestManager.send(request);
    }

    /**
     * Follows the same success handling as handleSubscribeFromHybridResult, without the eventType
     * 7 count. Here fid carries the proxy class name passed by doSubscriber.
     */
    private static void handleSubscribeResult(final String fid, final int appId,
            final int eventType, final String pkg, final OperationCallback callback,
            final int result, final String message) {
        SdkLog.info(TAG, StringUtils2.concat("subscriber resultCode:", result));
        if (result == 0 || result == 1004) {
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String data = jsonObject.optString(fid);
                    if (!TextUtils.isEmpty(data)) {
                        SdkPreferences.saveSubscription(appId, eventType, fid, pkg, data);
                        if (eventType == 5) {
                            Set<String> keySet = SdkPreferences.getSubscriberKeys();
                            String userKey = StringUtils2.concat(appId, "_", fid, "_", pkg);
                            if (keySet.isEmpty() || !keySet.contains(userKey)) {
                                keySet.add(userKey);
                                SdkPreferences.saveSubscriberKeys(keySet);
                            }
                        }
                        callback.onCallback(result, data);
                    } else {
                        callback.onCallback(10200, SdkPreferences.buildResult(10200, ""));
                    }
                } catch (JSONException e) {
                    SdkLog.exception(TAG, e);
                    callback.onCallback(10200, SdkPreferences.buildResult(10200, ""));
                }
            } else {
                callback.onCallback(10200, SdkPreferences.buildResult(10200, ""));
            }
        } else {
            callback.onCallback(result, SdkPreferences.buildResult(result, message));
        }
    }

    // for hybrid
    public void subscribeFromHybrid(final int appId, final int eventType, final String fid,
            final int eventId, final String callbackProxyClassName,
            final String pkg, final int versionCode, final OperationCallback callback) {
        // Without a callback there is nowhere to report, so the call is only logged. Delegate
        // status 3 is the only state that proceeds, and the checks and request after it are handed
        // to TaskExecutor.
        if (callback == null) {
            SdkLog.error(TAG, "subscriberFromHybrid callback is null!!!");
            return;
        }
        int signState = VmcsSdkDelegate.getInstance().getStatus();
        if (signState == 3) {
            TaskExecutor.execute(() -> doSubscribe(appId, callback, eventType,
                    pkg, callbackProxyClassName, eventId, fid, versionCode));
        } else {
            SdkLog.warn(TAG, StringUtils2.concat("subscriberFromHybrid failed code:", signState));
            callback.onCallback(signState, SdkPreferences.buildResult(signState, ""));
        }
    }

    /**
     * Uses the same callback and status gate as subscribeFromHybrid, leading to doSubscriber.
     */
    public void subscribe(final int eventType, final String callbackProxyClassName,
            final OperationCallback callback) {
        if (callback == null) {
            SdkLog.error(TAG, "subscriber callback is null!!!");
            return;
        }
        int signState = VmcsSdkDelegate.getInstance().getStatus();
        if (signState == 3) {
            TaskExecutor.execute(() -> doSubscriber(callback, eventType,
                    callbackProxyClassName));
        }  else {
            SdkLog.warn(TAG, StringUtils2.concat("subscriber failed code:", signState));
            callback.onCallback(signState, SdkPreferences.buildResult(signState, ""));
        }
    }

    /**
     * A stored 2001 or 2002 is answered at once on the calling thread; otherwise the query runs
     * through TaskExecutor.
     */
    public void getSupportNotify(final OperationCallback callback) {
        if (callback == null) {
            SdkLog.error(TAG, "getSupportNotify callback is null!!!");
            return;
        }
        int signState = VmcsSdkDelegate.getInstance().getStatus();
        if (signState == 3) {
            if (supportNotifyResult == -1) {
                TaskExecutor.execute(() -> querySupportNotify(callback));
            } else {
                callback.onCallback(supportNotifyResult, SdkPreferences.buildResult(supportNotifyResult, ""));
            }
        } else {
            SdkLog.warn(TAG, StringUtils2.concat("getSupportNotify failed code:", signState));
            callback.onCallback(signState, SdkPreferences.buildResult(signState, ""));
        }
    }

    /**
     * Uses the same status gate as subscribeFromHybrid; any status other than 3 is passed straight
     * to the callback as the result code.
     */
    public void unSubscribeFromHybrid(final int appId, final int eventType, final String fid,
            final int eventId, final String callbackProxyClassName,
            final String pkg, final int versionCode, final OperationCallback callback) {
        if (callback == null) {
            SdkLog.error(TAG, "unSubscriberFromHybrid callback is null!!!");
            return;
        }
        int signState = VmcsSdkDelegate.getInstance().getStatus();
        if (signState == 3) {
            TaskExecutor.execute(() -> doUnsubscribe(appId, callback, eventType,
                    pkg, callbackProxyClassName, eventId, fid, versionCode));
        } else {
            SdkLog.warn(TAG, StringUtils2.concat("unSubscriberFromHybrid failed code:", signState));
            callback.onCallback(signState, SdkPreferences.buildResult(signState, ""));
        }
    }
}
