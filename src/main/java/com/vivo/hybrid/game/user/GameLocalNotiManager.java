/*
 * Watches connectivity, airplane-mode and device-idle changes while the no-network push feature is
 * enabled, and posts local notifications: one for an offline-capable game when the device stays
 * without usable network, and up to two that open the game center. handleLocalPushConfig is the
 * entry point; it starts monitoring, records a first activation time and tries the center pushes.
 * Every network callback and receiver ends in onNetChange, which reports real state changes,
 * schedules localPushNoNetGame after a monitoring window when the network is unusable, and cancels
 * that run when the network returns. tryShowPenetrateMsgNotice is the single gate for all pushes:
 * allowed hours, a 12-hour gap, a weekly limit for no-network pushes, and notification permission
 * for cached games. The singleton shares lastNetworkState, noNetGameList, monitorRunnable and
 * registered across worker-thread and main-thread tasks, and keeps push history in a persistent
 * key-value store.
 */
package com.vivo.hybrid.game.user;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotificationUtils;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.brivirel.tm.CommonAsyncTask;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.user.network.NetworkState;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameLocalNotiManager {
    private static final String TAG = "GameUserLocal-Noti";

    /**
     * Event codes passed to GameReportHelper.reportSingle for a shown push, a local no-network
     * push attempt and a network state change; the registration code is TRANS_ACTION_CODE at the
     * end of the class.
     */
    private static final String PUSH_ACTION_CODE = "00670|068";
    private static final String LOCAL_PUSH_CODE = "00669|068";
    private static final String FLIGHT_MODE_CODE = "00668|068";

    /**
     * Both are compared against System.currentTimeMillis, so they share its millisecond unit: 720
     * minutes is 12 hours and 10080 minutes is 7 days.
     */
    public static final long PUSH_GAP = GameUserSettings.ONE_MINUTE * 720L;
    public static final long ONE_WEEK_INTERVAL = GameUserSettings.ONE_MINUTE * 10080L;

    /**
     * The holder class is loaded only on first access, so the instance is created on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final GameLocalNotiManager INSTANCE = new GameLocalNotiManager();
    }

    public static synchronized GameLocalNotiManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The callback and both receivers are kept so unregisterNetMonitor can pass the same objects
     * that were registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Baseline for onNetChange: set in prepareNetwork before callbacks are registered, replaced
     * after each real change, and also added to push reports.
     */
    private NetworkState lastNetworkState;
    private FlightModeReceiver flightModeReceiver;
    private BroadcastReceiver idleModeReceiver;
    /**
     * Guards against double registration; it is set in the register task and cleared in the
     * unregister task, which run on different threads, hence volatile.
     */
    private volatile boolean registered;
    /**
     * Replaced only when checkNoNetGameCache finds at least one game with notification permission;
     * an empty result leaves the previous list in place.
     */
    private List<String> noNetGameList;
    /**
     * Created once and reused, so WorkerThread.removeCallbacks can cancel the delayed run
     * scheduled by an earlier onNetChange.
     */
    private Runnable monitorRunnable;

    private GameLocalNotiManager() {
    }

    /**
     * All callbacks route into onNetChange, which compares against lastNetworkState. Repeated
     * onAvailable/onLost/onCapabilitiesChanged events for the same state therefore report nothing;
     * a network validated after onAvailable is seen through onCapabilitiesChanged.
     */
    protected ConnectivityManager.NetworkCallback createNetworkCallback(final Context context) {
        return new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                LogUtils.logInfo(TAG, "createNetworkCallback onAvailable...");
                onNetChange(context);
            }

            @Override
            public void onLost(Network network) {
                LogUtils.logInfo(TAG, "createNetworkCallback onLost...");
                onNetChange(context);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                // This callback is not logged, unlike onAvailable and onLost.
                onNetChange(context);
            }
        };
    }

    /**
     * Device idle mode changes go through the same state comparison as the network callbacks.
     */
    protected BroadcastReceiver createIdleBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.logInfo(TAG, "createIdleBroadcastReceiver onReceive...");
                onNetChange(context);
            }
        };
    }

    /**
     * Registration and the center-push check each run on a worker thread after a 3-second delay,
     * so this method returns before either happens.
     */
    public void handleLocalPushConfig(Context context, GameUserLocalBean localBean) {
        GameUserSettings userSettings = GameUserSettings.getInstance();
        //先判断是否开启功能，若未开启不注册监听事件
        if (!userSettings.isNoNetPushEnabled()) {
            LogUtils.logInfo(TAG, "handleLocalPushConfig enableNoNetPush false...");
            unregisterNetMonitor(context);
            return;
        }
        registerNetMonitor(context);
        // A stored value of 0 means no activation time was recorded yet; only the first enabled
        // call writes it, and tryShowCenterPush measures activatePeriod from it.
        long activeTime = MMKVUtils.getUserLocalRequestMMKV().getLong("active_hybrid_push_time", 0L);
        //首次处理时，记录当前时间
        if (activeTime == 0L) {
            MMKVUtils.getUserLocalRequestMMKV().putLong("active_hybrid_push_time", System.currentTimeMillis());
        }
        tryShowCenterPush(context);
    }

    /**
     * Returns true only when the feature is enabled and at least one game from getAllNoNetGames
     * has notifications enabled; as a side effect it stores those games in noNetGameList, keeping
     * their original order. Any exception yields false.
     */
    public boolean checkNoNetGameCache(Context context) {
        try {
            LogUtils.logInfo(TAG, "checkNoNetGameCache...");
            //先判断是否开启功能，若未开启直接返回
            if (!GameUserSettings.getInstance().isNoNetPushEnabled()) {
                LogUtils.logInfo(TAG, "checkNoNetGameCache enableNoNetPush false...");
                return false;
            }

            List<String> noNetGames = GameAppManager.getInstance().getAllNoNetGames();
            if (ListUtils.isEmpty(noNetGames)) {
                LogUtils.logInfo(TAG, "checkNoNetGameCache noNetGames null...");
                return false;//得保证无网游戏列表中有快游戏
            }

            LogUtils.logInfo(TAG, "checkNoNetGameCache noNetGames:" + noNetGames);
            List<String> hasPermissionGames = new ArrayList<>();
            boolean isNotificationEnable;
            for (String gameId : noNetGames) {
                isNotificationEnable = NotificationUtils.isAllNotificationEnable(context, gameId, "notification");
                LogUtils.logInfo(TAG, "checkNoNetGameCache isNotificationEnable:" + isNotificationEnable + " appId:" + gameId);
                if (isNotificationEnable) {
                    hasPermissionGames.add(gameId);//返回有权限的列表
                }
            }

            if (!ListUtils.isEmpty(hasPermissionGames)) {
                noNetGameList = hasPermissionGames;
                LogUtils.logInfo(TAG, "checkNoNetGameCache hasPermissionGames mNoNetGameList:" + String.join(", ", hasPermissionGames));
                return true;//有通知权限的且游戏列表不为空才为真
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "checkNoNetGameCache failed", e);
        }
        return false;
    }


    /**
     * Eligibility and the baseline state are computed in the background step; the post-execute
     * step then registers the callback and receivers once.
     */
    public void registerNetMonitor(final Context context){
        //延迟3秒再执行
        CommonAsyncTask<Boolean> networkMonitorTask = new CommonAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                return prepareNetwork();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onNetworkPrepared(result);
            }

            protected Boolean prepareNetwork() {
                if (!checkNoNetGameCache(context)) {
                    return false;//游戏为空、游戏无通知权限都不注册监听
                }
                // Recorded on every eligible call, even when monitoring is already registered, so
                // each call resets the comparison baseline.
                lastNetworkState = NetworkState.from(context);//记录当前网络状态
                return true;
            }

            protected void onNetworkPrepared(Boolean result) {
                try {
                    if (!result) {
                        LogUtils.logInfo(TAG, "registerNetMonitor not enable...");
                        return;
                    }
                    // Repeated handleLocalPushConfig calls reach this point and stop here, leaving
                    // the existing callback and receivers in place.
                    if (registered) {
                        LogUtils.logInfo(TAG, "registerNetMonitor Has Register...");
                        return;
                    }
                    registered = true;
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    networkCallback = createNetworkCallback(context);//注册网络回调（网络状态改变）
                    //注册飞行模式监听
                    flightModeReceiver = new FlightModeReceiver();
                    IntentFilter intentFilterAir = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                    context.registerReceiver(flightModeReceiver, intentFilterAir);

                    //注册省电空闲模式监听
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        idleModeReceiver = createIdleBroadcastReceiver();
                        IntentFilter intentFilterOther = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
                        context.registerReceiver(idleModeReceiver, intentFilterOther);
                        NetworkRequest request = new NetworkRequest.Builder()
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                                .build();
                        connectivityManager.registerNetworkCallback(request, networkCallback);
                        LogUtils.logInfo(TAG, "registerNetMonitor start...");
                    } else {
                        NetworkRequest request = new NetworkRequest.Builder().build();
                        connectivityManager.registerNetworkCallback(request, networkCallback);
                        LogUtils.logInfo(TAG, "registerNetMonitor start...");
                    }
                    // Reported only after a fresh registration, not when one was already active or
                    // the game list was not eligible.
                    GameReportHelper.reportSingle(context, TRANS_ACTION_CODE, null, false);//注册监听时上报埋点
                }catch (Exception e){
                    LogUtils.logError(TAG, "registerNetMonitor failed", e);
                }
            }
        };
        WorkerThread.runDelay(networkMonitorTask, 3000);
    }

    /**
     * Posted to the main thread and a no-op when nothing is registered. The API-level check
     * mirrors the one used at registration, so idleModeReceiver is only unregistered where it was
     * registered.
     */
    public void unregisterNetMonitor(final Context context){
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!registered) {
                        return;
                    }
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    manager.unregisterNetworkCallback(networkCallback);
                    context.unregisterReceiver(flightModeReceiver);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        context.unregisterReceiver(idleModeReceiver);
                    }
                    registered = false;
                }catch (Exception e){
                    LogUtils.logError(TAG, "unregisterNetMonitor failed", e);
                }
            }
        });
    }

    /**
     * Runs on a worker thread. After a real state change it reports the new state, then cancels
     * the pending push if the network is usable, or stops monitoring if the feature was turned
     * off, or otherwise schedules localPushNoNetGame.
     */
    private void onNetChange(final Context context) {
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo(TAG, "onNetChange lastConnectivity:" + lastNetworkState);
                NetworkState currentNetworkState = NetworkState.from(context);
                // Equality is decided by NetworkState.equals, so repeated or unrelated callbacks
                // with an unchanged state produce no report and no scheduling.
                if (lastNetworkState.equals(currentNetworkState)) {
                    return;
                }

                Map<String, String> params = new HashMap<>();
                // Flags are sent as "1" or "0"; network_detail carries the full state text.
                params.put("is_wuwang", currentNetworkState.isNetUsable() ? "1" : "0");
                params.put("is_fly", currentNetworkState.isAirplaneMode() ? "1" : "0");
                params.put("is_light", currentNetworkState.isLight() ? "1" : "0");
                params.put("network_detail", currentNetworkState.toString());
                GameReportHelper.reportSingle(context, FLIGHT_MODE_CODE, params, true);//网络状态变化上报埋点

                // Updated only after a change is detected, so the next callback compares against
                // the state just reported.
                lastNetworkState = currentNetworkState;//记录最新网络状态
                LogUtils.logInfo(TAG, "onNetChange hasChange! " + currentNetworkState);
                if (currentNetworkState.isNetUsable()) {
                    //恢复网络后取消本地推送异步任务
                    LogUtils.logInfo(TAG, "onNetChange isNetUsable true.");
                    // Cancels a localPushNoNetGame run still waiting out the monitoring window, so
                    // a short outage shows no push.
                    if (monitorRunnable != null) {
                        WorkerThread.removeCallbacks(monitorRunnable);
                    }
                    return;
                }

                if (!GameUserSettings.getInstance().isNoNetPushEnabled()) {
                    LogUtils.logInfo(TAG, "onNetChange enableNoNetPush false...");
                    unregisterNetMonitor(context);
                    if (monitorRunnable != null) {
                        WorkerThread.removeCallbacks(monitorRunnable);
                    }
                    return;
                }

                // The runnable captures the context from the first unusable-network change and is
                // reused afterwards.
                if (monitorRunnable == null) {
                    monitorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            localPushNoNetGame(context);
                        }
                    };
                }
                //没网后开始监听在线配置的网络监听时间，默认3分钟
                GameUserLocalBean.NetlessConfig config = GameUserSettings.getInstance().getNetlessConfig();
                // Without a netless config nothing is scheduled. monitorPeriod is in minutes, and
                // 0 means the default: 5 gives 5 × ONE_MINUTE, 0 gives 3 × ONE_MINUTE. The delay
                // is never below 10 seconds.
                if (config != null) {
                    long monitorTime;
                    if (config.monitorPeriod != 0) {
                        monitorTime = config.monitorPeriod * GameUserSettings.ONE_MINUTE;
                    }else {
                        monitorTime = 3 * GameUserSettings.ONE_MINUTE;
                    }
                    LogUtils.logWarning(TAG, "start monitor netless push, monitorTime: " + monitorTime);
                    WorkerThread.runDelay(monitorRunnable, Math.max(monitorTime, 10 * 1000L));
                }
            }
        });
    }

    /**
     * Declared as an inner class so it can call onNetChange on the enclosing singleton.
     */
    public class FlightModeReceiver extends BroadcastReceiver {
        public FlightModeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra is only logged; the actual state is read by NetworkState.from
            // inside onNetChange.
            if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                LogUtils.logInfo(TAG, "FlightModeReceiver onReceive isAirplaneModeOn :" + intent.getBooleanExtra("state", false));
                onNetChange(context);
            }
        }
    }

    /**
     * Called when the monitoring window ends without network. It re-checks eligibility, which
     * refreshes noNetGameList, picks the game after the one pushed last, tries the push and
     * reports the result whether or not a notification was shown.
     */
    public void localPushNoNetGame(Context context){
        try {
            if (!checkNoNetGameCache(context)) {
                LogUtils.logInfo(TAG, "onNetChange checkNoNetGameCache false.");
                return;
            }

            if (ListUtils.isEmpty(noNetGameList)) {
                LogUtils.logInfo(TAG,"onNetChange mNoNetGameList null.");
                return;
            }
            //不重复推送无网游戏
            String lastPushTime = MMKVUtils.getUserLocalRequestMMKV().getString("has_push_last_pkg", "");
            int size = noNetGameList.size();
            String noNetGamePkg = noNetGameList.get(0);
            // Rotation example with [A, B, C]: last B gives C; last C, the final entry, finds no
            // successor, so the choice stays A; a last id not in the list also gives A. With a
            // single game it is always chosen.
            if (!TextUtils.isEmpty(lastPushTime) && size > 1) {
                for (int i = 0; i < size; i++) {
                    if (TextUtils.equals(lastPushTime, noNetGameList.get(i))) {
                        if (i != size - 1) {
                            noNetGamePkg = noNetGameList.get(i + 1);
                            break;
                        }
                    }
                }
            }
            LogUtils.logWarning(TAG, "localPushNoNetGame appId:" + noNetGamePkg);
            // pushRet is false when any gate in tryShowPenetrateMsgNotice refuses; the report
            // still lists the candidates and the chosen game.
            boolean pushRet = tryShowPenetrateMsgNotice(context, noNetGamePkg, "localNoNetPush");//执行本地推送，需要判断是否真正执行了本地推送
            HashMap<String, String> params = new HashMap<>();
            params.put("is_local_push", pushRet ? "1" : "0");
            params.put("wuwang_gamelist", noNetGameList.toString());
            params.put("local_push_game", noNetGamePkg);
            GameReportHelper.reportSingle(context, LOCAL_PUSH_CODE, params, true);//上报本地推送埋点
        }catch (Exception e){
            LogUtils.logError(TAG, "localPushNoNetGame failed", e);
        }
    }

    /**
     * A tapped no-network push (nonet_game_push_click is set by then) may open the way for the
     * second ("once") center push.
     */
    public void onNoNetPushClicked(Context context) {
        // The click flag itself is read from the store inside tryShowCenterPush.
        tryShowCenterPush(context);
    }

    /**
     * Runs after 3 seconds on a worker thread. The first center push needs activatePeriod to have
     * passed since activation. The second ("once") push needs the no-network push click flag. Each
     * stops being tried once its flag has been stored.
     */
    public void tryShowCenterPush(final Context context){
        Runnable task = new Runnable() {

            @Override
            public void run() {
                try {
                    LogUtils.logInfo(TAG, "tryShowCenterPush...");
                    //先判断是否开启功能，若未开启直接退出
                    if (!GameUserSettings.getInstance().isNoNetPushEnabled()) {
                        LogUtils.logInfo(TAG, "tryShowCenterPush enableNoNetPush false...");
                        return;
                    }
                    //先判断游戏中心是否升级，没有升级直接退出
                    if (!GameStartHelper.shouldGotoMiniGameApk(context, 1020)) {
                        LogUtils.logInfo(TAG, "tryShowCenterPush local apk is not installed.");
                        return;
                    }

                    GameUserLocalBean.NetlessConfig mConfig = GameUserSettings.getInstance().getNetlessConfig();
                    if (mConfig == null) {
                        LogUtils.logInfo(TAG, "tryShowCenterPush netlessConfig is null");
                        return;
                    }
                    // These flags are written inside tryShowPenetrateMsgNotice only after its
                    // gates pass, so a refused attempt leaves them false and a later call tries
                    // again.
                    boolean hasCenterPush = MMKVUtils.getUserLocalRequestMMKV().getBoolean("has_center_push", false);
                    boolean hasCenterOncePush = MMKVUtils.getUserLocalRequestMMKV().getBoolean("has_center_once_push", false);
                    LogUtils.logInfo(TAG, "tryShowCenterPush hasCenterPush:" + hasCenterPush + " hasCenterOncePush:" + hasCenterOncePush);
                    if (hasCenterPush && hasCenterOncePush) {
                        return;
                    }

                    if (!hasCenterPush) {
                        long activeTime = MMKVUtils.getUserLocalRequestMMKV().getLong("active_hybrid_push_time", 0L);
                        long now = System.currentTimeMillis();
                        long activePeriod = mConfig.activatePeriod;
                        long time = GameUserSettings.ACTIVATE_PERIOD_UNIT;
                        // Due when now > activeTime + activatePeriod × ACTIVATE_PERIOD_UNIT. An
                        // activatePeriod of 0, or an activation time still 0, makes the push due
                        // at once.
                        boolean hasReachActiveTime = now > activeTime + activePeriod * time;
                        if (isWithinPushHours() && hasReachActiveTime) {
                            LogUtils.logInfo(TAG, "tryShowCenterPush center push hasReachActiveTime:" + hasReachActiveTime);
                            // The return value is not checked; a refusal by the shared gates is
                            // retried only on a later call or through the job scheduled in the
                            // else branch.
                            tryShowPenetrateMsgNotice(context, "com.vivo.quickgamecenter", "localCenterPush");
                        } else {
                            LogUtils.logInfo(TAG, "tryShowCenterPush scheduleCenterPushJob...");
                            GameUserLocalJobService.scheduleNoonJob(context);
                        }
                    }

                    boolean isEnter = MMKVUtils.getUserLocalRequestMMKV().getBoolean("nonet_game_push_click", false);
                    // Both branches can run in one call, but a first push shown just before writes
                    // has_push_last_time, so the 12-hour gap refuses this one.
                    if (!hasCenterOncePush && isEnter) {
                        if (isWithinPushHours()) {
                            LogUtils.logInfo(TAG, "tryShowCenterPush center once push...");
                            tryShowPenetrateMsgNotice(context, "com.vivo.quickgamecenter", "localCenterOncePush");
                        } else {
                            LogUtils.logInfo(TAG, "tryShowCenterPush once scheduleCenterPushJob...");
                            GameUserLocalJobService.scheduleNoonJob(context);
                        }
                    }
                }catch (Exception e){
                    LogUtils.logError(TAG, "tryShowCenterPush failed", e);
                }
            }
        };
        WorkerThread.runDelay(task, 3000);
    }

    /**
     * Returns true only after the notification was handed to NotificationUtils.showNotice. Gates
     * apply in order: non-empty arguments, feature switch, allowed hours, 12-hour gap, weekly
     * no-network limit, and permission for cached games. A type other than the three handled cases
     * leaves title and link empty and returns false.
     */
    public boolean tryShowPenetrateMsgNotice(Context context, String appId, String type) {
        try {
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(appId)) {
                return false;
            }
            //先判断是否开启功能，若未开启直接返回
            if (!GameUserSettings.getInstance().isNoNetPushEnabled()) {
                LogUtils.logInfo(TAG, "tryShowPenetrateMsgNotice enableNoNetPush false...");
                return false;
            }

            //非7-23时段不推送
            if (!isWithinPushHours()) {
                LogUtils.logInfo(TAG, "tryShowPenetrateMsgNotice time not in 7 and 23...");
                return false;
            }

            //限制12小时内不重复执行推送
            long lastPushTime = MMKVUtils.getUserLocalRequestMMKV().getLong("has_push_last_time", 0L);
            // Example: after a push at 08:00, every type is refused until 20:00.
            if (lastPushTime != 0L && System.currentTimeMillis() < PUSH_GAP + lastPushTime) {
                LogUtils.logInfo(TAG, "tryShowPenetrateMsgNotice lastTime so close...");
                return false;
            }

            //无网游戏一周内不重复推送
            if (lastPushTime != 0L && TextUtils.equals(type, "localNoNetPush") && System.currentTimeMillis() < lastPushTime + ONE_WEEK_INTERVAL) {
                LogUtils.logInfo(TAG, "tryShowPenetrateMsgNotice localNoNetPush lastPushTime is not reach 7days...");
                return false;
            }

            //有缓存的游戏必须打开通知栏才能执行本地推送
            boolean isNotificationEnable = NotificationUtils.isAllNotificationEnable(context,appId,"notification");
            boolean isGameCache = CacheStorage.getInstance(context).hasCache(appId);//判断是否有游戏缓存
            // Only cached games need notification permission; an appId without a cache, such as
            // the game-center package, passes this check.
            if (isGameCache && !isNotificationEnable) {
                LogUtils.logInfo(TAG, "isNotificationEnable has close! rpkPkg:" + appId + " isGameCache:" + isGameCache);
                return false;
            }

            boolean pushRet = false;
            String title = "";
            String subTitle = "";
            String content = "";
            String dplink = "";
            GameUserLocalBean.NetlessConfig config = GameUserSettings.getInstance().getNetlessConfig();
            // Each case writes its history key before the parameter check below, and non-empty
            // config titles override the string resources.
            switch (type) {
                case "localCenterPush":
                    subTitle = context.getString(R.string.open_game_center_subtitle);
                    // The path segment is "cacheGame", or "main" when shouldGotoMiniGameApk
                    // accepts 2230. The remaining arguments fill packageName, type, to_app_store,
                    // selectTab and selectSubTabName in that order.
                    String newDplink = String.format(DP_LINK_MERCHANT,"cacheGame","com.vivo.hybrid",type,"true","top","cacheGame");
                    if (GameStartHelper.shouldGotoMiniGameApk(context, 2230)) {
                        newDplink = String.format(DP_LINK_MERCHANT,"main","com.vivo.hybrid",type,"true","top","cacheGame");
                    }
                    dplink = newDplink + "&localPush=true";
                    title = (config == null || TextUtils.isEmpty(config.netlessNoticeMainTitle) ? context.getString(R.string.local_center_push_title) : config.netlessNoticeMainTitle);
                    content = (config == null || TextUtils.isEmpty(config.netlessNoticeSubTitle) ? context.getString(R.string.local_center_push_content) : config.netlessNoticeSubTitle);
                    MMKVUtils.getUserLocalRequestMMKV().putBoolean("has_center_push", true);
                    break;
                case "localNoNetPush":
                    GameItem gameItem = GameAppManager.getInstance().getGameItem(appId);
                    dplink = String.format(DP_LINK_ROUTER,appId,type) + "&localPush=true";
                    title = (config == null || TextUtils.isEmpty(config.netlessTriggerMainTitle) ? String.format(context.getString(R.string.local_nonet_push_title),gameItem.getAppName()) : config.netlessTriggerMainTitle);
                    content = (config == null || TextUtils.isEmpty(config.netlessTriggerSubTitle) ? String.format(context.getString(R.string.local_nonet_push_content),gameItem.getEditorRecommend(),gameItem.getPlayCountDesc()) : config.netlessTriggerSubTitle);
                    // Read back by localPushNoNetGame to rotate to the next game on the following
                    // push.
                    MMKVUtils.getUserLocalRequestMMKV().putString("has_push_last_pkg", appId);
                    break;
                case "localCenterOncePush":
                    subTitle = context.getString(R.string.open_game_center_subtitle);
                    String onceDplink = String.format(DP_LINK_MERCHANT,"cacheGame","com.vivo.hybrid",type,"true","top","cacheGame");
                    if (GameStartHelper.shouldGotoMiniGameApk(context, 2230)) {
                        onceDplink = String.format(DP_LINK_MERCHANT,"main","com.vivo.hybrid",type,"true","top","cacheGame");
                    }
                    dplink = onceDplink + "&localPush=true";
                    title = (config == null || TextUtils.isEmpty(config.netlessSecondNoticeMainTitle) ? context.getString(R.string.local_center_once_push_title) : config.netlessSecondNoticeMainTitle);
                    content = (config == null || TextUtils.isEmpty(config.netlessSecondNoticeSubTitle) ? context.getString(R.string.local_center_once_push_content) : config.netlessSecondNoticeSubTitle);
                    MMKVUtils.getUserLocalRequestMMKV().putBoolean("has_center_once_push", true);
                    break;
            }
            LogUtils.logWarning(TAG, "tryShowPenetrateMsgNotice appId:" + appId + " title:" + title + " content:" + content + " type:" + type);
            // Title, link and content must all be non-empty, while the subtitle may be empty. The
            // time is stored before the notification is built, so a later exception still counts
            // for the 12-hour and weekly gaps.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(dplink) && !TextUtils.isEmpty(content)) {
                pushRet = true;//100%执行推送逻辑，不执行的只有异常的时候和参数不全
                //执行推送时刷新本次推送时间，为后续做判断条件使用
                MMKVUtils.getUserLocalRequestMMKV().putLong("has_push_last_time", System.currentTimeMillis());
                Uri uriData = Uri.parse(dplink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uriData);
                // Opening from a notification has no calling activity, so a new task is needed;
                // CLEAR_TASK also clears any existing task of the target.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // With request code 0, FLAG_UPDATE_CURRENT reuses a matching PendingIntent;
                    // intents with different link data do not match, so each link gets its own.
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setShowWhen(true)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                //根据游戏包名显示通知栏推送
                NotificationUtils.showNotice(context, 0, builder,appId, subTitle, "", false, "2",true);
                // cur_network_detail is empty when monitoring never recorded a baseline state.
                Map<String, String> params = new HashMap<>();
                params.put("package", appId);
                params.put("source_pkg", "com.vivo.hybrid");
                params.put("source_type", type);
                params.put("title", title);//推送内容一并上报
                params.put("content", content);
                params.put("dplink", dplink);
                params.put("cur_network_detail", lastNetworkState != null ? lastNetworkState.toString() : "");
                //上报推送埋点
                GameReportHelper.reportSingle(context, PUSH_ACTION_CODE, params, false);
                return pushRet;
            }
            LogUtils.logWarning(TAG, "penetrateMsg param error.");
        } catch (Exception e) {
            LogUtils.logError(TAG, "tryShowPenetrateMsgNotice failed", e);
        }
        return false;
    }


    //7-23时段可以推送
    private boolean isWithinPushHours() {
        // Uses the device's default time zone: hours 7 through 22 pass, so 22:59 is allowed while
        // 23:00 and 06:59 are refused.
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        LogUtils.logInfo(TAG, "currentTimeIn7And23 currentHour:" + currentHour);
        return (currentHour >= 7 && currentHour < 23);
    }

    /**
     * DP_LINK_ROUTER takes appId and type; DP_LINK_MERCHANT takes six values: path, packageName,
     * type, to_app_store, selectTab and selectSubTabName.
     */
    private static final String DP_LINK_ROUTER = "hap://app/%s/?__SRC__={type:%s}";
    private static final String DP_LINK_MERCHANT = "hap://app/com.vivo.minigamecenter/%s?__SRC__={packageName:%s,type:%s}&to_app_store=%s&selectTab=%s&selectSubTabName=%s";

    private static final String TRANS_ACTION_CODE = "00667|068";
}
