/*
 * Runs one offscreen game session on top of the base presenter. It builds the render helper once,
 * from preview info or from the cached package, and passes surface, texture, focus, touch and
 * lifecycle calls to it, always after the matching activity handler. It also times each launch.
 * startLaunch must run first, because prepareGame, updateInfo, recordRenderTime and
 * reportLaunchTime all write to the performance record that initPerformance fetches.
 * onRenderFinished reports the launch time once per launch. onExit reports how long the session
 * lasted.
 */
package com.vivo.hybrid.game.plugin.offscreen;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.debug.GameDebugUtils;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlMmkvStore;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.plugin.helper.GameInstallLauncher;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformance;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.game.utils.GameAliveManager;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ProcessUtils2;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;

public class GamePresenter extends OffscreenRenderPresenter {
    /**
     * Null until createRuntime succeeds. Each forwarding method below quietly does nothing while
     * it is null.
     */
    private OffscreenRenderHelper runtime;
    /**
     * Sent inverted in the exit report: true is reported as "0".
     */
    private boolean isFirst = true;
    /**
     * Wall-clock milliseconds, set by startLaunch and onStart. reportExit measures the session
     * duration from it.
     */
    private long startTime;
    /**
     * Set by the first non-preview render finish, so the launch report and the update check run
     * only once.
     */
    private boolean loadFinished = false;
    /**
     * Set by updateInfo so that the next render finish reports launch time again, without touching
     * loadFinished or checking for updates.
     */
    private boolean fromPreview = false;
    /**
     * Stays null until initPerformance runs.
     */
    private GameHybridPerformance performance;

    GamePresenter(Context base, OffscreenListeners.Listener listener,
                  String packageName, String statPkgName, String type,
                  String from, boolean launchTypeFlag) {
        super(base, listener, packageName, statPkgName, type, from, launchTypeFlag);
        // The game start is announced at construction, with this process's id and name.
        GameAliveManager.notifyGameStart(activity, packageName, ProcessUtils.getProcessId(),
                ProcessUtils.getCurrentProcessName(), statPkgName);
    }


    /**
     * A null appInfo or an existing runtime makes this a no-op, so a later prepareGame call never
     * builds a second helper. The debugger is set up before the helper exists. The helper is
     * handed to the activity before native init and startGame, which gives the activity's speed-up
     * helper its proxy.
     */
    private void createRuntime(AppInfo appInfo) {
        if (appInfo == null || runtime != null) {
            return;
        }
        setupDebugger(appInfo.getPackage());
        runtime = new OffscreenRenderHelper(activity, packageName, sourcePkg, listener);
        activity.setGameRuntime(runtime);
        runtime.initNativeEnvironment(appInfo);
        runtime.startGame(appInfo);
    }

    private void setupDebugger(String packageName) {
        // Runs only when the default MMKV store holds "allGameDebug" as true. The bundle then
        // enables debugging and tells the debugger to wait for devtools.
        if (MMKVUtils.getDefaultMMKV().getBoolean("allGameDebug", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ALL_GAME_ENABLE_DEBUG", true);
            bundle.putBoolean("DEBUG_WAIT_DEVTOOLS", true);

            System.setProperty("runtime.app", packageName);
            DebugManager.getInstance().setIsAllGameDebug(true);
            DebugManager.getInstance().init(activity, bundle);
            GameDebugUtils.trySetupDebugger(activity, bundle);
        }
    }

    @Override
    void initGameRuntime(String pkgName, PreviewInfo previewInfo) {
        // The preview info goes through JSON into an AppInfo. On any exception it is only logged
        // and runtime stays null, so prepareGame falls back to the cached package.
        try {
            createRuntime(AppInfo.fromString(activity, previewInfo.toJson()));
        } catch (Exception e) {
            LogUtils.logWtf("OffscreenRenderPresenter", "onPreviewInfo initGameRuntime fail!");
        }
    }

    /**
     * Uses the cached AppInfo when preview info never built the runtime. It then stamps the end of
     * the download phase and the start of the render phase, in nanoseconds.
     */
    @Override
    void prepareGame() {
        if (runtime == null) {
            createRuntime(CacheStorage.getInstance(activity).getCache(packageName).getAppInfo());
        }
        performance.fsRPKDownloadTimeEnd = System.nanoTime();
        // onGameRuntimeCreated runs only when the runtime reports a true state.
        if (GameRuntime.getInstance().getRuntimeState()) {
            GameRuntime.getInstance().onGameRuntimeCreated();
        }
        // fs和渲染时间
        performance.fsRenderTimeStart = System.nanoTime();
    }

    @Override
    void updateInfo(GameInstallLauncher helper, String statPkgName, String type,
                    String from, boolean launchMode) {
        // The download end is stamped before super.updateInfo relaunches the installer.
        performance.fsRPKDownloadTimeEnd = System.nanoTime();
        fromPreview = true;
        super.updateInfo(helper, statPkgName, type, from, launchMode);
    }

    void setShortcutInfo(String packageName, boolean bShortcutCardShow, String
            shortcutCardDetail, boolean bTransShortcut) {
        GameRuntime.getInstance().setShortCutInfo(packageName, bShortcutCardShow, shortcutCardDetail,
                bTransShortcut);
    }


    public void onSurfaceChanged(Surface surface, int width, int height) {
        if (runtime == null) {
            return;
        }

        runtime.attachSurface(surface, width, height);
    }


    public void onTextureAvailable(int widthSize, int heightSize) {
        if (runtime == null) {
            return;
        }

        runtime.onTextureAvailable(widthSize, heightSize);
    }

    public void updateSize(int widthSize, int heightSize) {
        if (runtime == null) {
            return;
        }

        runtime.onTextureSizeChanged(widthSize, heightSize);
    }

    /**
     * Returns false before the runtime exists; otherwise it returns whatever the helper's
     * onTextureDestroyed gives.
     */
    public boolean isRuntimeReady() {
        if (runtime == null) {
            return false;
        }

        return runtime.onTextureDestroyed();
    }

    public void onFocusChanged(boolean hasFocus) {
        if (activity != null) {
            activity.onWindowFocusChanged(hasFocus);
        }

        if (runtime == null) {
            return;
        }

        runtime.onWindowFocusChanged(hasFocus);
    }

    public void onStart() {
        // startTime is reset even while there is no runtime. The ad store's start time is only
        // written once a runtime exists, and it uses elapsedRealtime, not the wall clock.
        startTime = System.currentTimeMillis();
        if (activity != null) {
            activity.handleStart();
        }

        if (runtime == null) {
            return;
        }

        runtime.onActivityStart();
        GameAdControlMmkvStore.getInstance().updateGameStartTime(SystemClock.elapsedRealtime());
    }

    public void onResume() {
        if (activity != null) {
            activity.handleResume();
        }

        if (runtime == null) {
            return;
        }
        runtime.onActivityResume();
    }

    public void onPause() {
        if (activity != null) {
            activity.handlePause();
        }

        if (runtime == null) {
            return;
        }
        runtime.onActivityPause();
    }

    public void onExit() {
        // The report runs first so the duration covers the whole session since startTime. After
        // the runtime stops, the ad store's start time is cleared to 0.
        reportExit();

        if (activity != null) {
            activity.handleStop();
        }

        if (runtime == null) {
            return;
        }

        runtime.onActivityStop();
        GameAdControlMmkvStore.getInstance().updateGameStartTime(0L);
    }

    public void onDestroy() {
        if (activity != null) {
            activity.handleDestroy();
        }
        if (runtime == null) {
            return;
        }
        runtime.onActivityDestroy();
    }

    public void killGame() {
        LogUtils.logInfo("OffscreenRenderPresenter", "xxxa killGame");
        // The game is exited when a runtime exists; in every case the current process is then
        // killed.
        if (runtime != null) {
            runtime.exitGame();
        }
        ProcessUtils2.killProcess(android.os.Process.myPid());
    }

    public void onTouchEvent(MotionEvent ev) {
        if (runtime == null) {
            return;
        }

        runtime.dispatchTouchEvent(ev);
    }

    public void onRenderFinished() {
        // Trace: first finish after startLaunch, fromPreview false: report, set loadFinished,
        // check for updates. Later finishes: no report. After updateInfo: report once and clear
        // fromPreview, with no update check. Every call sends onGameLaunched.
        if (fromPreview) {
            fromPreview = false;
            reportLaunchTime();
        } else if (!loadFinished) {
            reportLaunchTime();
            loadFinished = true;
            checkUpdate();
        }
        Request request = new Request("onGameLaunched");
        request.addParam("packageName", packageName);
        Hybrid.execute(activity, request, null);
    }

    public void recordRenderTime() {
        // Render time = end minus the start stamped in prepareGame. reportLaunchTime later uses
        // the end stamp to measure black time.
        performance.fsRenderTimeEnd = System.nanoTime();
        performance.fsRPKRenderTime = performance.fsRenderTimeEnd - performance.fsRenderTimeStart;
    }

    private void checkUpdate() {
        GameDistributionManager.getInstance().checkUpdate(packageName);
    }

    void setFirst(boolean first) {
        isFirst = first;
    }

    void startLaunch() {
        resetStartTime();
        initPerformance();
    }

    private void initPerformance() {
        // Any earlier record for this package is removed so each launch starts fresh.
        // addStatistics receives the negation of whether getAppStatus equals 2.
        boolean initStatus = GameDistributionManager.getInstance().getAppStatus(packageName) == 2;
        GameHybridPerformanceManager.getDefault().removePerformanceByPkgName(packageName);
        long nanoTime = System.nanoTime();
        GameHybridPerformanceManager.getDefault().addStatistics(packageName, nanoTime, sourceType, sourcePkg, !initStatus);
        performance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(packageName);
        // fs和启动时间
        performance.fsRPKDownloadTimeStart = System.nanoTime();
        GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(packageName).saveAppTime(packageName, System.nanoTime());
    }

    private void reportLaunchTime() {
        // When launchMode is true the record is dropped and nothing is reported. Otherwise black
        // time = now minus render end. For example, end 1,000,000,000 ns and now 1,250,000,000 ns
        // give 250,000,000 ns.
        if (launchMode) {
            GameHybridPerformanceManager.getDefault().removePerformanceByPkgName(packageName);
        } else {
            performance.fsRPKBlackTime = System.nanoTime() - performance.fsRenderTimeEnd;
            GameLauncherReportHelper.reportLaunchTime(activity, packageName, sourcePkg,
                    sourceType, performance.fsRPKRenderTime, performance.fsRPKBlackTime, performance.fsRenderTimeEnd,
                    false);
        }
    }

    private void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    private void reportExit() {
        long duration = System.currentTimeMillis() - startTime;

        HashMap<String, String> map = new HashMap<>();
        // Milliseconds become decimal seconds: 93500 ms is sent as "93.5". The raw milliseconds go
        // to the daily game time.
        double durationSend = duration / 1000.0;
        map.put("duration", String.valueOf(durationSend));
        map.put("package", packageName);
        map.put("source_pkg", sourcePkg);
        map.put("source_type", sourceType);
        // "2" when launchTypeFlag is set, otherwise "1". game_launch_mode is "1" only when
        // launchMode is true, otherwise "-1". openid defaults to an empty string.
        map.put("type", launchTypeFlag ? "2" : "1");
        map.put("is_first", isFirst ? "0" : "1");
        map.put("is_loading_finish", loadFinished ? "1" : "0");
        map.put("game_launch_mode", !launchMode ? "-1" : "1");
        map.put("launch_by_os", "true");
        map.put("openid", MMKVUtils.getUserInfoMMKV().getString("openId", ""));
        GameReportHelper.reportSingle(activity, "00002|068", map, false);

        GameAdControlMmkvStore.getInstance()
                .setOneDayGameTime(activity, duration, packageName);
    }
}
