/*
 * Measures play time for one game package while it is in the foreground and reports it through
 * GameAppManager. startTimer and stopTimer bracket a session; between them a self-reposting tick
 * on a background handler thread adds each waited interval to two MMKV counters, with the interval
 * growing from 2 s to 30 s. Two report streams read those counters: a session report that carries
 * traffic, sent from stopTimer and reportPeriod, and a "new" period report that reportNewPeriod
 * also sends every five minutes. startTimer, stopTimer, the report methods and the tick lock the
 * instance, because the tick runs on its own thread while the others run on the caller's thread.
 */
package com.vivo.hybrid.game.recorder;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.activities.pendant.PendantManager;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlMmkvStore;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

class RecorderTimer {
    private final static String TAG = "GameRecorder.RecorderTimer";

    /**
     * The tick restarts at the 2 s step after startTimer and grows by one step per tick until it
     * reaches this cap: 2, 4, ... 28, 30, 30 seconds.
     */
    private static final long TICK_INTERVAL_MAX = 30 * 1000;
    private static final long TICK_INTERVAL_STEP = 2 * 1000;

    private Handler handler;
    private ApplicationContext appContext;

    /**
     * Starts true so the first startTimer posts a tick; started lets reportOldTime run only on
     * this instance's first startTimer.
     */
    private boolean paused = true;
    private boolean started;
    /**
     * Zero means no open session: stopTimer sets it to zero after a report, and reportPeriod skips
     * while it is zero.
     */
    private long sessionStartTime;
    private long periodStartTime;
    private long lastActiveTime;
    private long lastToastTime;
    private long tickInterval = TICK_INTERVAL_MAX;
    /**
     * Uptime at which the currently posted tick is due; the tick compares against it on entry.
     */
    private long tickDueTime;
    private long lastTrafficKb = 0;
    private long reportedTrafficKb = 0;

    private MMKV store;
    private String channel;
    private String source;

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            synchronized (RecorderTimer.this) {
                // A tick already queued when the timer stopped does nothing and is not reposted.
                // A tick that runs before the time it was scheduled for belongs to an older chain.
                if (paused || SystemClock.uptimeMillis() < tickDueTime) {
                    return;
                }

                RedPacketManager.getInstance().onTimerTick();

                // Credits the interval just waited before it grows, so the counters follow real
                // elapsed time: the first tick after start credits 2000 ms, the next 4000 ms.
                saveTimeUsed(tickInterval);

                if (tickInterval >= TICK_INTERVAL_MAX) {
                    tickInterval = TICK_INTERVAL_MAX;
                } else {
                    tickInterval += TICK_INTERVAL_STEP;
                }

                // Without a showAgainToastIfNeeded call for five minutes, a session report is sent
                // marked inactive; reportPeriod then restarts the idle window so later ticks do
                // not repeat it.
                if (isIdle()) {
                    reportPeriod();
                }

                reportNewPeriod();

                tickDueTime = SystemClock.uptimeMillis() + tickInterval;
                handler.postAtTime(this, tickDueTime);
            }
        }
    };

    RecorderTimer(ApplicationContext appContext, String channel,String source) {
        HandlerThread thread = new HandlerThread("game-timer", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.appContext = appContext;
        this.store = GameMMKVStore.getPlatformMMKV(appContext, true);
        this.channel = channel;
        this.source = source;
    }

    /**
     * Resets the session, period, activity and toast clocks to now and takes a traffic baseline
     * from the uid's received plus sent bytes. The tick chain is reposted only when coming from
     * paused, so a second call while running keeps the current chain but still restarts the
     * clocks.
     */
    synchronized void startTimer() {
        if (appContext != null) {
            LogUtils.logInfo(TAG, "startTimer... pkg: " + appContext.getPackage());
        }

        RedPacketManager.getInstance().onResume();
        PendantManager.getInstance().onResume();

        long trafficRx = TrafficStats.getUidRxBytes(Process.myUid());
        long trafficTx = TrafficStats.getUidTxBytes(Process.myUid());
        sessionStartTime = SystemClock.elapsedRealtime();
        periodStartTime = sessionStartTime;
        lastActiveTime = SystemClock.elapsedRealtime();
        lastToastTime = SystemClock.elapsedRealtime();

        GameAdControlMmkvStore.getInstance().updateGameStartTime(sessionStartTime);

        // Integer division to KB: 5000 bytes gives 4 KB.
        lastTrafficKb = (trafficRx + trafficTx) / 1024;
        reportedTrafficKb = lastTrafficKb;

        if (paused) {
            handler.removeCallbacks(tickTask);
            tickInterval = TICK_INTERVAL_STEP;
            tickDueTime = SystemClock.uptimeMillis() + tickInterval;
            handler.postAtTime(tickTask, tickDueTime);
        }
        paused = false;

        // Counters left over from earlier runs are sent once, before any tick of this instance
        // adds to them.
        if (!started) {
            reportOldTime();
            started = true;
        }
    }

    /**
     * Pauses ticking and clears the ad-control start time. If the session is at least 2000 ms old
     * and the stored counter is nonzero, it sends the session time with the traffic since the last
     * report, then the "new" period if that is also at least 2000 ms with a nonzero counter. The
     * clocks go back to zero only when the session report is sent; otherwise the next startTimer
     * overwrites them.
     */
    synchronized void stopTimer() {
        if (appContext != null) {
            LogUtils.logInfo(TAG, "stopTimer... pkg: " + appContext.getPackage());
        }
        long trafficRx = TrafficStats.getUidRxBytes(Process.myUid());
        long trafficTx = TrafficStats.getUidTxBytes(Process.myUid());
        lastTrafficKb = (trafficRx + trafficTx) / 1024;

        GameAdControlMmkvStore.getInstance().updateGameStartTime(0);

        paused = true;
        handler.removeCallbacks(tickTask);

        if (sessionStartTime != 0) {
            long timeUsed = getTimeUsed();
            long time = SystemClock.elapsedRealtime() - sessionStartTime;
            if (timeUsed != 0 && time >= 2000 && appContext != null) {
                long trafficKbPeriod = 0;
                // Traffic is the KB difference from the last reported baseline: baseline 1200 and
                // now 1500 sends 300 and moves the baseline to 1500. A reading of zero sends zero
                // traffic.
                if (lastTrafficKb != 0) {
                    trafficKbPeriod = lastTrafficKb - reportedTrafficKb;
                    reportedTrafficKb = lastTrafficKb;
                }

                boolean active = !isIdle();
                LogUtils.logInfo(TAG, "sendRecordTimerInternal time:" + time + " " + "localSaveTime:" + timeUsed);
                GameAppManager.getInstance().sendAndResetTimeUsed(appContext.getContext(), appContext.getPackage(), time, trafficKbPeriod, false, active);
                long periodTime = SystemClock.elapsedRealtime() - periodStartTime;
                long timeUsedNew = getTimeUsedNew();

                if ((periodStartTime != 0) && (timeUsedNew != 0) && (periodTime >= 2000)) {
                    LogUtils.logInfo(TAG, "sendAndResetTimeUsedNew time:" + periodTime);
                    GameAppManager.getInstance().sendAndResetTimeUsedNew(appContext.getContext(), appContext.getPackage(), periodTime, false, active);
                }
                sessionStartTime = 0;
                lastActiveTime = 0;
                periodStartTime = 0;
            }
        }

        RedPacketManager.getInstance().onPause();
        PendantManager.getInstance().onPause();
    }

    /**
     * Uses the same checks as stopTimer but sends no traffic and leaves the timer running. After
     * sending, it opens a new session and period from now. Example: a session opened 90 s ago with
     * a nonzero counter sends 90000 ms.
     */
    public synchronized void reportPeriod() {
        if (sessionStartTime == 0) {
            return;
        }

        long time = SystemClock.elapsedRealtime() - sessionStartTime;
        long timeUsed = getTimeUsed();
        if (timeUsed != 0 && time >= 2000 && appContext != null) {
            LogUtils.logInfo(TAG, "sendRecordTimerInternal time:" + time + " " + "localSaveTime:" + timeUsed);
            GameAppManager.getInstance().sendAndResetTimeUsed(appContext.getContext(), appContext.getPackage(), time, 0, false, !isIdle());
            long periodTime = SystemClock.elapsedRealtime() - periodStartTime;
            long timeUsedNew = getTimeUsedNew();

            if ((periodStartTime != 0) && (timeUsedNew != 0) && (periodTime >= 2000)) {
                LogUtils.logInfo(TAG, "sendAndResetTimeUsedNew time:" + periodTime);
                GameAppManager.getInstance().sendAndResetTimeUsedNew(appContext.getContext(), appContext.getPackage(), periodTime, false, !isIdle());
            }

            sessionStartTime = SystemClock.elapsedRealtime();
            periodStartTime = sessionStartTime;

            if (isIdle()) {
                lastActiveTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Runs on every tick. It sends the "new" counter once the period is at least 300000 ms old and
     * the counter is nonzero, then restarts the period; with 30 s ticks this fires on the first
     * tick at or after five minutes.
     */
    public synchronized void reportNewPeriod() {
        if (periodStartTime == 0) {
            return;
        }
        long time = SystemClock.elapsedRealtime() - periodStartTime;

        if (appContext != null && time >= 5 * 60 * 1000) {
            long timeUsed = getTimeUsedNew();
            if (timeUsed != 0) {
                LogUtils.logInfo(TAG, "sendRecordTimerInternalNew time:" + time + " " + "localSaveTime:" + timeUsed);
                GameAppManager.getInstance().sendAndResetTimeUsedNew(appContext.getContext(), appContext.getPackage(), time, false, !isIdle());
                periodStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Sends any positive stored counter with the old flag set, using the stored amount rather than
     * an elapsed time and no traffic, then asks GameAppManager to report history time for the
     * package.
     */
    private void reportOldTime() {
        if (appContext == null) {
            return;
        }

        long oldTimeUsed = getTimeUsed();
        final String appId = appContext.getPackage();
        if (oldTimeUsed > 0) {
            LogUtils.logInfo(TAG, "TimeUsed sendOldTime time : " + oldTimeUsed + " appId:" + appId);
            GameAppManager.getInstance().sendAndResetTimeUsed(appContext.getContext(), appId, oldTimeUsed, 0, true, !isIdle());
        }

        long oldTimeUsedNew = getTimeUsedNew();
        if (oldTimeUsedNew > 0) {
            LogUtils.logInfo(TAG, "TimeUsed sendOldTime timeNew : " + oldTimeUsedNew + " appId:" + appId);
            GameAppManager.getInstance().sendAndResetTimeUsedNew(appContext.getContext(), appId, oldTimeUsedNew, true, !isIdle());
        }

        GameAppManager.getInstance().reportHistoryGameTime(appContext.getContext(), appId);
    }

    /**
     * Read, add and write of both per-package counters. This is not a single store operation, so
     * two calls running at the same time could lose an increment; the tick makes this call while
     * holding the instance lock.
     */
    private void saveTimeUsed(long time) {
        //record old timeUsed
        if (appContext != null) {
            MMKV store = GameMMKVStore.getPlatformMMKVByContext(appContext.getContext(), appContext.getPackage());
            long timeUsed = store.decodeLong("mmkv_vgame_time_used", 0);

            LogUtils.logInfo(TAG, "TimeUsed time : " + timeUsed + " delta:" + time);
            store.encode("mmkv_vgame_time_used", timeUsed + time);
        }

        //record new timeUsed
        saveTimeUsedNew(time);
    }

    private void saveTimeUsedNew(long time) {
        if (this.appContext != null) {
            MMKV store = GameMMKVStore.getPlatformMMKVByContext(appContext.getContext(), appContext.getPackage());
            long timeUsed = store.decodeLong("mmkv_vgame_time_used_new", 0);
            LogUtils.logInfo(TAG, "TimeUsed time : " + timeUsed + " delta:" + time);
            store.encode("mmkv_vgame_time_used_new", timeUsed + time);
        }
    }

    private long getTimeUsed() {
        if (appContext != null) {
            MMKV store = GameMMKVStore.getPlatformMMKVByContext(appContext.getContext(), appContext.getPackage());
            return store.decodeLong("mmkv_vgame_time_used", 0);
        } else {
            return 0;
        }
    }

    private long getTimeUsedNew() {
        if (appContext != null) {
            MMKV store = GameMMKVStore.getPlatformMMKVByContext(appContext.getContext(), appContext.getPackage());
            return store.decodeLong("mmkv_vgame_time_used_new", 0);
        } else {
            return 0;
        }
    }

    /**
     * Only removes posted ticks and leaves paused as it is; it takes no lock.
     */
    public void cancelTick() {
        handler.removeCallbacks(tickTask);
    }

    /**
     * Shows the configured toast when at least five minutes have passed since the last one; an
     * empty config string shows nothing. In either case the toast and activity clocks move to now,
     * and that move is what keeps isIdle false.
     */
    public void showAgainToastIfNeeded() {
        String showAgainToastContent = GameConfig.getInstance().getString("againTourchToastMsg", "");
        if (!TextUtils.isEmpty(showAgainToastContent)) {
            long span = SystemClock.elapsedRealtime() - lastToastTime;
            if (span >= (5 * 60) * 1000) {
                ToastUtils.makeToast(appContext.getContext(), showAgainToastContent, Toast.LENGTH_LONG)
                          .show();
            }
        }
        lastToastTime = lastActiveTime = SystemClock.elapsedRealtime();
    }

    /**
     * Idle once 300000 ms have passed since lastActiveTime. After stopTimer zeroes it, the
     * difference is the whole elapsed realtime, so it reads idle once the device has been up for
     * five minutes.
     */
    public boolean isIdle() {
        long idleTime = SystemClock.elapsedRealtime() - lastActiveTime;
        return idleTime >= (5 * 60) * 1000;
    }
}
