/*
 * Matches a WX mini-program pay callback to a payment cached in MMKV and announces the result.
 * handlePayResponse parses the message into a PayResponse. findCachedPayInfo then scans launcher
 * slots 0 to 4 for a cache value with the same order number. A broadcast limited to this package
 * is sent, with an action that ends in that order number. If the cache names an app on a valid
 * launcher id, and that app still has a task or is registered as installed in AppRegistry, the
 * matching HybridWXMiniPayEntryActivity subclass is started.
 */
package org.brivirel.features.sdk.wx;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.MMKVUtils;
import com.vivo.hybrid.logging.Logger;

import org.brivirel.registry.AppRegistry;

import java.util.List;

public class WXPayResultHandler {

    /**
     * Used for MMKV reads, broadcasts, the activity manager and starting activities;
     * WXEntryActivity passes itself in.
     */
    public Context context;

    public WXPayResultHandler(Context context) {
        this.context = context;
    }

    public void handlePayResponse(Intent intent, String launchExtMessage) {
        // A malformed message, a null context or an unmatched order number all end without any
        // broadcast.
        PayResponse payResp = parsePayResponse(launchExtMessage);
        if (context == null) {
            Logger.info("WXMiniPayUtils", "mContext is null.");
            return;
        }

        CachedPayInfo cachedPayInfo = null;
        if (payResp != null) {
            cachedPayInfo = findCachedPayInfo(context, payResp);
            Logger.info("WXMiniPayUtils", "payResultInfo is not null.");
        }
        if (cachedPayInfo == null) {
            Logger.info("WXMiniPayUtils", "cachedInfo is null.");
            return;
        }
        try {
            String paymentOrderNo = cachedPayInfo.paymentOrderNo;
            String cachedPayData = cachedPayInfo.payData;
            if (!TextUtils.isEmpty(paymentOrderNo)) {
                // Appending the order number makes the action unique per payment, e.g. order 9001
                // gives ...INDIRECT_PAY_RESULT_FROM_WEIXIN9001, so only a receiver registered for
                // that order gets it; setPackage keeps the broadcast inside this app.
                Intent respIntent = new Intent("org.brivirel.broadcast.local.INDIRECT_PAY_RESULT_FROM_WEIXIN" + paymentOrderNo);
                respIntent.putExtra("key_resp_intent", intent);
                respIntent.setPackage(context.getPackageName());
                // payData holds the callback's payResp value, because findCachedPayInfo copies it
                // in from the parsed response rather than from the cache.
                respIntent.putExtra("key_resp_pay", cachedPayData);
                respIntent.putExtra("key_resp_payment_order_no", paymentOrderNo);
                context.sendBroadcast(respIntent);
                //如果当前页面是平台打开，则需要打开对应的平台页面
                if (cachedPayInfo != null && cachedPayInfo.launcherId >= 0
                        && cachedPayInfo.launcherId <= 4
                        && !TextUtils.isEmpty(cachedPayInfo.appId)) {
                    // A live task counts only if its base intent carries both the same launcher id
                    // and the same app id.
                    boolean hasRunningTask = hasRunningTask(cachedPayInfo.launcherId, cachedPayInfo.appId);
                    boolean isHapLauncher = false;
                    if (!hasRunningTask) {
                        // With no live task, the app is still reopened when the registry entry for
                        // that launcher id has the same app id, is installed and has a positive
                        // timestamp.
                        AppRegistry.AppEntry launcherEntry = AppRegistry.getAppEntry(context, cachedPayInfo.launcherId);
                        //后台无对应任务时，若有该应用的入口信息，也需要重新拉起
                        isHapLauncher = launcherEntry != null && TextUtils.equals(launcherEntry.appId, cachedPayInfo.appId) && launcherEntry.installed && launcherEntry.timestamp > 0;
                    }
                    if (hasRunningTask || isHapLauncher) {
                        //将类名末尾的编号替换为对应的launcherId
                        String className = HybridWXMiniPayEntryActivity.WXPayEntryActivity2.class.getName();
                        // Drops the trailing '2' and appends the launcher id, e.g. launcherId 3
                        // yields ...HybridWXMiniPayEntryActivity$WXPayEntryActivity3; the 0 to 4
                        // check above keeps this a single digit that names an existing subclass.
                        className = className.substring(0, className.length() - 1) + cachedPayInfo.launcherId;
                        Intent launcherIntent = new Intent();
                        launcherIntent.setClassName(context.getPackageName(), className);
                        context.startActivity(launcherIntent);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while broadcasting or starting the activity is logged together with the
            // intent and swallowed.
            Logger.error("WXMiniPayUtils", "Fail to handleIntent" + intent);
        }
    }

    public CachedPayInfo findCachedPayInfo(Context context, PayResponse payResp) {
        if (payResp == null) {
            return null;
        }
        String payCache = "";
        String[] cacheArray = null;
        // Returns the first slot whose order number matches, so a later slot holding the same
        // order is never used. Example: slot 1 holding "app42_&_9001" and a callback for order
        // 9001 yields launcherId 1 and appId app42.
        for (int i = 0; i <= 4; i++) {
            payCache = MMKVUtils.getString(context, "PLATFROM_INDIRECT_PAY", String.valueOf(i), "");
            if (!TextUtils.isEmpty(payCache)) {
                cacheArray = payCache.split("_&_");
                // Values that do not split into exactly two parts, such as ones missing the
                // separator, are skipped.
                if (cacheArray.length == 2
                        && TextUtils.equals(cacheArray[1], payResp.paymentOrderNo)) {
                    //当前缓存中存在当前支付回调对应的订单号，就找到了对应缓存的平台页的id
                    return new CachedPayInfo(i, cacheArray[0], cacheArray[1], payResp.payResp);
                }
            }
        }
        return null;
    }

    /**
     * Expects exactly two '&'-separated pairs. The first pair's value becomes the response and the
     * second's the order number, e.g. "payResp=ok&paymentChannelOrderNo=9001" gives ok and 9001.
     * Any other count, or an empty or missing value, returns null.
     */
    public PayResponse parsePayResponse(String wxOriginData) {
        if (!TextUtils.isEmpty(wxOriginData)) {
            String[] splitArray = wxOriginData.split("&");
            //首先判断包含该参数回调
            if (splitArray.length == 2) {
                String currentPayResp = parseKeyValue(splitArray[0]);
                String currentPaymentOrderNo = parseKeyValue(splitArray[1]);
                if (!TextUtils.isEmpty(currentPaymentOrderNo) && !TextUtils.isEmpty(currentPayResp)){
                    Logger.info("WXMiniPayUtils", "current payResp is: " + currentPayResp);
                    return new PayResponse(currentPayResp, currentPaymentOrderNo);
                }
            }
        }
        return null;
    }

    /**
     * Returns the value only when the pair splits into exactly two parts and the key is payResp or
     * paymentChannelOrderNo. An unknown key gives an empty string and a malformed pair gives null,
     * and either makes parsePayResponse reject the message. A value containing '=' splits into
     * more parts and is also rejected.
     */
    public String parseKeyValue(String keyValue) {
        if (!TextUtils.isEmpty(keyValue)) {
            String[] splitArray = keyValue.split("=");
            if (splitArray.length == 2) {
                if (TextUtils.equals(splitArray[0], "payResp")) {
                    return splitArray[1];
                } else if (TextUtils.equals(splitArray[0], "paymentChannelOrderNo")) {
                    return splitArray[1];
                } else {
                    return "";
                }
            }
        }
        return null;
    }

    /**
     * Repeats the range and app id checks, so a call outside them returns false without querying
     * the system.
     */
    private boolean hasRunningTask(int currentLancherId, String currentAppId) {
        if (currentLancherId >= 0 && currentLancherId <= 4 && !TextUtils.isEmpty(currentAppId)) {
            boolean containTask = false;
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am == null) {
                    Logger.info("WXMiniPayUtils", "containTask : null of am.");
                    return containTask;
                }

                // getAppTasks lists only tasks belonging to the calling app, so only this
                // package's own tasks can match.
                List<ActivityManager.AppTask> taskList = am.getAppTasks();
                if (taskList == null || taskList.size() <= 0) {
                    Logger.info("WXMiniPayUtils", "containTask : null of taskList.");
                    return containTask;
                }

                for (ActivityManager.AppTask appTask : taskList) {
                    ActivityManager.RecentTaskInfo task = appTask.getTaskInfo();
                    if (task == null) {
                        continue;
                    }
                    Intent baseIntent = task.baseIntent;//基本拉起信息
                    //查看当前任务的信息
                    int launcherId = baseIntent.getIntExtra("EXTRA_LAUNCHER_ID", -1);
                    String appId = baseIntent.getStringExtra("EXTRA_APP");

                    Logger.info("WXMiniPayUtils", "currentLauncherId is: " + launcherId);
                    Logger.info("WXMiniPayUtils", "currentAppId is: " + appId);

                    if (launcherId >= 0 && launcherId == currentLancherId && TextUtils.equals(currentAppId, appId)) {
                        containTask = true;
                        break;
                    }
                }
                return containTask;
            } catch (Exception e) {
                Logger.error("WXMiniPayUtils", "containTask failed");
                return containTask;
            }
        }
        return false;
    }

    /**
     * Parsed callback: payResp is the reported result string and paymentOrderNo is the order it
     * belongs to.
     */
    private class PayResponse {
        String payResp;
        String paymentOrderNo;

        public PayResponse(String payResp,String paymentOrderNo) {
            this.payResp = payResp;
            this.paymentOrderNo = paymentOrderNo;
        }
    }

    /**
     * Joins a cache slot's launcher id, app id and order number with the callback's payResp, which
     * is stored as payData.
     */
    private class CachedPayInfo {
        int launcherId;
        String appId;
        String paymentOrderNo;
        String payData;

        public CachedPayInfo(int launcherId, String appId, String paymentOrderNo, String payData) {
            this.launcherId = launcherId;
            this.appId = appId;
            this.paymentOrderNo = paymentOrderNo;
            this.payData = payData;
        }
    }
}
