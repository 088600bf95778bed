/*
 * Measures the quick app's cpu use while it is in the background. When the ratio of process cpu
 * time to total cpu time over a window exceeds the configured threshold, it reports a kill event
 * and stops the process 5 seconds later. All timing runs through one main-looper Handler:
 * onBackground() loads config once, schedules the delayed start of the first window and registers
 * the receiver whose broadcasts open the second window. Each start message records baseline times
 * and schedules its end message. onFront() and a grant of background running clear pending
 * messages and baselines, while setCurrentPage() and setExitWay() supply the fields copied into
 * the report.
 */
package com.vivo.hybrid.main.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.CpuUtils;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.common.resident.BaseResidentManager;
import org.brivirel.common.utils.LauncherProcesses;
import org.brivirel.e.LaunchSource;
import org.brivirel.statistics.PowerSavingStatsListener;
import org.brivirel.render.Page;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kills the quick app process when its share of total cpu time over a 15 minute window is above
 * cpuThreshold. There are two independent windows: one that ends trickTime after onBackground(), and one that
 * each power broadcast opens.
 */
public class PowerSavingManager implements PowerSavingStatsListener {

    private static final String TAG = "PowerSaving";

    /**
     * Message codes dispatched by handleMessage. 1 and 2 start and end the background window; 3
     * and 4 start and end the broadcast window.
     */
    private static final int MSG_STATISTIC_START = 1;
    private static final int MSG_STATISTIC_END = 2;
    private static final int MSG_BROADCAST_STATISTIC_START = 3;
    private static final int MSG_BROADCAST_STATISTIC_END = 4;

    /**
     * Keys read from the "powerSavingSetting" JSON object of ConfigManager2.
     */
    private static final String KEY_POWER_SAVING_SWITCH_MODE = "powerSavingSwitch";
    private static final String KEY_POWER_SAVING_WHITE_LIST = "powerSavingWhiteRpks";
    private static final String KEY_POWER_SAVING_BLACK_LIST = "powerSavingBlackRpks";
    private static final String KEY_CPU_THRESHOLD = "powerSavingCpuThreshold";
    private static final String KEY_TRICK_TIME = "powerSavingTrickTime";

    /**
     * Values of powerSavingSwitch. open measures every package, close measures none, white
     * measures all but the listed packages and black measures only the listed ones. Any other
     * value is treated like open.
     */
    private static final String POWER_SAVING_SWITCH_OPEN = "open";
    private static final String POWER_SAVING_SWITCH_CLOSE = "close";
    private static final String POWER_SAVING_SWITCH_WHITE = "white";
    private static final String POWER_SAVING_SWITCH_BLACK = "black";

    /**
     * Default delay from onBackground() to the end of the first window. With the 15 minute window,
     * measuring starts 3600000 - 900000 = 2700000 ms, which is 45 minutes, after going to the
     * background.
     */
    private static final long TRICK_TIME_MS = 3600000L;
    private static final long TRICK_TIME_MS_MIN = 900000L;
    private static final long CPU_STATISTIC_DURATION_MS = 900000L;
    /**
     * Delay between reporting a kill and performing it.
     */
    private static final long SHOW_TOAST_DELAY_MILLIS = 5000L;

    private static final String KILL_REASON_BCKSTATISTIC = "backStatistic";
    private static final String KILL_REASON_POWER_BROADCAST = "powerBroadcast";

    /**
     * onFront() resets exitWay to this value.
     */
    private static final int PAGE_EXIT_WAY_UNKNOWN = 5;

    /**
     * Action and extras of the power broadcast. Only senders holding the permission below can
     * deliver it to the receiver.
     */
    private static final String ACTION_BROADCAST = "aciton.vivo.pem.vivohybridpower";
    private static final String EXTRA_POWER = "power";
    private static final String EXTRA_PASS_TIME = "passtimeSeconds";
    private static final String PERMISSION_RUNTIME_POWER_BROADCAST =
            "com.iqoo.secure.permission.DATA_USAGE_EXCESS_WARNING";

    private Context appContext;

    /**
     * These defaults stay in effect unless loadConfig finds a config with powerSavingSwitch, so
     * power saving is off when no config is present.
     */
    private String powerSavingMode = "close";

    private long trickTime = 3600000L;

    /**
     * A fraction of total cpu time: 0.015 lets the app use up to 1.5% of all cpu time in a window.
     */
    private double cpuThreshold = 0.015d;
    private JSONArray powerSavingWhiteList;
    private JSONArray powerSavingBlackList;

    /**
     * Baselines are sampled at window start, and -1 means no window is open. The end handlers
     * measure only when both baselines of their window are positive.
     */
    private long startAppCpuTime = -1;
    private long startTotalCpuTime = -1;
    private long broadcastStartAppCpuTime = -1;
    private long broadcastStartTotalCpuTime = -1;

    /**
     * Set only through the resident manager listener in onPermissionUpdate.
     */
    private boolean allowBackgroundRunning = false;

    private int exitWay = PAGE_EXIT_WAY_UNKNOWN;

    /**
     * Config is read once per instance, so later changes to the cloud config are not picked up.
     */
    private boolean configLoaded = false;

    private Handler handler;

    private BaseResidentManager.BackgroundRunningListener residentListener;

    private String packageName;
    private int rpkVersion;
    private String lastPage;
    private BroadcastReceiver powerReceiver;

    public PowerSavingManager(Context context) {
        appContext = context.getApplicationContext();
        // Handler callbacks and the delayed kill run on the main thread. The lambda returns true,
        // so every message counts as handled.
        handler = new Handler(Looper.getMainLooper(), msg -> handleMessage(msg));
    }

    /**
     * When the object or its powerSavingSwitch key is absent, the field values stay as they are.
     * Keys missing from a present config fall back to the defaults.
     */
    private void loadConfig() {
        if (configLoaded) {
            return;
        }

        ConfigManager2 configManager = ConfigManager2.getInstance(appContext);
        JSONObject config = configManager.getJSONObject("powerSavingSetting");
        if (config != null && config.has("powerSavingSwitch")) {
            powerSavingMode = config.optString(KEY_POWER_SAVING_SWITCH_MODE,
                    POWER_SAVING_SWITCH_CLOSE);
            powerSavingWhiteList = config.optJSONArray(KEY_POWER_SAVING_WHITE_LIST);
            powerSavingBlackList = config.optJSONArray(KEY_POWER_SAVING_BLACK_LIST);
            cpuThreshold = config.optDouble(KEY_CPU_THRESHOLD, 0.015);
            trickTime = config.optLong(KEY_TRICK_TIME, TRICK_TIME_MS);
        }

        // trick time 15 min at least
        if (trickTime <= TRICK_TIME_MS_MIN) {
            // onBackground() waits trickTime minus the 15 minute window before starting. With 900000 that
            // wait would be 0 and smaller values would make it negative, so such configs turn
            // power saving off.
            powerSavingMode = POWER_SAVING_SWITCH_CLOSE;
        }

        configLoaded = true;
    }

    /**
     * Decides whether packageName is subject to measuring. Example: in white mode with the list
     * ["a"], "a" gives false and "b" gives true; in black mode with the same list, "a" gives true
     * and "b" gives false. A JSON read error gives false in both list modes.
     */
    private boolean isAllowedForPowerSaving(String packageName) {
        switch (powerSavingMode) {
            case POWER_SAVING_SWITCH_OPEN:
                return true;
            case POWER_SAVING_SWITCH_CLOSE:
                return false;
            case POWER_SAVING_SWITCH_WHITE:
                try {
                    if (powerSavingWhiteList != null) {
                        for (int i = 0; i < powerSavingWhiteList.length(); i++) {
                            if (TextUtils.equals(powerSavingWhiteList.getString(i), packageName)) {
                                return false;
                            }
                        }
                    }
                    return true;
                } catch (JSONException e) {
                    return false;
                }
            case POWER_SAVING_SWITCH_BLACK:
                try {
                    if (powerSavingBlackList != null) {
                        for (int i = 0; i < powerSavingBlackList.length(); i++) {
                            if (TextUtils.equals(powerSavingBlackList.getString(i), packageName)) {
                                return true;
                            }
                        }
                    }
                    return false;
                } catch (JSONException e) {
                    return false;
                }
            default:
                return true;
        }
    }

    /**
     * Codes other than the four are still consumed, and nothing happens for them.
     */
    private boolean handleMessage(Message msg) {
        if (msg.what == MSG_STATISTIC_START) {
            onPowerStatisticStart();
        } else if (msg.what == MSG_STATISTIC_END) {
            onPowerStatisticEnd();
        } else if (msg.what == MSG_BROADCAST_STATISTIC_START) {
            onBroadcastStatisticStart();
        } else if (msg.what == MSG_BROADCAST_STATISTIC_END) {
            onBroadcastStatisticEnd();
        }
        return true;
    }

    private void onPowerStatisticStart() {
        // When the package is not allowed, pending messages for this window are dropped, so
        // nothing is measured in this background period.
        if (!isAllowedForPowerSaving(packageName)) {
            Logger.debug(TAG, "onPowerStatisticStart, config notEnable");
            handler.removeMessages(MSG_STATISTIC_START);
            handler.removeMessages(MSG_STATISTIC_END);
            return;
        }
        Logger.debug(TAG, "onPowerStatisticStart, needRunInBackground = " + needRunInBackground());
        // not care about cpu usage if running in background
        if (!needRunInBackground()) {
            startAppCpuTime = CpuUtils.getProcessCpuTime();
            startTotalCpuTime = CpuUtils.getCpuTotalTime();
            handler.sendEmptyMessageDelayed(MSG_STATISTIC_END, CPU_STATISTIC_DURATION_MS);
        }
    }

    private void onPowerStatisticEnd() {
        Logger.debug(TAG, "onPowerStatisticEnd, needRunInBackground = " + needRunInBackground());
        // Nothing is measured if background running was granted mid-window or onFront() cleared the
        // baseline.
        if (!needRunInBackground()
                && startAppCpuTime > 0
                && startTotalCpuTime > 0) {
            // Get app process cpu time
            long endAppCpuTime = CpuUtils.getProcessCpuTime();
            // Get system cpu total time
            long endTotalCpuTime = CpuUtils.getCpuTotalTime();
            // Get delta cpu time from init to end
            long appCpuTime = computeTimeDelta(startAppCpuTime, endAppCpuTime);
            long totalCpuTime = computeTimeDelta(startTotalCpuTime, endTotalCpuTime);
            Logger.debug(TAG, "onPowerStatisticEnd, appCpuTime = " + appCpuTime + ", totalCpuTime=" + totalCpuTime);
            // The ratio is computed only when both deltas are positive, so a -1 sample from
            // CpuUtils skips the check. Example: an app delta of 20000 over a total delta of
            // 1000000 gives 0.02, which is above 0.015, so a kill follows.
            if (appCpuTime > 0 && totalCpuTime > 0) {
                float backCpu = appCpuTime / (float) totalCpuTime;
                Logger.info(TAG, "backCpu = " + backCpu);
                // kill self while end of countdown
                if (backCpu > cpuThreshold) {
                    Logger.info(TAG, "kill self for back power risk, threshold = " + cpuThreshold);
                    reportKillEvent(backCpu , appCpuTime, totalCpuTime, KILL_REASON_BCKSTATISTIC);
                    // The posted runnable is not one of the four message codes, so the
                    // removeMessages calls in onFront() and onPermissionUpdate() leave it pending.
                    handler.postDelayed(this::killSelfFromStatistic, SHOW_TOAST_DELAY_MILLIS);
                }
            }
            // need to reinitialize
            startAppCpuTime = -1;
            startTotalCpuTime = -1;
        }
    }

    /**
     * Falls back to killing its own pid when LauncherProcesses.getLauncherId() gives -1 or no package
     * name was recorded.
     */
    private void killSelfFromStatistic() {
        int quickAppUid = LauncherProcesses.getLauncherId();
        if (quickAppUid != -1 && !TextUtils.isEmpty(packageName)) {
            LauncherProcesses.stopApp(quickAppUid, Process.myPid(), packageName, true);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Opens a broadcast window unless the package is not allowed, background running is allowed,
     * or a window is already open.
     */
    private void onBroadcastStatisticStart() {
        if (!isAllowedForPowerSaving(packageName)) {
            Logger.debug(TAG, "onReceivePowerBroadcastStatisticStart, config notEnable");
            handler.removeMessages(MSG_BROADCAST_STATISTIC_START);
            handler.removeMessages(MSG_BROADCAST_STATISTIC_END);
            return;
        }
        if (needRunInBackground()) {
            Logger.debug(TAG, "onReceivePowerBroadcastStatisticStart, need run in background.");
            return;
        }
        // A broadcast that arrives while a window is open is ignored, so repeated broadcasts
        // neither restart nor extend the window.
        if (handler.hasMessages(MSG_BROADCAST_STATISTIC_END)) {
            Logger.debug(TAG, "onReceivePowerBroadcastStatisticStart, already sent delayed message.");
            return;
        }
        broadcastStartAppCpuTime = CpuUtils.getProcessCpuTime();
        broadcastStartTotalCpuTime = CpuUtils.getCpuTotalTime();
        handler.sendEmptyMessageDelayed(MSG_BROADCAST_STATISTIC_END, CPU_STATISTIC_DURATION_MS);
    }

    private void onBroadcastStatisticEnd() {
        // This return leaves the baselines as they are; onPermissionUpdate has already reset them
        // when background running was granted.
        if (needRunInBackground()) {
            Logger.debug(TAG, "onReceivePowerBroadcastStatisticEnd, need run in background.");
            return;
        }
        if (broadcastStartAppCpuTime > 0
                && broadcastStartTotalCpuTime > 0) {
            // Get app process cpu time
            long endAppCpuTime = CpuUtils.getProcessCpuTime();
            // Get system cpu total time
            long endTotalCpuTime = CpuUtils.getCpuTotalTime();
            // Get delta cpu time from init to end
            long appCpuTime = computeTimeDelta(broadcastStartAppCpuTime, endAppCpuTime);
            long totalCpuTime = computeTimeDelta(broadcastStartTotalCpuTime, endTotalCpuTime);
            Logger.debug(TAG, "onReceivePowerBroadcastStatisticEnd, appCpuTime = " + appCpuTime + ", totalCpuTime=" + totalCpuTime);
            if (appCpuTime > 0 && totalCpuTime > 0) {
                float backCpu = appCpuTime / (float) totalCpuTime;
                Logger.info(TAG, "backCpu = " + backCpu);
                // kill self while end of countdown
                if (backCpu > cpuThreshold) {
                    Logger.info(TAG, "kill self for back power risk, threshold = " + cpuThreshold);
                    reportKillEvent(backCpu, appCpuTime, totalCpuTime, KILL_REASON_POWER_BROADCAST);
                    handler.postDelayed(this::killSelfFromBroadcast, SHOW_TOAST_DELAY_MILLIS);
                }
            }
            // need to reinitialize
            broadcastStartAppCpuTime = -1;
            broadcastStartTotalCpuTime = -1;
        }
    }

    /**
     * Uses the same fallback as killSelfFromStatistic: stopApp when a launcher id and package name
     * are known, otherwise this process is killed.
     */
    private void killSelfFromBroadcast() {
        int quickAppUid = LauncherProcesses.getLauncherId();
        if (quickAppUid != -1 && !TextUtils.isEmpty(packageName)) {
            LauncherProcesses.stopApp(quickAppUid, Process.myPid(), packageName, true);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * -1 on either side marks an unavailable sample and propagates as -1. Other values give end
     * minus start, so 5000 and 7000 give 2000.
     */
    private long computeTimeDelta(long startMs, long endMs) {
        if (startMs == -1 || endMs == -1) {
            return -1;
        }
        return endMs - startMs;
    }

    /**
     * totalCpuTime arrives widened to float, so it is reported as for example "1000000.0". Keys
     * from LaunchSource.currentSourceParams() are added first and are overwritten by the explicit keys below.
     */
    private void reportKillEvent(float cpuRate, long appCpuTime, float totalCpuTime, String exitReason) {
        Map<String, String> map = new HashMap<>();
        map.putAll(LaunchSource.currentSourceParams());
        map.put("rpk_package", packageName);
        map.put("rpk_version", Integer.toString(rpkVersion));
        map.put("last_page", lastPage);
        map.put("cpu_rate", String.valueOf(cpuRate));
        map.put("app_cpu_time", String.valueOf(appCpuTime));
        map.put("total_cpu_time", String.valueOf(totalCpuTime));
        // System.getProperty returns null when runtime.session is unset, and HashMap stores that
        // null.
        map.put("sessionID", System.getProperty("runtime.session"));
        map.put("exit_way", String.valueOf(exitWay));
        map.put("exit_reason", exitReason);
        Logger.debug(TAG, "reportKillEvent: " + map);
        StatisticsReporter.reportEvent(appContext, "00650|022", map, true);
    }

    @Override
    public void setCurrentPage(String packageName, int rpkVersion, Page page) {
        this.packageName = packageName;
        this.rpkVersion = rpkVersion;
        this.lastPage = page == null ? null : page.getPath();
    }

    // Stops all pending statistics and unregisters the power broadcast receiver.
    @Override
    public void onFront() {
        handler.removeMessages(MSG_STATISTIC_START);
        handler.removeMessages(MSG_STATISTIC_END);
        handler.removeMessages(MSG_BROADCAST_STATISTIC_START);
        handler.removeMessages(MSG_BROADCAST_STATISTIC_END);
        // The baselines are reset so that a later window starts from a fresh sample.
        startAppCpuTime = -1;
        startTotalCpuTime = -1;
        broadcastStartAppCpuTime = -1;
        broadcastStartTotalCpuTime = -1;
        exitWay = PAGE_EXIT_WAY_UNKNOWN;
        unregisterPowerReceiver();
    }

    // Schedules the cpu statistic and registers the power broadcast receiver.
    @Override
    public void onBackground() {
        loadConfig();
        // Each call adds another start message without removing earlier ones, so two
        // onBackground() calls with no onFront() between them schedule two windows. With the
        // default trickTime the delay is 2700000 ms.
        handler.sendEmptyMessageDelayed(MSG_STATISTIC_START, trickTime - CPU_STATISTIC_DURATION_MS);
        // Does nothing beyond logging if a receiver is already registered.
        registerPowerReceiver();
    }

    @Override
    public void setExitWay(int exitWay) {
        this.exitWay = exitWay;
    }

    @Override
    public void setResidentManager(BaseResidentManager residentManager) {
        // The listener is added once. Later calls, even with a different manager, are ignored.
        if (residentListener == null && residentManager != null) {
            residentListener = isAllowedBackgroundRunning -> onPermissionUpdate(isAllowedBackgroundRunning);
            residentManager.addListener(residentListener);
        }
    }

    private void onPermissionUpdate(boolean isAllowedBackgroundRunning) {
        Logger.debug(TAG, "onPermissionUpdate: mAllowBackgroundRunning=" + isAllowedBackgroundRunning);
        // Granting background running cancels both windows. Revoking it schedules nothing, so
        // measuring resumes only after the next onBackground().
        this.allowBackgroundRunning = isAllowedBackgroundRunning;
        // Granting background running cancels both windows. Revoking it schedules nothing, so
        // measuring resumes only after the next onBackground().
        if (this.allowBackgroundRunning) {
            handler.removeMessages(MSG_STATISTIC_START);
            handler.removeMessages(MSG_STATISTIC_END);
            handler.removeMessages(MSG_BROADCAST_STATISTIC_START);
            handler.removeMessages(MSG_BROADCAST_STATISTIC_END);
            startAppCpuTime = -1;
            startTotalCpuTime = -1;
            broadcastStartAppCpuTime = -1;
            broadcastStartTotalCpuTime = -1;
        }
    }

    // No need to care about statistics if running in background
    private boolean needRunInBackground() {
        return allowBackgroundRunning;
    }

    private void registerPowerReceiver() {
        if (powerReceiver == null) {
            // The receiver only posts a start message. power, passTimeSeconds and averagePower are
            // logged and do not affect the decision; for example, power 10 over 1800 seconds logs
            // 3600 / 1800 * 10 = 20.
            powerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action) && ACTION_BROADCAST.equals(action)) {
                        double power = intent.getDoubleExtra(EXTRA_POWER, -1);
                        long passTimeSeconds = intent.getLongExtra(EXTRA_PASS_TIME, -1);
                        double averagePower = 60 * 60.0 / passTimeSeconds * power;
                        Logger.debug(TAG, "onReceive " + action + " power:" + power
                                + " -- passtimeSeconds:" + passTimeSeconds
                                + " -- averagePower: " + averagePower);
                        handler.sendEmptyMessage(MSG_BROADCAST_STATISTIC_START);
                    }
                }
            };
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_BROADCAST);
            if (appContext != null) {
                // The permission argument restricts senders, and the null scheduler makes
                // onReceive run on the main thread.
                appContext.registerReceiver(
                        powerReceiver, filter, PERMISSION_RUNTIME_POWER_BROADCAST, null);
                Logger.debug(TAG, "registerPowerBroadcast: ");
            } else {
                Logger.error(TAG, "Application Context is null.");
            }
        } else {
            Logger.debug(TAG, "mVivoPowerReceiver is not null.");
        }
    }

    /**
     * The IllegalArgumentException case covers a receiver the system no longer holds. The field is
     * cleared either way, so the next onBackground() registers a new receiver.
     */
    private void unregisterPowerReceiver() {
        if (powerReceiver != null) {
            try {
                if (appContext != null) {
                    appContext.unregisterReceiver(powerReceiver);
                    Logger.debug(TAG, "unregisterPowerBroadcast: ");
                } else {
                    Logger.error(TAG, "Application Context is null.");
                }
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "Failed to unregisterReceiver.");
            }
            powerReceiver = null;
        } else {
            Logger.debug(TAG, "mVivoPowerReceiver is null.");
        }
    }

}
