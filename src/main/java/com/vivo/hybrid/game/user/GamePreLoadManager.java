/*
 * Preloads games through Hybrid "gamePreLoad" requests and removes earlier preloaded games that
 * were never launched through "removeAppItem" requests. preLoadWhiteList and preLoadNoNetGame do
 * their work on WorkerThread and stop early unless GameUserSettings reports a suitable device
 * status. They then call preLoadGame for each chosen id and pass the same ids to
 * clearRedundantPreCache as a filter, so those ids are kept while other not-launched games from
 * the same source type are removed. isGameRunning guards every removal, and successful preloads
 * and removals are reported through GameReportHelper.
 */
package com.vivo.hybrid.game.user;

import android.app.ActivityManager;
import android.content.Context;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.utils.GameAliveManager;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GamePreLoadManager {

    private static final String TAG = "GameUserLocal-PreLoad";
    private static final String VIVOHAP_PKG = "com.vivo.hybrid";
    /**
     * Source tag sent with white-list preloads; clearRedundantPreCache later matches it against a
     * game's install source to decide what may be removed.
     */
    public static final String SOURCE_WHITE_LIST = "preload_game_white_list";
    /**
     * Source tag for the no-network game; a successful preload with this tag also registers a
     * network monitor.
     */
    public static final String SOURCE_NO_NET = "preload_nonet_game";

    private GamePreLoadManager() {
    }

    /**
     * Holder idiom: the JVM builds INSTANCE when getInstance first touches this class.
     */
    private static class InstanceHolder {
        static final GamePreLoadManager INSTANCE = new GamePreLoadManager();
    }

    public static synchronized GamePreLoadManager getInstance() {
        return GamePreLoadManager.InstanceHolder.INSTANCE;
    }

    /**
     * A null or empty list returns at once without queuing any work.
     */
    public void preLoadWhiteList(final Context context, final List<String> gameList) {
        if (ListUtils.isEmpty(gameList)) {
            return;
        }

        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!GameUserSettings.getInstance().checkDeviceStatus()) {
                        LogUtils.logInfo(TAG, "preLoadGameWhiteList checkDeviceStatus not reach...");
                        return;
                    }
                    List<String> preLoadGameList = gameList;
                    LogUtils.logInfo(TAG, "start preLoadGameWhiteList gamelist:" + gameList);
                    // Only the first five ids are preloaded. For example, with 8 ids, ids 6 to 8
                    // are not in the filter passed to clearing, so they can be removed like any
                    // other matching not-launched game.
                    if (gameList.size() > 5) {
                        preLoadGameList = gameList.subList(0, 5);
                    }
                    for (String appId : preLoadGameList) {
                        preLoadGame(context, appId, SOURCE_WHITE_LIST, false);
                    }
                    // clearCount 0 and remainCount 0 switch off both limits, so every other
                    // not-launched, non-running game with the white-list source is removed.
                    clearRedundantPreCache(context, SOURCE_WHITE_LIST, preLoadGameList, 0, 0);
                    Map<String, String> reportArgs = new HashMap<>();
                    reportArgs.put("white_list", preLoadGameList.toString());
                    GameReportHelper.reportSingle(context, "00664|068", reportArgs, false);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "preLoadGameWhiteList failed", e);
                }
            }
        });
    }

    /**
     * Unlike preLoadWhiteList, the empty-list check runs inside the worker task.
     */
    public void preLoadNoNetGame(final Context context, final List<String> gameList) {
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ListUtils.isEmpty(gameList)) {
                        return;
                    }
                    if (!GameUserSettings.getInstance().checkDeviceStatus()) {
                        LogUtils.logInfo(TAG, "preLoadGameWhiteList checkDeviceStatus not reach...");
                        return;
                    }
                    // Only the first id is used; later entries are ignored.
                    final String appId = gameList.get(0);
                    LogUtils.logInfo(TAG, "preLoadGameWhiteList noNetGame:" + appId);
                    preLoadGame(context, appId, SOURCE_NO_NET, true);
                    // The flag is written unconditionally once preLoadGame returns, without regard
                    // to the response code its callback later receives.
                    GameMMKVStore.getPlatformMMKVByContext(context, appId).putBoolean("is_no_net_game", true);
                    // Keeps this one id and removes every other not-launched no-network-source
                    // game that is not running.
                    clearPreCacheForSource(context, SOURCE_NO_NET, appId, 0, 0);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "preLoadNoNetGame failed", e);
                }
            }
        });
    }

    /**
     * needSubPkg is true only on the no-network path, and needCondition is always sent as true.
     */
    public void preLoadGame(final Context context, final String appId, final String sourceType, final boolean needSubPkg) {
        LogUtils.logInfo(TAG, "preLoadGame appId:" + appId + " sourceType:" + sourceType);
        Request request = new Request("gamePreLoad");
        request.addParam("appId", appId);
        request.addParam("sourcePkg", VIVOHAP_PKG);
        request.addParam("sourceType", sourceType);
        request.addParam("needSubPkg", needSubPkg);
        request.addParam("needCondition", true);
        Hybrid.execute(context, request, new Hybrid.Callback() {
            @Override
            public void callback(int responseCode, String responseJson) {
                LogUtils.logInfo(TAG, "responseCode = " + responseCode + ", responseJson = " + responseJson);
                // Counts as success only when the body's result is 0 and its appId equals the
                // requested one, ignoring case; any other body is only logged.
                if (responseCode == 0) {
                    try {
                        JSONObject responseObj = new JSONObject(responseJson);
                        int result = responseObj.optInt("result");
                        String respAppId = responseObj.optString("appId");
                        if (result == 0 && appId.equalsIgnoreCase(respAppId)) {
                            LogUtils.logWarning(TAG, "preLoadGame success appId:" + respAppId + " sourceType:" + sourceType);
                            if (sourceType.equals(GamePreLoadManager.SOURCE_NO_NET)) {
                                GameLocalNotiManager.getInstance().registerNetMonitor(context);
                            }
                            Map<String, String> reportArgs = new HashMap<>();
                            reportArgs.put("package", respAppId);
                            reportArgs.put("source_pkg", VIVOHAP_PKG);
                            reportArgs.put("source_type", sourceType);
                            GameReportHelper.reportSingle(context, "00665|068", reportArgs, false);
                        }
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "callback exception", e);
                    }
                } else if (responseCode == -600) {
                    if (responseJson == null) {
                        return;
                    }
                    JSONObject responseObj;
                    try {
                        responseObj = new JSONObject(responseJson);
                        int progress = responseObj.getInt("progress");
                        LogUtils.logInfo(TAG, " progress  = " + progress);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "callback exception", e);
                    }
                }
            }
        });
    }

    /**
     * Wraps the single id in a list so it acts as the only protected game.
     */
    public void clearPreCacheForSource(final Context context, final String sourceType, final String appId, final int clearCount, final int remainCount) {
        List<String> fieldList = new ArrayList<>();
        fieldList.add(appId);
        clearRedundantPreCache(context, sourceType, fieldList, clearCount, remainCount);
    }

    /**
     * clearCount greater than 0 caps the number of removals, and remainCount greater than 0 stops
     * removal once that many counted games would remain. Both stops use return, which ends the
     * whole scan. For example, with 6 matching games and remainCount 3, execRemainCount goes
     * 6→5→4→3 over three removals, and the fourth game hits 3 >= 3 and returns. With clearCount 2,
     * the third matching game returns instead.
     */
    public void clearRedundantPreCache(final Context context, final String sourceType, final List<String> filterGameList, final int clearCount, final int remainCount) {
        if (z.a(sourceType)) {
            return;
        }
        LogUtils.logInfo(TAG, "clearRedundantPreCache sourceType:" + sourceType + " clearCount:" + clearCount + " remainCount:" + remainCount);
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!ListUtils.isEmpty(filterGameList)) {
                        LogUtils.logInfo(TAG, "clearRedundantPreCache filterGameList:"
                                + String.join(", ", filterGameList));
                    }
                    // These are the candidates for removal; an empty result means there is nothing
                    // to clear.
                    List<String> allNotLaunchGames = GameAppManager.getInstance().getAllNotLaunchGames();
                    if (ListUtils.isEmpty(allNotLaunchGames)) {
                        return;
                    }
                    LogUtils.logInfo(TAG, "clearRedundantPreCache allNotLaunchGames:"
                            + String.join(", ", allNotLaunchGames));
                    int execClearCount = 0;
                    int execRemainCount = allNotLaunchGames.size();
                    for (final String appId : allNotLaunchGames) {
                        // Filtered ids are treated as kept, so they reduce the count still
                        // eligible for removal.
                        if (!ListUtils.isEmpty(filterGameList) && filterGameList.contains(appId)) {
                            LogUtils.logInfo(TAG, "clearRedundantPreCache continue, filterGameList contains appId:" + appId);
                            execRemainCount--;
                            continue;
                        }
                        final Source installSource = GameDistributionManager.getInstance().getInstallSource(appId);
                        // Games without a recorded install source are skipped but stay in
                        // execRemainCount.
                        if (installSource == null) {
                            continue;
                        }
                        LogUtils.logInfo(TAG, "clearRedundantPreCache  appId:" + appId
                                + " sourceType:" + installSource.getType() + " sourceRealType:" + installSource.getRealType()
                                + " sourcePkg:" + installSource.getPackageName());
                        // A game matches when either its type or its real type equals the
                        // requested source type.
                        if (sourceType.equals(installSource.getType()) || sourceType.equals(installSource.getRealType())) {
                            // A running game is never removed, and it counts as already kept.
                            if (isGameRunning(context, appId)) {
                                LogUtils.logInfo(TAG, "clearRedundantPreCache continue isGameRunning, appId:" + appId);
                                execRemainCount--;
                                continue;
                            }
                            if (clearCount > 0 && execClearCount >= clearCount) {
                                LogUtils.logInfo(TAG, "clearRedundantPreCache return clearCount, appId:" + appId);
                                return;
                            }
                            if (remainCount > 0 && remainCount >= execRemainCount) {
                                return;
                            }
                            // Counters change when the removal is requested, not when it is
                            // confirmed, so a removal that later fails still counts toward both
                            // limits.
                            execClearCount++;
                            execRemainCount--;
                            Request request = new Request("removeAppItem");
                            request.addParam("packageName", appId);
                            Hybrid.execute(context, request, new Hybrid.Callback() {
                                @Override
                                public void callback(int responseCode, String responseJson) {
                                    // Only a response code of 0 is logged as success and reported;
                                    // any other code is ignored.
                                    if (responseCode == 0) {
                                        LogUtils.logWarning(TAG, "clearRedundantPreCache success, appId:" + appId
                                                + " sourceType:" + installSource.getType()
                                                + " sourceRealType:" + installSource.getRealType());
                                        Map<String, String> reportArgs = new HashMap<>();
                                        reportArgs.put("package", appId);
                                        reportArgs.put("source_pkg", installSource.getPackageName());
                                        reportArgs.put("source_type", installSource.getType());
                                        GameReportHelper.reportSingle(context, "00666|068", reportArgs, false);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "clearRedundantPreCache failed", e);
                }
            }
        });
    }

    /**
     * Builds the process name from the host package name plus ":Game" plus the launcher slot id
     * and looks for it among running processes. If there is no launcher info or no matching
     * process, it asks GameAliveManager whether the game has an entry. Any exception yields false.
     */
    public boolean isGameRunning(Context context, String appId) {
        try {
            Launcher.LauncherInfo launcherInfo = Launcher.getLauncherInfo(context, appId);
            if (launcherInfo != null) {
                String processName = context.getPackageName() + ":Game" + launcherInfo.id;
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                for (int i = 0; i < processes.size(); i++) {
                    if (processName.equals(processes.get(i).processName)) {
                        return true;
                    }
                }
            }
            return GameAliveManager.getInstance().hasGameEntry(appId);
        } catch (Exception e) {
            LogUtils.logError(TAG, "isGameRunning failed", e);
        }
        return false;
    }

}
