/*
 * Kills the game's own process after it has sat in the background for a while, through one shared
 * instance. init keeps the Activity and builds two receivers, and onResume and onPause register
 * and unregister them on the application context. A home-key broadcast leads to scheduleKill,
 * which posts AutoKillTask on the main thread after 10 minutes, 20 minutes or a configured number
 * of minutes. A runtime resume cancels the pending task, and onDestroy drops the receivers, the
 * task and the Activity. Kills go through performKill and killNow, only while isKillValid holds,
 * and processId limits them to one per process.
 */
package com.vivo.hybrid.game.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.apkPlugin.ApkInstallSuccessReceiver;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AutoKillHelper {
    private static final String TAG = "AutoKillHelper";
    private static AutoKillHelper instance;
    private AutoKillTask killTask;
    /**
     * Remembers the delay type of the latest scheduleKill. killNow reads it to decide whether to
     * remove the Activity's task as well.
     */
    private KillDelay killDelay = KillDelay.LongDelay;
    private Activity activity;
    /**
     * Holds this process's pid. killNow resets it to 0, so later kill requests see the 0 and stop.
     */
    private int processId;
    /**
     * Number of minutes before a kill after the home key, read from the "gameHomeKillTime" config
     * with a default of 120. A value of -1 turns this delay off.
     */
    private int gameHomeKillTime = -1;
    private HomeBtnClickReceiver homeBtnClickReceiver;
    private ApkInstallSuccessReceiver apkInstallReceiver;
    private IntentFilter homeBtnFilter;
    private IntentFilter apkInstallFilter;
    /**
     * True while the receivers are registered. onResume and onPause check it so each acts once per
     * register/unregister pair.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);
    private LifecycleListener lifecycleListener;
    /**
     * volatile so that a write from one thread is seen by the kill checks on other threads.
     */
    private volatile boolean killable;
    /**
     * The home-key receiver is used only when this is false, that is, below Android O with
     * "support_upslide" configured as false.
     */
    private boolean upslideSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            || GameConfig.getInstance().getBoolean("support_upslide", true);

    private AutoKillHelper() {
        killTask = new AutoKillTask();
        // Read once in the constructor, so later config changes do not reach this singleton.
        gameHomeKillTime = GameConfig.getInstance().getInt("gameHomeKillTime", 120);
        processId = android.os.Process.myPid();
    }

    public static synchronized AutoKillHelper getInstance() {
        if (instance == null) {
            instance = new AutoKillHelper();
        }
        return instance;
    }

    /**
     * 初始化广播接收器
     *
     * @param activity 用于注册广播的Activity
     */
    public void init(Activity activity) {
        // Must run before onResume, because the receivers and filters are only built here. The
        // Activity stored here is also what isKillValid and killNow rely on.
        this.activity = activity;
        homeBtnClickReceiver = new HomeBtnClickReceiver();
        homeBtnFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        apkInstallFilter = new IntentFilter("com.vivo.apf.sdk.action.GAME_INSTALL_COMPLETED");
        apkInstallReceiver = new ApkInstallSuccessReceiver();

    }

    public void onResume() {
        try {
            if (isKillValid()) {
                // Unregistering a receiver that was never registered throws, so this flag keeps
                // registration and unregistration paired.
                if (!registered.get()) {
                    registered.set(true);
                    if (!upslideSupported) {
                        LogUtils.logInfo(TAG, "registerReceiver mHomeBtnClickReceiver");
                        activity.getApplicationContext().registerReceiver(homeBtnClickReceiver, homeBtnFilter);
                    }
                    LogUtils.logInfo(TAG, "registerReceiver mApkInstallSuccessReceiver");
                    activity.getApplicationContext().registerReceiver(apkInstallReceiver, apkInstallFilter);
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "resume failed!");
        }
    }

    public void onPause() {
        try {
            // Skipped once onDestroy has cleared the Activity, because the application context is
            // reached through the Activity.
            if (activity != null) {
                if (registered.get()) {
                    registered.set(false);
                    if (!upslideSupported) {
                        LogUtils.logInfo(TAG, "unregisterReceiver mHomeBtnClickReceiver");
                        activity.getApplicationContext().unregisterReceiver(homeBtnClickReceiver);
                    }
                    LogUtils.logInfo(TAG, "unregisterReceiver mApkInstallSuccessReceiver");
                    activity.getApplicationContext().unregisterReceiver(apkInstallReceiver);
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "pause failed!");
        }
    }

    /**
     * The game has come up (or left picture-in-picture): from now on it may be killed.
     */
    public void setKillable(boolean killable) {
        this.killable = killable;
    }

    /**
     * The activity is gone: its receivers go, a pending kill is dropped and it is let go.
     */
    public void onDestroy() {
        // onPause runs first, while the Activity is still set, because the receivers are
        // unregistered through it.
        onPause();
        cancelAutoKill();
        if (lifecycleListener != null) {
            GameRuntime.getInstance().removeLifecycleListener(lifecycleListener);
            lifecycleListener = null;
        }
        activity = null;
    }

    /**
     * 取消 killTask
     */
    public void cancelAutoKill() {
        if (killTask != null) {
            MainThread.removeCallbacks(killTask);
        }
    }

    /**
     * @param realKill true--无论如何都要杀          false--需要区分游戏主界面，是否需要在home中被杀
     */
    public void performKill(boolean realKill) {
        if (!isKillValid()) {
            LogUtils.logInfo(TAG, " killReal unvalid ");
            return;
        }
        // A value of 0 means killNow has already run, so a second kill stops here.
        if (processId == 0 || processId != android.os.Process.myPid()) {
            LogUtils.logWarning(TAG, "killReal failed, has killed.");
            return;
        }

        // The Throwable only adds the caller's stack trace to the log.
        LogUtils.logVerbose(TAG, "killReal...", new Throwable());
        // The kill runs 300 ms later on a worker thread, not on the caller's thread.
        WorkerThread.runDelay(new Runnable() {
            @Override
            public void run() {
                killNow(realKill);
            }
        }, 300);
    }

    public void killNow(boolean realKill) {
        // The check is repeated because killNow is public and can be called without going through
        // performKill.
        if (processId == 0 || processId != android.os.Process.myPid()) {
            LogUtils.logWarning(TAG, "killReal failed, has killed.");
            return;
        }
        // Cleared before killing, so any request still queued finds 0 and returns.
        processId = 0;
        // 游戏中点击home 需要区分游戏主界面，是否需要在home中被杀
        if (killDelay != KillDelay.HomeDelay || realKill) {
            ProcessUtils2.killTaskOfActivity(activity);
        }
        ProcessUtils2.killProcess(android.os.Process.myPid());
    }

    /**
     * @param delay 延时类型
     */
    public void scheduleKill(KillDelay delay) {
        if (!isKillValid()) {
            LogUtils.logInfo(TAG, " autoKill unvalid ");
            return;
        }
        killDelay = delay;
        long killTimeDelay = 0;
        switch (delay) {
            case HomeDelay:
                // Converts minutes to milliseconds: the default of 120 gives 120 * 60 * 1000 =
                // 7,200,000 ms. A value of -1 is passed through unchanged and stops the scheduling
                // below.
                killTimeDelay = gameHomeKillTime == -1 ? gameHomeKillTime : gameHomeKillTime * 60L * 1000L;
                break;
            case ShortDelay:
                // 10 minutes is 600,000 ms, and the LongDelay of 20 minutes below is 1,200,000 ms.
                killTimeDelay = 10 * 60 * 1000L;
                break;
            case LongDelay:
                killTimeDelay = 20 * 60 * 1000L;
                break;
        }
        if (killTimeDelay == -1) {
            LogUtils.logInfo(TAG, " autoKill unvalid killTimeDelay = -1");
            return;
        }
        // Removing any earlier task first leaves a single pending task, so a new schedule replaces
        // the old one rather than adding to it.
        MainThread.removeCallbacks(killTask);
        MainThread.postDelayed(killTask, killTimeDelay);
        // Added once and kept until onDestroy. Each runtime resume cancels the pending kill, so
        // returning to the game before the delay ends keeps the process alive.
        if (lifecycleListener == null) {
            lifecycleListener = new LifecycleListener() {
                @Override
                public void onResume() {
                    super.onResume();
                    MainThread.removeCallbacks(killTask);
                    LogUtils.logInfo(TAG, " autoKill onResume removeCallbacks ");
                }
            };
            GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
        }
    }

    /**
     * 判断是否可以进行kill操作
     */
    private boolean isKillValid() {
        // In offscreen render mode, kills are allowed without an Activity and regardless of
        // killable.
        boolean isOffscreenRenderMode = GameRuntime.getInstance().isOffscreenRenderMode();
        if (isOffscreenRenderMode) {
            return true;
        }
        return activity != null && killable;
    }

    public enum KillDelay {
        LongDelay,
        ShortDelay,
        HomeDelay
    }

    public static class AutoKillTask implements Runnable {
        @Override
        public void run() {
            LogUtils.logWarning(TAG, "kill process from auto kill");

            // Goes through performKill(false), so the validity and pid checks run again at the
            // moment the delay ends.
            AutoKillHelper.getInstance().performKill(false);
        }
    }

    public static class HomeBtnClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra("reason");
            // Acts only on the close-system-dialogs broadcast whose reason extra is "homekey".
            // Other reasons are ignored.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) && "homekey".equals(reason)) {
                if (GameRuntimeReportHelper.getInstance().isMemoryOverLimit()) {//超过阈值，10分钟之后kill
                    AutoKillHelper.getInstance().scheduleKill(KillDelay.ShortDelay);
                } else {//小于阈值 20分钟之后kill
                    AutoKillHelper.getInstance().scheduleKill(KillDelay.LongDelay);
                }
            }
        }
    }
}
