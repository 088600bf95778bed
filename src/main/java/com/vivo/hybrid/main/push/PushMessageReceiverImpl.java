/*
 * Receives push SDK callbacks and decides whether and how each message becomes a notification.
 * React notification messages pass ordered checks (package, app type, storage lock, game handoff,
 * inactivity unsubscribe, switch and per-app permission) before showReactNotice builds the notice.
 * showReactNotice asks getInPushBoxAsync, on a pool thread, whether the notice goes to the push
 * box before NotificationUtils2 posts it. Each shown message id is cached in sCachePushPkg against
 * its package so onUndoMessage can cancel it later. Results go back through PushReactClient only
 * after isStartedByUser turns true, with the app id resolved by getAppIdForPushReport. Plain
 * notification messages get a click intent aimed at a hap link or a system browser.
 */
package com.vivo.hybrid.main.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.UriUtils2;
import com.vivo.hybrid.game.jsruntime.push.GamePushProxy;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.QuickAppSwitch;
import com.vivo.hybrid.main.adapter.AppInfoParser;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.apps.PackageListManager;
import com.vivo.hybrid.main.notification.NotificationUtils2;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.push.PushReactClient;
import com.vivo.push.model.NotifyArriveCallbackByUser;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UPSReactNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.ReactClientPushMessageReceiver;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.common.utils.LauncherProcesses;
import org.brivirel.d.LauncherSlotTable;
import org.brivirel.d.LauncherClients;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理 RPK 推送消息
 */
public class PushMessageReceiverImpl extends ReactClientPushMessageReceiver {
    public static final String TAG = "PushMessageReceiverImpl";
    public static final String PARAM_PUSH_MSG_ID = "message_id";
    /**
     * Used when the "pushBoxWhitelist" config is null or empty; a package found in the list is
     * never put into the push box.
     */
    public static final String DEFAULT_PUSH_BOX_WHITELIST =
            "[\"com.quickapp.center\",\"com.vivo.quickgamecenter\",\"com.vivo.ghelper\",\"com.vivopay.creditcard_quickapp\"]";

    private static final String PKG_NAME = "pkgName";
    private static final String VIVO_HYBRID_PACKAGE = "com.vivo.hybrid";
    private static final String VIVO_HYBRID_DEEPLINK_SCHEME = "hap";
    private static final String ENGINE_PUSH_CHANNEL_ID = "vivo_push_channel";
    private static final String PARAM_SOURCE = "__SRC__";
    /**
     * Appended as the __SRC__ query parameter to the click URI of every plain notification
     * message.
     */
    private static final String PARAM_DEFAULT_PUSH_SOURCE =
            "{packageName:com.vivo.hybrid,type:internal_push}";

    /**
     * Static map from message id (as a string) to package name, shared by all receiver instances
     * and passed to GamePushProxy; onUndoMessage may replace the whole map, so never keep a
     * reference to an old instance.
     */
    private static Map<String, String> sCachePushPkg = new HashMap();

    /**
     * The innerPriority values 0 and 2 keep a notice out of the push box, 4 sends it in, and any
     * other value depends on whether the app's process is running.
     */
    private static final int NOTIFY_TYPE_BUSINESS_IMPORTANT = 0;

    private static final int NOTIFY_TYPE_BUSINESS = 2;

    private static final int NOTIFY_TYPE_UNIMPORTANCE = 4;

    /**
     * Latched flag: once true it is never reset, and it gates both network access and all result
     * reports.
     */
    private boolean mIsStartedByUser = false;

    private static final String VIVO_BROWSER_PACKAGE = "com.vivo.browser";
    private static final String VIVO_MINI_BROWSER_PACKAGE = "com.vivo.minibrowser";

    private static final String PUSH_TYPE = "push_type";
    /**
     * Value of PUSH_TYPE in the arrival report for react messages; TYPE_HYBRID is used for plain
     * messages.
     */
    private static final String TYPE_RPK = "1";

    /**
     * Receives the app id used in present-result reports; an empty string means none could be
     * found.
     */
    public interface VivoIdCallback {
        void onVivoIdReceived(String vivoId);
    }

    private static final String TYPE_HYBRID = "2";


    /**
     * A true result means the notice is shown in the push box; the callback may run on a thread
     * pool thread.
     */
    public interface InPushBoxCallback {
        void onInPushBoxResult(boolean pass);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.debug(TAG, "onReceiveRegId regId = " + regId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             UPSReactNotificationMessage message) {
        Logger.debug(TAG, message != null
                ? "onNotificationMessageArrived" + message.getReactPackage()
                + ", msgId = " + message.getMsgId() + ", appType = "
                + message.getAppType() + ", messageType = " + message.getMessageType()
                : "onNotificationMessageArrived");
        if (message == null) {
            return;
        }

        // The checks run in order, and the first one that fails reports its result code (4, 7 or
        // 5) and shows nothing. Game packages are handed whole to GamePushProxy.
        String pkgName = message.getReactPackage();
        AppItem appItem;
        if (TextUtils.isEmpty(pkgName)) {
            reportNoticePresentResult(context, pkgName, message.getMsgId(), 4,
                    "package name is null.");
        } else if (message.getAppType() != 2) {
            reportNoticePresentResult(context, pkgName, message.getMsgId(), 7,
                    "app type not match.");
        } else if (DeviceInfo.isStorageLocked(context)) {
            Logger.error(TAG, "hybrid condition not match, abort cz CredentialProtectedStorage Not"
                    + " Ready!");
            reportNoticePresentResult(context, pkgName, message.getMsgId(), 5,
                    "credentialProtectedStorage not ready.");
        } else if (PackageListManager.getInstance().isGamePackage(pkgName)) {
            // 快游戏消息直接交给快游戏处理
            GamePushProxy.getInstance().receivePushMessage(context, pkgName, message,
                    sCachePushPkg);
        } else {
            appItem = AppManager.getInstance().getAppItem(pkgName);
            // For message type 6 the switch and permission check comes first. The notice is shown
            // at once only if a local AppItem with an initial title exists; otherwise the app info
            // is fetched from the server first.
            if (message.getMessageType() == 6) {
                if (!canShowNotification(context, message)) {
                    return;
                }
                if (appItem != null && !TextUtils.isEmpty(appItem.getInitialTitle())) {
                    tryShowReactNotice(context, message);
                } else {
                    loadRpkInfo(context, message);
                }
            } else { // 常规流程
                // Regular flow: an installed app unused for longer than pushUnsubscribeInterval
                // days (default 60) is unsubscribed and the message dropped with result 9.
                // Example: 60 * 24 * 60 * 60 * 1000 = 5,184,000,000 ms; the product stays long
                // because unsubscribeInterval is long. With no local AppItem only the notification
                // check applies.
                if (appItem != null) {
                    long unsubscribeInterval = ConfigManager2.getInstance(context)
                            .getLong("pushUnsubscribeInterval", 60);
                    long lastRunTime = appItem.getLastUseTime();
                    if (System.currentTimeMillis() - lastRunTime
                            > unsubscribeInterval * 24 * 60 * 60 * 1000) {
                        PushUtils.unsubscribeAppPush(appItem, pkgName);
                        reportNoticePresentResult(context, pkgName, message.getMsgId(), 9,
                                "user has not used the app for "
                                        + unsubscribeInterval + " days.");
                        return;
                    }
                }
                if (!canShowNotification(context, message)) {
                    Logger.warn(TAG, "condition not match, abort.");
                } else {
                    tryShowReactNotice(context, message);
                }
            }
        }

        // The arrival report runs for every path that reaches here, including rejected ones; the
        // early returns for a null message, a denied notification and an unsubscribe skip it.
        Map<String, String> values = new HashMap<>();
        values.put(PUSH_TYPE, TYPE_RPK);
        ReportHelper2.reportSingleDelay("00059|022", values);
    }

    @Override
    public void onTransmissionMessage(Context context,
                                      UnvarnishedMessage unvarnishedMessage) {
        // The payload is parsed as JSON and only game packages are forwarded. An empty pkgName is
        // ignored, and malformed JSON or any other exception is only logged.
        super.onTransmissionMessage(context, unvarnishedMessage);
        Logger.debug(TAG, "onTransmissionMessage unvarnishedMessage:"
                + unvarnishedMessage.unpackToJson());
        try {
            JSONObject jsonObject = new JSONObject(unvarnishedMessage.getMessage());
            String pkgName = jsonObject.optString(PKG_NAME);
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }

            if (PackageListManager.getInstance().isGamePackage(pkgName)) {
                GamePushProxy.getInstance().receivePenetrateMessage(context, pkgName,
                        jsonObject);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "onTransmissionMessage failed", e);
        }
    }


    /**
     * Asynchronous server lookup by package, with rpkId -1. A valid result gets its server icon
     * filled before the notice is shown; an invalid result or a failure is only logged and sends
     * no present-result report.
     */
    private void loadRpkInfo(final Context context,
                             final UPSReactNotificationMessage message) {
        DataLoader2 appInfoLoader = new NetDataLoader<AppItem>(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("rpkPkg", message.getReactPackage());
        params.put("rpkId", String.valueOf(-1));
        final Map<String, String> urlParams = NetworkUtils
                .addRequestId(params, TAG);
        appInfoLoader.fetchAsync(ApiUrls.downloadUrl, urlParams,
                new AppInfoParser(), new DataLoader2.LoadCallback<AppItem>() {
                    @Override
                    public void onSuccess(LoadResult<AppItem> result) {
                        if (result != null) {
                            AppItem appItem = result.getData();
                            if (isAppItemValid(message.getReactPackage(), appItem)) {
                                AppManager.getInstance().fillServerIcon(appItem);
                                tryShowReactNotice(context, message);
                            } else {
                                Logger.error(TAG, "no rpk data, or pkgName not match, or "
                                        + "rpk sold out, or platform not match.");
                            }
                        }
                    }

                    @Override
                    public void onFailure(LoadResult<AppItem> result) {
                        Logger.error(TAG, "load " + message.getReactPackage() + " "
                                + "info failed.");
                    }
                }, 0);
    }

    /**
     * Valid only when non-null, the package name equals the requested one, and the status is
     * neither -1 nor -2.
     */
    private boolean isAppItemValid(String pkg, AppItem appItem) {
        return appItem != null
                && pkg.equals(appItem.getPackageName())
                && appItem.getStatus() != -1
                && appItem.getStatus() != -2;
    }

    /**
     * The message is cached and result 0 reported only if showReactNotice returns without
     * throwing. The post itself happens later in the push-box callback, so success is reported
     * before the notice appears.
     */
    private void tryShowReactNotice(Context content,
                                    UPSReactNotificationMessage message) {
        String pkgName = message.getReactPackage();
        try {
            long msgId = message.getMsgId();
            String iconUrl = message.getIconUrl();
            showReactNotice(content, message, iconUrl);
            sCachePushPkg.put(String.valueOf(msgId), pkgName);
            reportNoticePresentResult(content, pkgName, msgId,
                    0,
                    null);
        } catch (Exception e) {
            Logger.error(TAG, "show react notice failed, "
                    + message.getMsgId() + ", " + e.getMessage());
            reportNoticePresentResult(content, pkgName, message.getMsgId(),
                    5,
                    "show notice failed .");
        }
    }

    /**
     * A disabled QuickAppSwitch returns false without any report; notifications blocked for the
     * package report result 3.
     */
    private boolean canShowNotification(Context context,
                                        UPSReactNotificationMessage message) {
        if (!QuickAppSwitch.getInstance(context).isEnabled()) {
            return false;
        }
        String pkgName = message.getReactPackage();
        boolean canNotify = NotificationUtils2
                .isNotificationAllowed(context, pkgName, "push");
        Logger.info(TAG, "can " + pkgName + " show notification: " + canNotify);
        if (!canNotify) {
            Logger.error(TAG, "shield by user.");
            reportNoticePresentResult(context, pkgName, message.getMsgId(),
                    3,
                    "shield by user.");
            return false;
        }
        return true;
    }

    @Override
    public NotifyArriveCallbackByUser onNotificationMessageArrived(Context context,
                                                                   UPSNotificationMessage message) {
        // On O and later an existing engine push channel is lowered to IMPORTANCE_LOW by creating
        // it again; a missing channel is not created here.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    notificationManager
                            .getNotificationChannel(ENGINE_PUSH_CHANNEL_ID);
            if (null != channel) {
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
        }

        Logger.info(TAG, "app push msg arrived");

        Map<String, String> values = new HashMap<>();
        values.put(PUSH_TYPE, TYPE_HYBRID);
        ReportHelper2.reportSingleDelay("00059|022", values);

        Intent clickIntent = null;
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_SOURCE, PARAM_DEFAULT_PUSH_SOURCE);
        try {
            Uri skipUri = UriUtils2.appendQueryParams(
                    Uri.parse(message.getSkipContent()),
                    params);
            clickIntent = new Intent(Intent.ACTION_VIEW, skipUri);
            if (VIVO_HYBRID_DEEPLINK_SCHEME.equals(skipUri.getScheme())) {
                clickIntent.setPackage(VIVO_HYBRID_PACKAGE);
                clickIntent.putExtra(PARAM_PUSH_MSG_ID, message.getMsgId());
            } else {
                String package_name = getVivoDefaultBrowserPackageName(context);
                if (!TextUtils.isEmpty(package_name)) {
                    clickIntent.setPackage(package_name);
                } else {
                    Logger.error(TAG, "has no vivo browser!");
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "show internal push fail", e);
        }
        // clickIntent is null, and the second argument true, only when an exception is thrown
        // before the intent is built, for example when parsing the skip content fails.
        return new NotifyArriveCallbackByUser(clickIntent, clickIntent == null);

    }

    @Override
    public void onUndoMessage(Context context, long msgId) {
        String msgIdStr = "msgId " + msgId;
        Logger.debug(TAG, "msgId : " + msgIdStr);
        try {
            NotificationManager nm =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

            // The cached package name is used as the notification tag, and the id is the message
            // id truncated to int, matching the id showReactNotice passes to NotificationUtils2.
            String tag = PushMessageReceiverImpl.removePushCache(String.valueOf(msgId));
            if (!TextUtils.isEmpty(tag)) {
                nm.cancel(tag, (int) msgId);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 如果该tag对应的消息是最后一条时删除cache中该项
                    StatusBarNotification[] activeNotifications = nm.getActiveNotifications();
                    int tagCount = 0;
                    for (StatusBarNotification sbn : activeNotifications) {
                        if (sbn != null && TextUtils.equals(tag, sbn.getTag())) {
                            tagCount += 1;
                        }
                    }

                    if (tagCount == 1) {
                        Map<String, String> newCache = new HashMap<>();
                        for (String cachedMsgId : sCachePushPkg.keySet()) {
                            String cachedTag = sCachePushPkg.get(cachedMsgId);
                            if (!TextUtils.equals(tag, cachedTag)) {
                                newCache.put(cachedMsgId, cachedTag);
                            }
                        }
                        sCachePushPkg = newCache;
                    }
                }

                // Once no cached message points at the package, the notification keyed by the
                // package name's hashCode is cancelled too.
                if (!sCachePushPkg.containsValue(tag)) {
                    nm.cancel(tag, tag.hashCode());
                }
                // Result 0 is reported on success; -1 is reported when no cache entry exists or
                // any exception is thrown.
                reportMessageUndoResult(context, msgId, 0, null);
            } else {
                reportMessageUndoResult(context, msgId, -1,
                        "undo message failed.");
            }
        } catch (Exception e) {
            Logger.fatal(TAG, "undo message failed: " + msgId, e);
            reportMessageUndoResult(context, msgId, -1,
                    "undo message failed.");
        }
    }

    private void showReactNotice(Context context, UPSReactNotificationMessage msg,
                                 final String iconUrl) {
        if (msg == null || TextUtils.isEmpty(msg.getReactPackage())) {
            return;
        }
        Logger.debug(TAG, "msg.getMsgId() " + msg.getMsgId()
                + " msg.getReactPackage() " + msg.getReactPackage()
                + " msg.getSkipContent() " + msg.getSkipContent()
                + " msg.getTitle() " + msg.getTitle()
                + " msg.getContent() " + msg.getContent());
        // The click goes to DispatcherActivity with the message id, package and path as extras.
        // The request code is the truncated message id, so each message gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of one with the same id.
        final Intent showAppIntent = new Intent("com.vivo.pushclient.react.action.CLICK");
        showAppIntent.setClassName(context, DispatcherActivity.class.getName());
        showAppIntent.putExtra("msg_client_id", msg.getMsgId());
        showAppIntent.putExtra("msg_client_package_name", msg.getReactPackage());
        showAppIntent.putExtra("msg_client_path", msg.getSkipContent());
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getActivity(context, (int) msg.getMsgId(),
                    showAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, (int) msg.getMsgId(),
                    showAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // 创建Notification对象
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pendingIntent)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getContent())
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());

        // The builder is finished inside the callback, which may run on a pool thread after this
        // method has returned.
        getInPushBoxAsync(context, msg, new InPushBoxCallback() {
            @Override
            public void onInPushBoxResult(boolean inPushBox) {
                Logger.info(TAG, "push show notification in box = " + inPushBox);
                NotificationUtils2.showNoticeWithOptions(context, (int) msg.getMsgId(),
                        builder, msg.getReactPackage(), iconUrl, inPushBox, "0");
            }
        });
    }

    @Override
    public boolean isAllowNet(Context context) {
        // The push SDK may use the network only after the user has started the app.
        return isStartedByUser(context);
    }

    private boolean isStartedByUser(Context context) {
        // The pref is read only while the flag is still false and storage is unlocked; during a
        // storage lock this returns the latched value, which is false until then.
        if (!mIsStartedByUser && !DeviceInfo.isStorageLocked(context)) {
            mIsStartedByUser = AppPrefs.isStartedByUser(context);
        }
        return mIsStartedByUser;
    }

    private void reportNoticePresentResult(final Context context,
                                           final String pkgName,
                                           final long msgId,
                                           final int result, final String desc) {
        // Reports are dropped silently until the app is started by the user. The app id may come
        // from a remote request, so the report itself can be sent asynchronously.
        if (isStartedByUser(context)) {
            getAppIdForPushReport(pkgName, new VivoIdCallback() {
                @Override
                public void onVivoIdReceived(String appId) {
                    PushReactClient.getInstance(context).reportNoticePresentResult(msgId,
                            result, desc, appId);
                }
            });
        }
    }

    /**
     * 撤回消息点击上报
     *
     * @param context
     * @param msgId   消息编码
     * @param result  上报结果
     * @param desc    当前描述
     */
    private void reportMessageUndoResult(Context context, long msgId, int result, String desc) {
        if (isStartedByUser(context)) {
            PushReactClient.getInstance(context).reportMessageUndoResult(msgId, result, desc);
        }
    }

    /**
     * 获取是否展示到推送消息盒子回调
     */
    public static void getInPushBoxAsync(final Context context,
                                         final UPSReactNotificationMessage message,
                                         final InPushBoxCallback callback) {
        // A null application context answers false at once on the caller's thread; every other
        // answer comes from the pool thread.
        final Context appContext = context.getApplicationContext();
        if (appContext == null) {
            callback.onInPushBoxResult(false);
            return;
        }
        // Decision order: empty package gives false, a whitelist match gives false, priority 0 or
        // 2 gives false, priority 4 gives true. Otherwise the answer is true unless the package's
        // launcher slot process is running. Each path invokes the callback exactly once. Example:
        // priority 1 with a slot found and its process running gives false.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String pkg = message.getReactPackage();
                if (TextUtils.isEmpty(pkg)) {
                    callback.onInPushBoxResult(false);
                    Logger.info(TAG, "getInPushBoxAsync,pkg = null");
                    return;
                }
                final ConfigManager2 configManager2 = ConfigManager2.getInstance(appContext);
                JSONArray whiteList = configManager2.getJSONArray("pushBoxWhitelist");
                try {
                    if (whiteList == null || whiteList.length() <= 0) {
                        // A JSONException while parsing or reading the list skips the whitelist
                        // and falls through to the priority rules.
                        whiteList = new JSONArray(DEFAULT_PUSH_BOX_WHITELIST);
                    }
                    for (int i = 0; i < whiteList.length(); i++) {
                        if (pkg.equals(whiteList.getString(i))) {
                            callback.onInPushBoxResult(false);
                            Logger.info(TAG, "getInPushBoxAsync,pkg = " + pkg
                                    + "is in the white list");
                            return;
                        }
                    }
                } catch (JSONException e) {
                    Logger.warn(TAG, "getInPushBoxAsync,get pushBoxWhitelist fail", e);
                }
                int innerPriority = message.getInnerPriority();
                Logger.info(TAG, "getInPushBoxAsync,innerPriority = " + innerPriority);

                //重要消息盒子，只对非常重要和重要两个等级开启
                if (NOTIFY_TYPE_BUSINESS_IMPORTANT == innerPriority
                        || NOTIFY_TYPE_BUSINESS == innerPriority) {
                    callback.onInPushBoxResult(false);
                } else if (NOTIFY_TYPE_UNIMPORTANCE == innerPriority) {
                    //不重要消息盒子
                    callback.onInPushBoxResult(true);
                } else {
                    //其他情况，非被拉活则入消息盒子
                    LauncherSlotTable.LauncherSlot appEntry = LauncherSlotTable.findSlot(appContext, pkg);
                    if (appEntry != null) {
                        Map<String, Integer> allProcessesTotal = LauncherProcesses.getRunningProcesses(appContext);
                        if (null == allProcessesTotal || allProcessesTotal.isEmpty()) {
                            //获取运行进程信息失败，展示到盒子
                            callback.onInPushBoxResult(true);
                        } else {
                            String easyNameMD5 = LauncherClients.getProcessName(appContext,
                                    appEntry.id);
                            // The process name for the slot id is looked up among the running
                            // process names; a running process keeps the notice out of the box.
                            callback.onInPushBoxResult(!allProcessesTotal.containsKey(
                                    easyNameMD5));
                        }
                    } else {
                        Logger.info(TAG, "getInPushBoxAsync,getLauncherInfo by pkg return "
                                + "null");
                        callback.onInPushBoxResult(true);
                    }
                }
            }
        });
    }

    /**
     * 获取vivo默认浏览器
     */
    public String getVivoDefaultBrowserPackageName(Context context) {
        // The mini browser is preferred, then the browser, each only when installed as a system
        // app. A lookup failure, such as a missing package, is logged and the next one is tried,
        // and the result is "" when neither qualifies.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info =
                    pm.getPackageInfo(VIVO_MINI_BROWSER_PACKAGE, PackageManager.GET_CONFIGURATIONS);
            if (info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return VIVO_MINI_BROWSER_PACKAGE;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "getVivoDefaultBrowserPackageName failed", e);
        }

        try {
            PackageInfo info =
                    pm.getPackageInfo(VIVO_BROWSER_PACKAGE, PackageManager.GET_CONFIGURATIONS);
            if (info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return VIVO_BROWSER_PACKAGE;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "getVivoDefaultBrowserPackageName failed", e);
        }
        return "";
    }

    public static String removePushCache(String id) {
        // Removes and returns the package cached for the message id; null for an empty id or an
        // unknown id.
        if (!TextUtils.isEmpty(id)) {
            return sCachePushPkg.remove(id);
        }
        return null;
    }

    /**
     * 获取vivoId
     */
    public static void getAppIdForPushReport(final String pkgName, final VivoIdCallback callback) {
        // A locally stored app id is delivered synchronously. Otherwise it is requested from
        // AppManager and the callback runs when that answers, with a null or empty id passed on as
        // "".
        AppItem appItem = AppManager.getInstance().getAppItem(pkgName);
        if (appItem != null && !TextUtils.isEmpty(appItem.getVivoId())) {
            Logger.error(TAG, "get local vivoId, " + pkgName);
            callback.onVivoIdReceived(appItem.getVivoId());
            return;
        }

        AppManager.getInstance().requestVivoId(pkgName, new AppManager.VivoIdCallback() {
            @Override
            public void onVivoIdRequested(String vivoId, String vivoKey) {
                Logger.info(TAG, "get remote vivoId = " + pkgName);
                if (TextUtils.isEmpty(vivoId)) {
                    Logger.info(TAG, "no vivo id.");
                    vivoId = "";
                }
                callback.onVivoIdReceived(vivoId);
            }
        });
    }
}
