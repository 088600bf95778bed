/*
 * Preloads one pending package per run and then posts a fresh task for the rest, so a batch is a
 * chain of tasks sharing one mutable list and one generation number on the manager's work thread.
 * Each run stops if the manager's generation has changed or the stored open flag is off. It skips
 * installed or running games and ends the chain when the network, battery or storage check fails.
 * The preload request goes out on the main thread, and its callback races a one-minute timer
 * through the finished flag; whichever wins records the state and continues the chain.
 */
package com.vivo.hybrid.game.utils.batchcache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.GameAliveManager;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class BatchCacheTask implements Runnable {
    /**
     * Shared by every task of the same chain and shrunk by remove(0) on each run; all tasks that
     * touch it run on the work thread.
     */
    private List<String> pendingPackages;
    /**
     * Per-run flag that lets only one of the timeout and the preload callback proceed.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    private int expectedGeneration;

    BatchCacheTask(int expectedGeneration, List<String> pendingPackages) {
        this.expectedGeneration = expectedGeneration;
        this.pendingPackages = pendingPackages;
    }

    @Override
    public void run() {
        final Context context;

        // A newer scheduleCache batch has bumped the generation, so this chain stops without
        // touching any state.
        if (BatchCacheManager.getInstance().taskGeneration.intValue() != expectedGeneration) {
            return;
        }

        // Open flag turned off mid-chain: stop and recount what is still pending.
        if (!BatchCacheManager.getInstance().cache.decodeBool("KEY_BATCH_CACHE_OPEN", false)) {
            BatchCacheManager.getInstance().updateRemainNum();
            return;
        }

        // List exhausted: the chain ends and the recount may unregister the receiver.
        if (pendingPackages.size() == 0) {
            BatchCacheManager.getInstance().updateRemainNum();
            return;
        }

        context = BatchCacheManager.getInstance().context;
        // Removing the head first means each task handles one package. The branch that stops on
        // the network or battery check leaves this package in its stored pending state, so a later
        // batch picks it up.
        final String pkg = pendingPackages.remove(0);
        final GameItem investigationItem = GameAppManager.getInstance().getGameItem(pkg);
        // Installed games are marked 10 without sending a request.
        if (investigationItem != null && investigationItem.isInstalled()) {
            LogUtils.logInfo("BatchCache_Runnable", "game isInstalled pkg:" + pkg);
            BatchCacheManager.getInstance().setGameCacheState(pkg, 10);
            enqueueTask(expectedGeneration, pendingPackages);
            return;
        }

        // A running game is marked 2, which stays pending for a later batch.
        if (isGameRunning(context, pkg)) {
            LogUtils.logInfo("BatchCache_Runnable", "game isRunning pkg:" + pkg);
            BatchCacheManager.getInstance().setGameCacheState(pkg, 2);
            enqueueTask(expectedGeneration, pendingPackages);
            return;
        }

        if (isWifiConnected(context) && isBatteryOk(context)) {
            // Below 1 GiB (1,073,741,824 bytes) free on the data partition, every package still in
            // the list is marked 11 and the chain ends; the package just removed is not among
            // them.
            if (!hasEnoughStorage()) {
                for (String pendingPkg : pendingPackages) {
                    BatchCacheManager.getInstance().setGameCacheState(pendingPkg, 11);
                }
                LogUtils.logInfo("BatchCache_Runnable", "System Storage over limit and finish task");
                BatchCacheManager.getInstance().updateRemainNum();
                return;
            }

            // This run executes on the work thread, so the timer fires there too, alongside the
            // rest of the chain.
            final Handler timeoutHandler = new Handler(Looper.myLooper());
            //Timer set to 1min, a request taking longer is treated as timed out
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the callback already won, the timer does nothing; otherwise the package
                    // is left at 2, the chain moves on, and a late callback is ignored.
                    if (finished.getAndSet(true)) {
                        return;
                    }

                    LogUtils.logInfo("BatchCache_Runnable", "task exec over single time limit pkg:" + pkg);
                    BatchCacheManager.getInstance().setGameCacheState(pkg, 2);
                    enqueueTask(expectedGeneration, pendingPackages);
                }
            }, 60 * 1000);

            //Fire request from main thread
            BatchCacheManager.getInstance().setGameCacheState(pkg, 1);
            // With state 1 already stored, the package drops out of the pending set while the
            // request is in flight.
            BatchCacheManager.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logInfo("BatchCache_Runnable", "exec gamePreLoad pkg:" + pkg);
                    Request request = new Request("gamePreLoad");
                    request.addParam("appId", pkg);
                    request.addParam("sourcePkg", context.getPackageName());
                    request.addParam("sourceType", "batch_cache");
                    Hybrid.execute(context, request, new Hybrid.Callback() {
                        @Override
                        public void callback(int responseCode, String responseJson) {
                            // Whichever of callback and timer sets the flag first wins; the other
                            // returns.
                            if (finished.getAndSet(true)) {
                                return;
                            }

                            //if it's arrived on time then we should cancel the timer
                            timeoutHandler.removeCallbacksAndMessages(null);

                            // The response is parsed on the work thread, where the chain
                            // continues.
                            PreloadCallbackTask task = new PreloadCallbackTask(expectedGeneration, pendingPackages);
                            task.setPackageName(pkg);
                            task.setResponse(responseCode, responseJson);
                            BatchCacheManager.getInstance().postToWorkThread(task);
                        }
                    });
                }
            });
            // The chain resumes from the callback or the timer, not from here.
            return;
        }

        // No follow-up task is posted, so the chain stops until the next trigger.
        LogUtils.logInfo("BatchCache_Runnable", "wifi or battery over limit");
        return;
    }

    private boolean hasEnoughStorage() {
        String dataPath = Environment.getDataDirectory().getPath();
        return CommonHelper.getAvailableStorage(dataPath) > 1073741824L;
    }

    private boolean isWifiConnected(Context context) {
        return DeviceInfo.getNetworkType(context) == 2;
    }

    private boolean isBatteryOk(Context context) {
        return CommonHelper.isBatteryLevelAbove(context, 30);
    }

    /**
     * Looks for a process named after the app package plus ":Game" and the launcher id (for id 3,
     * "<package>:Game3"), then falls back to GameAliveManager.hasGameEntry.
     */
    private boolean isGameRunning(Context context, String pkg) {
        Launcher.LauncherInfo launcherInfo = Launcher.getLauncherInfo(context, pkg);
        if (launcherInfo != null) {
            String processName = context.getPackageName() + ":Game" + launcherInfo.id;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                if (processName.equals(runningAppProcesses.get(i).processName)) {
                    return true;
                }
            }
        }
        return GameAliveManager.getInstance().hasGameEntry(pkg);
    }

    /**
     * Posted rather than called directly, so each package is handled as a separate work item after
     * the current one returns.
     */
    static void enqueueTask(int expectedGeneration, List<String> pendingPackages) {
        BatchCacheTask worker = new BatchCacheTask(expectedGeneration, pendingPackages);
        BatchCacheManager.getInstance().postToWorkThread(worker);
    }

    /**
     * Carries one preload response back to the work thread, maps it to a state and posts the next
     * task of the chain.
     */
    static final class PreloadCallbackTask implements Runnable {
        private int resultCode;
        private String responseJson;
        private String packageName;
        private int expectedGeneration;
        private List<String> pendingPackages;

        PreloadCallbackTask(int expectedGeneration, List<String> pendingPackages) {
            this.expectedGeneration = expectedGeneration;
            this.pendingPackages = pendingPackages;
        }

        void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        void setResponse(int resultCode, String responseJson) {
            this.resultCode = resultCode;
            this.responseJson = responseJson;
        }

        @Override
        public void run() {
            // The default of 2 keeps the package pending for a retry unless the response proves
            // success.
            int stat = 2;
            try {
                if (resultCode == 0) {
                    JSONObject json = new JSONObject(responseJson);
                    int result = json.optInt("result");
                    String respAppId = json.optString("appId");
                    String previewInfo = json.optString("previewInfo");

                    // Success needs response code 0, JSON result 0, an appId equal to the package
                    // ignoring case, and a non-empty previewInfo; any other response keeps state
                    // 2.
                    if (result != 0 || !packageName.equalsIgnoreCase(respAppId) || TextUtils.isEmpty(previewInfo)) {
                        int errorCode = json.optInt("errorCode");
                        int installStatus = json.optInt("statusCode");
                        LogUtils.logWtf("BatchCache_Runnable", "onPackageFailed errorCode:" + errorCode + " installStatus:" + installStatus);
                    } else {
                        stat = 10;
                        GameItem item = GameAppManager.getInstance().getGameItem(packageName);
                        if (item != null) {
                            // The preloaded game's last open time is set to 0 and saved through
                            // updateGameItem.
                            item.setLastOpenTime(0L);
                            GameAppManager.getInstance().updateGameItem(item);
                            LogUtils.logInfo("BatchCache_Runnable", "updateGameItem LastOpenTime success!");
                        }
                    }
                }
            } catch (Throwable t) {
                // Malformed JSON or any other error is only logged, and the state stays 2.
                LogUtils.logError("BatchCache_Runnable", "callback responseCode " + resultCode + " responseJson " + responseJson, t);
            }

            LogUtils.logInfo("BatchCache_Runnable", "PreloadRespRunnable pkg:" + packageName + " code:" + stat);

            // Reached after every response, so the chain always continues after a callback.
            BatchCacheManager.getInstance().setGameCacheState(packageName, stat);
            enqueueTask(expectedGeneration, pendingPackages);
        }
    }
}
