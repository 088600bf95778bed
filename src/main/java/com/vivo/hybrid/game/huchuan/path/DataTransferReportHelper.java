/*
 * Handles device identifiers carried over by a data migration and sends analytics events about the
 * migration. handleEasyTransferInfo parses the info string. With an imei it reports the sign
 * change at once; with only an oaid it asks a server to convert the identifier and reports the
 * converted value when the request succeeds. When that request fails, a connectivity broadcast
 * receiver is registered once and reruns handleEasyTransferInfo with the same info on each
 * broadcast. The three static atomics are shared by all calls: one stops work after a conversion,
 * one keeps the receiver to a single registration, and one caps the number of attempts.
 */
package com.vivo.hybrid.game.huchuan.path;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.vivo.hybrid.common.card.DeviceInfoHolder;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.huchuan.bean.DeviceCompatInfo;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DataTransferReportHelper {
    // 标识ID转换是否已成功
    private static AtomicBoolean convertSuccess = new AtomicBoolean(false);
    // 广播接收器只注册一次
    private static AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    // 为防止无限请求，请求次数大于5次时，直接终止
    private static AtomicInteger requestCount = new AtomicInteger(0);

    /**
     * The registered connectivity receiver, kept so unregisterNetReceiver can remove it; it is set
     * in onRequestError and set back to null on unregistration.
     */
    private static BroadcastReceiver netReceiver = null;

    /**
     * 处理迁移传送过来的设备信息
     */
    public static void handleEasyTransferInfo(final Context context, final String deviceInfo) {
        // A null context or empty info is rejected before requestCount is touched, so such calls
        // do not use up attempts.
        if (context == null || TextUtils.isEmpty(deviceInfo)) {
            LogUtils.logWarning("DataTransferReportHelper", "handleEasyTransferInfo failed empty");
            return;
        }
        // getAndAdd returns the old count, so the calls that see 0 through 5 go on and the seventh
        // call is the first to stop; stopping also removes the retry receiver so broadcasts no
        // longer rerun this method.
        if (requestCount.getAndAdd(1) > 5) {
            LogUtils.logWarning("DataTransferReportHelper", "handleEasyTransferInfo failed request too much");
            unregisterNetReceiver(context);
            return;
        }
        // After a server conversion has succeeded, later broadcast-driven retries end here;
        // convertSuccess is set only in the conversion callback, not on the imei path.
        if (convertSuccess.get()) {
            LogUtils.logWarning("DataTransferReportHelper", "handleEasyTransferInfo success");
            return;
        }
        try {
            LogUtils.logInfo("DataTransferReportHelper", "handleEasyTransferInfo start. deviceInfo: " + deviceInfo);
            final DeviceCompatInfo info = new DeviceCompatInfo(deviceInfo);
            if (!TextUtils.isEmpty(info.imei)) {// 如果有imei码，直接同步
                reportSignChange(context, info.openId, info.imei, false);
            } else if (!TextUtils.isEmpty(info.oaid)) {// 做server落转换
                LogUtils.logInfo("DataTransferReportHelper", "handleEasyTransferInfo imei is null, server identifier convert start...");
                HashMap<String, String> urlParam = new HashMap<>();
                urlParam.put("userId", info.openId);
                urlParam.put("imei", info.imei);
                urlParam.put("oaid", info.oaid);
                urlParam.put("vaid", info.vaid);
                urlParam.put("model", DeviceInfoHolder.appInfo);
                urlParam.put("av", String.valueOf(android.os.Build.VERSION.SDK_INT));
                // Posts the identifiers as an encrypted, signed, uncached request with a retry
                // count of 3; the String response goes to onIdentifierConverted and a failure goes
                // to onRequestError.
                HttpClientFactory.create(context)
                        .setPost(true).setEncrypt(true).setSign(true)
                        .setRetryCount(3)
                        .setParams(urlParam)
                        .setCache(false)
                        .setUrl("https://quickgame.vivo.com.cn/api/quickgame/identifierConvert")
                        .setResponseType(String.class)
                        .setCallback(new SimpleRequestCallback() {
                            @Override
                            public void onRequestFinish(Object response) {
                                onIdentifierConverted((String) response);
                            }

                            public void onIdentifierConverted(String identifier) {
                                // Several requests can be in flight when broadcasts arrive
                                // quickly, so only the first successful response sets the flag,
                                // removes the receiver and reports.
                                if (convertSuccess.get()) {
                                    return;
                                }
                                // 如果有拿到identifier就说明成功了，然后取消注册
                                convertSuccess.set(true);
                                unregisterNetReceiver(context);
                                LogUtils.logInfo("DataTransferReportHelper", "handleEasyTransferInfo imei convert success. identifier:" + identifier);
                                // 进行上报落转换的结果
                                reportSignChange(context, info.openId, identifier, true);
                            }

                            @Override
                            public void onRequestError(int code, String error) {
                                LogUtils.logWtf("DataTransferReportHelper", " handleEasyTransferInfo error  = " + error + " code = " + code);
                                if (convertSuccess.get()) {
                                    return;
                                }
                                // getAndSet(true) lets only the first failure create and register
                                // the receiver; later failures rely on it already being
                                // registered.
                                if (!receiverRegistered.getAndSet(true)) {
                                    netReceiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            // 去重试
                                            handleEasyTransferInfo(context, deviceInfo);
                                        }
                                    };
                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                                    context.registerReceiver(netReceiver, intentFilter);
                                    LogUtils.logWarning("DataTransferReportHelper", "register Net Receiver");
                                }
                            }
                        }).execute();
            }
        } catch (Exception e) {
            // Exceptions from parsing or building the request are logged and swallowed; the
            // attempt still counts toward requestCount.
            LogUtils.logError("DataTransferReportHelper", "handleEasyTransferInfo failed", e);
        }
    }

    private static void unregisterNetReceiver(Context context) {
        // getAndSet(false) clears the flag before unregistering, so two calls cannot both
        // unregister the same receiver, and a later failure can register a new one.
        if (receiverRegistered.getAndSet(false) && netReceiver != null) {
            LogUtils.logWarning("DataTransferReportHelper", "unregister Net Receiver");
            context.unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    /**
     * new_sign is either the raw imei with is_encryption 0 or the server-converted identifier with
     * is_encryption 1; old_openid is read from the account currently signed in.
     */
    public static void reportSignChange(Context context, String newOpenId, String signature, boolean isEncryption) {
        HashMap<String, String> params = new HashMap<>();
        params.put("new_sign", signature);
        params.put("openId", newOpenId);
        params.put("old_openid", GameAccountManager.getOpenId(context));
        params.put("is_encryption", isEncryption ? "1" : "0");
        GameReportHelper.reportSingle(context, "00482|068", params, false);
    }


    public static void reportTransferResult(Context context, String action, boolean isSuccess, String errorMsg) {
        // Passing -1 leaves shortcutNum out of the event, since the full overload adds it only for
        // values of zero or more.
        reportTransferResult(context, action, isSuccess, errorMsg, -1);
    }

    /**
     * 迁移结果上报
     */
    public static void reportTransferResult(Context context, String action, boolean isSuccess, String errorMsg, int shortcutNum) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("sessionID", MMKVUtils.getDataTransferMMKV().getString("easy_transfer_session_id", ""));
        params.put("result", String.valueOf(isSuccess));
        // err_msg is added only for failures, so a success event never carries it even when
        // errorMsg is non-null.
        if (!isSuccess) {
            params.put("err_msg", errorMsg);
        }

        if (shortcutNum >= 0) {
            params.put("shortcutNum", String.valueOf(shortcutNum));
        }

        params.put("rom_version", String.valueOf(SystemPropertiesUtils.getOsVersion()));
        params.put("launcher_version", String.valueOf(PackageUtils2.getVersionCode(context, "com.evmerel.launcher2")));
        params.put("easy_share_version", String.valueOf(PackageUtils2.getVersionCode(context, "com.vivo.easyshare")));
        // tranform_time is the wall-clock time in milliseconds taken when this method runs.
        params.put("tranform_time", String.valueOf(System.currentTimeMillis()));
        GameReportHelper.reportSingle(context, "00530|068", params, false);
    }
}
