/*
 * Turns incoming push payloads for mini games into system notifications and reports results such
 * as shown, blocked or failed. Both entry points check the per-package push notification switch.
 * Before a notice is built, they make sure a GameItem with an app name is cached, fetching one
 * from a download server when it is not. The react path runs on ExecutorThread, drops messages
 * with phone parameters, and unsubscribes games that have not been launched for 30 days. Its box
 * placement is decided asynchronously just before posting. Results go to PushReactClient, but only
 * once the started-by-user flag has been seen. They also go to GameReportHelper as an analytics
 * event.
 */
package com.vivo.hybrid.game.jsruntime.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.common.DistributionParser;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotificationUtils;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.logging.LogUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushReactClient;
import com.vivo.push.model.UPSReactNotificationMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePushProxy {
    private static final String TAG = "GamePushProxy";

    /**
     * Caches the started-by-user flag once it is true. isStartedByUser keeps re-reading the stored
     * flag until then.
     */
    private boolean startedByUser = false;

    /**
     * Application context captured at construction. unsubscribePush passes it to PushReactClient.
     */
    private final Context appContext;

    /**
     * Receives the id from queryVivoId, which never passes null. It passes an empty string when no
     * id is available.
     */
    public interface VivoIdResultCallback {
        void onResult(String vivoId);
    }

    /**
     * Package-private, so instances normally come only from the holder below. The context is read
     * once from RuntimeApplicationDelegate.
     */
    GamePushProxy() {
        appContext = RuntimeApplicationDelegate.getInstance().getContext();
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, so INSTANCE is
     * created lazily and only once, even across threads.
     */
    private static class InstanceHolder {
        private static final GamePushProxy INSTANCE = new GamePushProxy();
    }

    public static GamePushProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    //desc 推送穿透通知
    public void receivePenetrateMessage(final Context context, final String pkg, final JSONObject penetrateMsg) {
        // Checks permission first; when blocked, it reports code 3 and stops. If the cached item
        // has an app name, the notice is shown directly. Otherwise item info is loaded from the
        // hybrid server and the notice is shown only on success. Any exception is logged and
        // swallowed.
        try {
            LogUtils.logInfo(TAG, "pushPenetrateMsgReceiver penetrateMsg:" + penetrateMsg);
            boolean canShowNotification = NotificationUtils.isAllNotificationEnable(context, pkg, "push");
            LogUtils.logWarning(TAG, "can " + pkg + " show notification: " + canShowNotification);
            if (!canShowNotification) {
                LogUtils.logWtf(TAG, "notice permission not enable. shield by user.");
                // optInt yields 0 when the message has no numeric id, so the report then uses
                // msgId 0. isNorMsg is false on this path.
                reportNoticeResult(context, pkg, penetrateMsg.optInt("id"), false,
                        3, "shield by user.");
                return;
            }
            GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
            boolean gameItemIsValid = gameItem != null && !TextUtils.isEmpty(gameItem.getAppName());
            if (gameItemIsValid) {
                showPenetrateNotice(context, pkg, penetrateMsg);
            } else { //load app info.
                LogUtils.logInfo(TAG, "gameItem is null.");
                // Goes straight to the hybrid server, unlike the react path, which tries the game
                // server first. On failure the callback gets false and nothing is shown or
                // reported.
                loadRpkInfoFromHybridServer(context, pkg, new RpkLoadCallback() {
                    @Override
                    public void onLoaded(boolean loaded) {
                        if (loaded) {
                            LogUtils.logInfo(TAG, "loadHybridRpkInfo success.");
                            showPenetrateNotice(context, pkg, penetrateMsg);
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "pushPenetrateMsgReceiver failed", e);
        }
    }

    /**
     * Builds and posts a notice from the pass-through JSON. title, jumpUrl and content are
     * required; if one is missing, the method logs and returns without reporting. icon is optional
     * and is passed on as iconUrl.
     */
    public void showPenetrateNotice(final Context context, final String pkg, final JSONObject penetrateMsg) {
        LogUtils.logWarning(TAG, "tryShowPenetrateMsgNotice.");
        String title = penetrateMsg.optString("title");
        String iconUrl = penetrateMsg.optString("icon");
        String jumpUrl = penetrateMsg.optString("jumpUrl");
        String content = penetrateMsg.optString("content");
        // Used both as the PendingIntent request code and as the notice id given to showNotice.
        // With FLAG_UPDATE_CURRENT, a later message with the same id updates the existing
        // PendingIntent rather than adding another.
        int noticeId = penetrateMsg.optInt("id");
        boolean isParamsEnable = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(jumpUrl) && !TextUtils.isEmpty(content);
        if (!isParamsEnable) {
            LogUtils.logWarning(TAG, "penetrateMsg param error.");
            return;
        }
        Uri uri = Uri.parse(jumpUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the view intent start an activity in its own task from a non-activity
        // context. CLEAR_TASK clears any existing task of the target before it opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getActivity(context, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(title).setContentText(content).setShowWhen(true).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // Passes false in the position where the react path passes its in-box result, so
        // pass-through notices skip the box check.
        NotificationUtils.showNotice(context, noticeId, notificationBuilder, pkg, iconUrl,false, "0");
    }

    /**
     * Entry point for react push messages. It returns at once on an empty pkg, a null msg or a
     * null context. All further work runs on ExecutorThread, so store reads and network loads do
     * not block the caller. noticeIdMap gains a msgId-to-package entry for each notice shown.
     */
    public void receivePushMessage(Context context, final String pkg, final UPSReactNotificationMessage msg,
                                   final Map<String, String> noticeIdMap) {
        if (TextUtils.isEmpty(pkg) || msg == null || context == null) return;
        final Context receiverContext = context;
        LogUtils.logWarning(TAG, "pushMessageReceiver pkg:" + pkg + " msgType:" + msg.getMessageType());
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // Looked up by the pkg argument, while the permission check, loading and display
                // use msg.getReactPackage().
                GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
                // Type 6 messages get only the permission check and are then shown, loading the
                // item if needed. Every other type goes through the phone-parameter and 30-day
                // checks first. In reports, isNorMsg is true for every type except 6.
                if (msg.getMessageType() == 6) {
                    if (!checkNotificationEnabled(receiverContext, msg)) return;
                    boolean gameItemValid = gameItem != null && !TextUtils.isEmpty(gameItem.getAppName());
                    if (gameItemValid) {
                        showReactNotice(receiverContext, msg, noticeIdMap);
                    } else {
                        // Tries the game download server first; if that request fails, it falls
                        // back to the hybrid server. The notice is shown only when the callback
                        // reports true.
                        loadRpkInfoFromGameServer(receiverContext, msg.getReactPackage(), new RpkLoadCallback() {
                            @Override
                            public void onLoaded(boolean loaded) {
                                if (loaded) {
                                    showReactNotice(receiverContext, msg, noticeIdMap);
                                }
                            }
                        });
                    }
                } else {
                    // Messages carrying all three phone parameters are dropped here, with no
                    // notice and no report.
                    boolean hasPhoneParams = hasPhoneParams(msg);
                    if (hasPhoneParams) {
                        return;
                    }
                    // Launch timestamp in milliseconds, read from this package's MMKV store.
                    long lastLaunchDeadLine = GameMMKVStore.getPlatformMMKVByContext(receiverContext, pkg).decodeLong("game_launch_open_time_3min");
                    long currTime = System.currentTimeMillis();
                    // The L suffix keeps the arithmetic in long: 30*24*60*60*1000 = 2,592,000,000,
                    // which exceeds the int maximum of 2,147,483,647. A launch 31 days ago gives a
                    // difference of 2,678,400,000, which is over the limit, so the game is
                    // unsubscribed and code 9 is reported. A missing GameItem also unsubscribes,
                    // since unsubscribePush can request the id itself.
                    if (gameItem == null || currTime - lastLaunchDeadLine > 30L * 24 * 60 * 60 * 1000) {
                        //desc 用户30天未玩该小游戏，主动取消订阅
                        LogUtils.logInfo(TAG, "30 days not launch over time, unSubscribe!");
                        unsubscribePush(gameItem, pkg);
                        reportNoticeResult(receiverContext, pkg, msg.getMsgId(), msg.getMessageType() != 6,
                                9, "user has not used the app for 30 days.");
                        return;
                    }
                    // Permission is checked only after the 30-day check, so a stale game whose
                    // notices are blocked is still unsubscribed.
                    if (!checkNotificationEnabled(receiverContext, msg)) {
                        LogUtils.logDebug(TAG, "condition not match, abort.");
                        return;
                    }
                    showReactNotice(receiverContext, msg, noticeIdMap);
                }
            }
        });

    }


    /**
     * Fetches the package's rpk info, caches it through GameAppManager.updateGameItem, then calls
     * back with true. It delegates to loadRpkInfoFromHybridServer when the enableGameRpkServer
     * config flag is off or when the request fails. A null result, a non-JSON body or an item
     * failing isRpkMatch is only logged, and the callback is not invoked.
     */
    private void loadRpkInfoFromGameServer(final Context context, final String pkg, final RpkLoadCallback callback) {
        boolean enableGameRpkDistributionServer = GameConfig.getInstance().getBoolean("enableGameRpkServer", true);
        if (!enableGameRpkDistributionServer) {
            loadRpkInfoFromHybridServer(context, pkg, callback);
            return;
        }
        DataLoader2<String> dataLoader2 = new NetDataLoader<>(context);
        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", pkg);
        params.put("rpkId", String.valueOf(-1));
        params = NetworkUtils.addRequestId(params, TAG);
        String api = "https://quickgame.example/api/engine/rpk/download";
        dataLoader2.fetchAsync(api, params, new DistributionParser(), new DataLoader2.LoadCallback<String>() {
            @Override
            public void onSuccess(LoadResult<String> loadResult) {
                if (loadResult != null) {
                    try {
                        JSONObject resultJson = new JSONObject(loadResult.getData());
                        GameItem gameItem = GameItem.generateGameItem(resultJson);
                        boolean rpkMatch = isRpkMatch(pkg, gameItem);
                        if (rpkMatch) {
                            GameAppManager.getInstance().updateGameItem(gameItem);
                            if (callback != null) {
                                callback.onLoaded(true);
                            }
                        } else {
                            LogUtils.logWtf(TAG, "no rpk data, or pkgName not match, or rpk sold out, or platform not match.");
                        }
                    } catch (JSONException e) {
                        LogUtils.logError(TAG, "loadGameResult is not json!", e);
                    }
                }
            }

            @Override
            public void onFailure(LoadResult<String> loadResult) {
                LogUtils.logWtf(TAG, "load " + pkg + " info failed.");
                // On network failure it falls back once to the hybrid server with the same
                // callback, and that call decides the final result.
                loadRpkInfoFromHybridServer(context, pkg, callback);
            }
        }, 0);
    }

    /**
     * Sends the same request and parses it the same way as the game-server loader, but against
     * ApiUrls.downloadUrl and with no further fallback. A failed request calls back with false. A
     * null, non-JSON or mismatched result calls back nothing.
     */
    private void loadRpkInfoFromHybridServer(final Context context, final String pkg, final RpkLoadCallback callback) {
        LogUtils.logInfo(TAG, "loadHybridRpkInfo hybridServer...");
        DataLoader2<String> dataLoader2 = new NetDataLoader<>(context);
        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", pkg);
        params.put("rpkId", String.valueOf(-1));
        params = NetworkUtils.addRequestId(params, TAG);
        dataLoader2.fetchAsync(ApiUrls.downloadUrl, params, new DistributionParser(), new DataLoader2.LoadCallback<String>() {
            @Override
            public void onSuccess(LoadResult<String> loadResult) {
                if (loadResult != null) {
                    try {
                        JSONObject resultJson = new JSONObject(loadResult.getData());
                        GameItem gameItem = GameItem.generateGameItem(resultJson);
                        boolean rpkMatch = isRpkMatch(pkg, gameItem);
                        if (rpkMatch) {
                            GameAppManager.getInstance().updateGameItem(gameItem);
                            if (callback != null) {
                                callback.onLoaded(true);
                            }
                        } else {
                            LogUtils.logWtf(TAG, "no rpk data, or pkgName not match, or rpk sold out, or platform not match.");
                        }
                    } catch (JSONException e) {
                        LogUtils.logError(TAG, "loadGameResult is not json!", e);
                    }
                }
            }

            @Override
            public void onFailure(LoadResult<String> loadResult) {
                LogUtils.logWtf(TAG, "load " + pkg + " info failed.");
                if (callback != null) {
                    callback.onLoaded(false);
                }
            }
        }, 0);
    }

    /**
     * Accepts an item only if it exists, its package equals the requested one, and its server
     * status is neither -1 nor -2. For example, status -2 rejects the item even when the package
     * matches.
     */
    private boolean isRpkMatch(String pkg, GameItem gameItem) {
        return gameItem != null && pkg.equals(gameItem.getPackageName())
                && gameItem.getServerStatus() != -1
                && gameItem.getServerStatus() != -2;
    }

    /**
     * Checks the push switch for the react package. When it is off, the method reports code 3 and
     * returns false so callers stop.
     */
    private boolean checkNotificationEnabled(Context context, UPSReactNotificationMessage msg) {
        String pkg = msg.getReactPackage();
        final boolean canShowNotification = NotificationUtils.isAllNotificationEnable(context, pkg, "push");
        LogUtils.logWarning(TAG, "can " + pkg + " show notification: " + canShowNotification);
        if (!canShowNotification) {
            LogUtils.logWtf(TAG, "shield by user.");
            reportNoticeResult(context, pkg, msg.getMsgId(), msg.getMessageType() != 6,
                    3, "shield by user.");
            return false;
        }
        return true;
    }

    /**
     * Shows the notice, records msgId-to-package in noticeIdMap and reports code 0; if building
     * throws, it reports code 5 instead. The actual post happens later inside the
     * checkInPushBoxAsync callback. So code 0 is reported before the notice appears, and errors
     * raised while posting are not caught here.
     */
    private void showReactNotice(final Context context, final UPSReactNotificationMessage msg,
                                 final Map<String, String> noticeIdMap) {
        String pkg = msg.getReactPackage();
        try {
            long noticeId = msg.getMsgId();
            String iconUrl = msg.getIconUrl();
            showReactNotification(context, msg, iconUrl);
            // The key is the decimal string of the long msgId; for example, 12345 becomes "12345".
            noticeIdMap.put(String.valueOf(noticeId), pkg);
            reportNoticeResult(context, pkg, noticeId, msg.getMessageType() != 6,
                    0, null);
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "show react notice failed, " + msg.getMsgId() + ", " + e.getMessage());
            reportNoticeResult(context, pkg, msg.getMsgId(), msg.getMessageType() != 6,
                    5, "show notice failed .");
        }
    }


    /**
     * Puts the message id, package and skip path into the click intent as extras. Posting is
     * deferred until checkInPushBoxAsync decides whether the notice goes in the box.
     */
    private void showReactNotification(final Context context, final UPSReactNotificationMessage msg,
                                       final String iconUrl) {
        if (msg == null || TextUtils.isEmpty(msg.getReactPackage())) {
            return;
        }
        LogUtils.logInfo(TAG, "msg.getMsgId() " + msg.getMsgId() + " msg.getReactPackage() " + msg.getReactPackage()
                + " msg.getSkipContent() " + msg.getSkipContent()
                + " msg.getTitle() " + msg.getTitle() + " msg.getContent() " + msg.getContent()
        );

        Intent intent = new Intent("com.vivo.pushclient.react.action.CLICK");
        intent.putExtra("msg_client_id", msg.getMsgId());
        intent.putExtra("msg_client_package_name", msg.getReactPackage());
        intent.putExtra("msg_client_path", msg.getSkipContent());
        PendingIntent pendingIntent;
        // The same intent targets an activity on O and above, and a broadcast receiver below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The long msgId is cast to int for the request code here and for the notice id later;
            // the cast keeps the low 32 bits, so 4294967297 becomes 1.
            pendingIntent = PendingIntent.getActivity(context, (int) msg.getMsgId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, (int) msg.getMsgId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(msg.getTitle()).setContentText(msg.getContent()).setShowWhen(true).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        final Context noticeContext = context;
        // The callback may run on the calling thread or on ExecutorThread, so the builder is used
        // from whichever thread makes the decision.
        checkInPushBoxAsync(context, msg, new InPushBoxCallback() {
            @Override
            public void onChecked(boolean isInPushBox) {
                LogUtils.logWarning(TAG, "push show notification in box = " + isInPushBox);
                NotificationUtils.showNotice(noticeContext, (int) msg.getMsgId(), notificationBuilder, msg.getReactPackage(), iconUrl, isInPushBox, "0");
            }
        });
    }

    public interface InPushBoxCallback {
        void onChecked(boolean inPushBox);
    }

    /**
     * Decides box placement from the message's inner priority. 0 or 2 means not boxed and 4 means
     * boxed. For any other value, the notice is boxed unless the game's launcher process is
     * running. Calls back exactly once: synchronously with false when there is no application
     * context, otherwise from ExecutorThread.
     */
    public static void checkInPushBoxAsync(final Context context, final UPSReactNotificationMessage msg, final InPushBoxCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            callback.onChecked(false);
        } else {
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    String pkg = msg.getReactPackage();
                    if (TextUtils.isEmpty(pkg)) {
                        callback.onChecked(false);
                        LogUtils.logWarning(TAG, "getInPushBoxAsync,pkg = null");
                        return;
                    }
                    int mInnerPriority = msg.getInnerPriority();
                    LogUtils.logWarning(TAG, "getInPushBoxAsync,innerPriority = " + mInnerPriority);
                    if (0 == mInnerPriority || 2 == mInnerPriority) {
                        callback.onChecked(false);
                    }
                    else if (4 == mInnerPriority) {
                        callback.onChecked(true);
                    } else {
                        // in the box unless the game's launcher process is running
                        Launcher.LauncherInfo launcherInfo =
                                Launcher.getLauncherInfo(applicationContext, pkg);
                        if (launcherInfo != null) {
                            Map<String, Integer> processInfos = ProcessUtils.getAppProcesses(applicationContext);
                            // With no process list to check, the game is treated as not running
                            // and the notice is boxed.
                            if (processInfos == null || processInfos.isEmpty()) {
                                callback.onChecked(true);
                            } else {
                                // Maps the launcher slot id to its process name; the notice is
                                // boxed only when no running process has that name.
                                String processName = LauncherManager.getLauncherProcessName(applicationContext, launcherInfo.id);
                                callback.onChecked(!processInfos.containsKey(processName));
                            }
                        } else {
                            LogUtils.logWarning(TAG, "getInPushBoxAsync,getLauncherInfo by pkg return null");
                            callback.onChecked(true);
                        }
                    }
                }
            });
        }
    }


    /**
     * True only when params exist and contain all three keys: userPhone, cpPhone and tmpId. If any
     * one is missing, the result is false.
     */
    public static boolean hasPhoneParams(UPSReactNotificationMessage msg) {
        Map<String, String> params = msg.getParams();
        return params != null && params.containsKey("userPhone") && params.containsKey("cpPhone") && params.containsKey("tmpId");
    }

    /**
     * Turns off push for pkg. With a non-empty cached id and key it calls turnOffPush directly.
     * Otherwise it requests both through GameAppManager and logs and gives up if either comes back
     * empty. The version sent is the item's version, or 0 when there is no item.
     */
    public void unsubscribePush(final GameItem gameItem, final String pkg) {
        if (gameItem == null || TextUtils.isEmpty(gameItem.getVivoId()) || TextUtils.isEmpty(gameItem.getVivoKey())) {
            GameAppManager.getInstance().requestVivoId(pkg, new GameAppManager.VivoIdCallback() {
                @Override
                public void onVivoIdRequested(String vivoId, String vivoKey) {
                    LogUtils.logWarning(TAG, "pushUnSubscribe onVivoIdRequested vivoId = " + vivoId +
                            ", vivoKey empty = " + TextUtils.isEmpty(vivoKey));
                    if (TextUtils.isEmpty(vivoId) || TextUtils.isEmpty(vivoKey)) {
                        LogUtils.logWtf(TAG, "no vivo id or key.");
                        return;
                    }

                    final String version = String.valueOf(gameItem != null ? gameItem.getVersion() : 0);
                    PushReactClient.getInstance(appContext).turnOffPush(pkg, version, vivoId, vivoKey,
                            new IPushActionListener() {
                                @Override
                                public void onStateChanged(int i) {
                                    LogUtils.logWarning(TAG, "registerPush4HybridApp " +
                                            "turnOffPush, pkgName = " + pkg + ", state = " + i);
                                }
                            });
                }
            });
            return;
        }
        PushReactClient.getInstance(appContext).turnOffPush(pkg, String.valueOf(gameItem.getVersion()),
                gameItem.getVivoId(), gameItem.getVivoKey(), new IPushActionListener() {
                    @Override
                    public void onStateChanged(int i) {
                        LogUtils.logWarning(TAG, "registerPush4HybridApp " +
                                "turnOffPush, pkgName = " + pkg + ", state = " + i);
                    }
                });
    }

    /**
     * Returns the cached true without further reads. Otherwise it re-reads AppPrefs only when
     * storage is not locked. While storage is locked, the value stays false and reports to
     * PushReactClient are skipped.
     */
    private boolean isStartedByUser(Context context) {
        if (!startedByUser && !DeviceInfo.isStorageLocked(context)) {
            startedByUser = AppPrefs.isStartedByUser(context);
        }
        LogUtils.logInfo(TAG, "isStartedByUser:" + startedByUser);
        return startedByUser;
    }

    /**
     * The PushReactClient report is sent only after the user has started the app, once the id is
     * resolved through queryVivoId. The analytics event below is sent on every call.
     */
    private void reportNoticeResult(final Context context, final String rpk, final long msgId, final boolean isNorMsg, final int code, final String codeMessage) {
        LogUtils.logWarning(TAG, "reportNoticePresentResult rpk:" + rpk + " msgId:" + msgId + " code:" + code + " message:" + codeMessage);
        if (isStartedByUser(context)) {
            queryVivoId(rpk, new VivoIdResultCallback() {
                @Override
                public void onResult(String vivoId) {
                    PushReactClient.getInstance(context).reportNoticePresentResult(msgId, code, codeMessage, vivoId);
                }
            });
        }
        this.reportNoticeStatus(context, rpk, code, isNorMsg);
    }

    /**
     * a_status is "1" only for code 0, error_code is the raw code, and type is "0" when isNorMsg
     * and "1" otherwise. For example, a blocked type-6 message gives a_status 0, error_code 3,
     * type 1.
     */
    private void reportNoticeStatus(Context context, String pkg, int code, boolean isNorMsg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package", pkg);
        params.put("a_status", code == 0 ? "1" : "0");
        params.put("error_code", String.valueOf(code));
        params.put("type", isNorMsg ? "0" : "1");
        GameReportHelper.reportSingle(context, "00260|068", params, false);
    }

    /**
     * Uses the cached id when it is present and non-empty, and then calls back synchronously.
     * Otherwise it requests an id remotely and substitutes an empty string when none comes back.
     */
    public static void queryVivoId(final String pkg, final VivoIdResultCallback callback) {
        GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
        if (gameItem != null && !TextUtils.isEmpty(gameItem.getVivoId())) {
            LogUtils.logWarning(TAG, "get local vivoId, " + pkg);
            String vivoId = gameItem.getVivoId();
            callback.onResult(vivoId);
        } else {
            GameAppManager.getInstance().requestVivoId(pkg, new GameAppManager.VivoIdCallback() {
                @Override
                public void onVivoIdRequested(String vivoId, String vivoKey) {
                    LogUtils.logWarning(TAG, "get remote vivoId = " + pkg);

                    String finalVivoId = vivoId;
                    if (TextUtils.isEmpty(vivoId)) {
                        LogUtils.logWarning(TAG, "no vivo id.");
                        finalVivoId = "";
                    }
                    callback.onResult(finalVivoId);
                }
            });
        }
    }

    /**
     * Reports an rpk info load. The loaders call it with true after caching a matching item, and
     * with false only when the hybrid server request fails.
     */
    public interface RpkLoadCallback {
        void onLoaded(boolean loadResult);
    }
}
