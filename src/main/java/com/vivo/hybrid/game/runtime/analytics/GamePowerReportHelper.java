/*
 * Samples the running game's CPU use in foreground and background and sends it as analytics
 * events. A one-time random draw against a configured rate decides whether the lifecycle callbacks
 * onTurnToFront, onTurnToBack, onActivityStop and onNewIntent do any work. Timing and CPU work is
 * posted to a Handler on the performance looper, so those counters are touched from that thread.
 * The activity history StringBuilder is guarded by synchronized(this) because onActivityStop
 * appends from the caller's thread. Going back reports the foreground slice and schedules
 * background sampling; returning to front reports the gap and flushes any pending background
 * sample.
 */
package com.vivo.hybrid.game.runtime.analytics;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.CpuUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 游戏功耗数据上报工具类
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class GamePowerReportHelper {
    private static final String TAG = "GamePowerReportHelper";
    private static final int MSG_BACK_TASK = 1;
    // Delay between the baseline sample and the background report; with BACK_REPORT_TIMES at 1,
    // only one such cycle is scheduled per background stay.
    private static final int BACK_REPORT_CYCLE = 900 * 1000;    //15min
    private static final int BACK_REPORT_TIMES = 1;
    // Delay after going back before the baseline sample is taken, so the first seconds in
    // background are left out of the measured window.
    private static final int BACK_TIME_NOT_COUNTED = 10 * 1000;   //10S
    private static final String PARAM_FRONT_TIME = "front_time";
    private static final String PARAM_APP_CPU_TIME = "app_cpu_time";
    private static final String PARAM_TOTAL_CPU_TIME = "total_cpu_time";
    private static final String PARAM_CPU_RATE = "cpu_rate";
    private static final String PARAM_FROM_NEW_INTENT = "fromNewIntent";
    private static final String PARAM_BACK_TIME = "back_time";

    /**记录游戏活动使用历史的标签*/
    public static final String LABEL_CONTENT = ":";
    // History markers: each section is preceded by '>>', and a background stay is closed as
    // '>>Back:<ms>' when the game returns, e.g. 'X>>Back:30000>>Front'.
    private static final String LABEL_NEXT_SECTION = ">";
    private static final String LABEL_BACK = "Back";
    private static final String LABEL_Front = "Front";
    private static final String LABEL_UNKNOWN = "unknown";
    // Cap in characters on the history sent with a background report; checkHistoryLength trims the
    // oldest part down to this.
    private static final int MAX_REPORT_CONTENT_LENGTH = 1 * 1000;
    // Short class name of the last stopped activity, or 'unknown' when the activity had no
    // component name or none has stopped yet.
    private String mLastActivity = LABEL_UNKNOWN;
    // Foreground stays and back-to-front gaps shorter than this are not reported.
    private static final long MIN_USED_TIME = 10*1000;      //10S

    // Elapsed-realtime of the last switch to background; it stays -1 until the first one, which
    // lets onTurnToFront skip the gap report on first entry.
    private long mOutTime = -1;
    // False until the first background sample of a stay takes its baseline; mBackReportCount
    // counts background reports sent in the current stay.
    private boolean mIsBackReportStart = false;
    private int mBackReportCount;
    private long mUsedTime;

    /**上次上报后台功耗时的进程 CPU 时间*/
    private long mLastAppCpuTime;

    /**上次上报后台功耗的时间，用于上报时，通过两次时间差计算当前第几次上报的后台时间*/
    private long mLastBackReportTime;

    /**前后台切换前后，开始、结束系统的 CPU 时间*/
    private long mAppCpuTimeStart;
    private long mAppCpuTimeEnd;
    private long mTotalCpuTimeStart;
    private long mTotalCpuTimeEnd;

    /**程序从后台切换到前台的打开时间*/
    private long mOpenTime;

    /**上次上报后台功耗的系统 CPU 时间，用于上报时，通过两次时间差计算当前第几次上报时系统 CPU 时间*/
    private long mLastTotalCpuTime;
    private float mCpuRate;
    private long mAppCpuTime;
    private long mTotalCpuTime;

    private final Random mRandom = new Random();
    // Sampling decision cached by isEnable: -1 means not yet drawn, 1 enabled, 0 disabled.
    private int mEnable = -1;
    private Handler mHandler = null;
    // Atomic because onNewIntent and onTurnToBack set it on the caller's thread, while
    // reportBackToFrontCost reads it on the handler thread.
    private AtomicBoolean mIsFromNewIntent = new AtomicBoolean(false);
    private static final String PARAM_LAST_ACTIVITY = "last_activity";
    private static final String PARAM_BACK_REPORT_COUNT = "back_report_count";
    private final StringBuilder mActivityUseHistory = new StringBuilder();

    private GamePowerReportHelper() {
        // All posted lambdas and MSG_BACK_TASK run on the performance looper; MSG_BACK_TASK
        // triggers a timer-driven background sample, which is not a new session.
        mHandler = new Handler(WorkerThread.getPerformanceLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_BACK_TASK:
                        recordBackPowerConsumption(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /** 标记游戏通过新的 Intent 回到前台
     */
    public void onNewIntent() {
        if (!isEnable()) {
            return;
        }
        // onTurnToBack resets this to false, so the flag only tags the next back-to-front report.
        mIsFromNewIntent.set(true);
    }

    /** 游戏从后台切换到前台
     */
    public void onTurnToFront() {
        if (!isEnable()) {
            return;
        }
        mHandler.post(() -> {
            LogUtils.logInfo(TAG, "onTurnToFront");
            mOpenTime = SystemClock.elapsedRealtime();
            synchronized (this) {
                // Closes the background section with its length only when the history ends with
                // the Back marker; e.g. mOutTime 100000 and now 130000 appends ':30000'.
                if (isNotEmptyHistory() && mActivityUseHistory.toString().endsWith(
                        LABEL_NEXT_SECTION+LABEL_BACK) && mOutTime>0) {
                    long backTime = SystemClock.elapsedRealtime()-mOutTime;
                    mActivityUseHistory.append(LABEL_CONTENT).append(backTime);
                }
                if (isNotEmptyHistory()) {
                    mActivityUseHistory.append(LABEL_NEXT_SECTION).append(LABEL_NEXT_SECTION).append(LABEL_Front);
                }
            }
            // Skipped on first entry, because no background switch has happened yet.
            if (mOutTime!=-1) {
                reportBackToFrontCost(mOpenTime-mOutTime);
            }
            // A pending MSG_BACK_TASK means background sampling was still running: sample once as
            // a new session, which never reschedules, then drop the pending message. If no
            // baseline exists yet, that call only records one.
            if (mHandler != null && mHandler.hasMessages(MSG_BACK_TASK)) {
                recordBackPowerConsumption(true);
                mHandler.removeMessages(MSG_BACK_TASK);
            }
            // Baselines for the foreground slice that onTurnToBack measures.
            mAppCpuTimeStart = CpuUtils.getProcessCpuTime();
            mTotalCpuTimeStart = CpuUtils.getCpuTotalTime();
        });
    }

    /** 游戏从前台切换到后台
     */
    public void onTurnToBack() {
        if (!isEnable()) {
            return;
        }
        mIsFromNewIntent.set(false);
        mHandler.post(() -> {
            mOutTime = SystemClock.elapsedRealtime();
            // Foreground time since the last onTurnToFront. Stays under 10 s return here, which
            // also skips the history marker, the state reset and the background sampling.
            mUsedTime = mOutTime - mOpenTime;
            LogUtils.logInfo(TAG, "onTurnToBack mUsedTime:"+mUsedTime);
            if (mUsedTime < MIN_USED_TIME) {
                return;
            }
            //获取 CPU 时间
            mAppCpuTimeEnd = CpuUtils.getProcessCpuTime();
            mTotalCpuTimeEnd = CpuUtils.getCpuTotalTime();
            //计算前台功耗
            calcFrontPowerConsumption();
            //上报前台功耗
            reportFrontPowerConsumption();
            synchronized(this) {
                mActivityUseHistory.append(LABEL_NEXT_SECTION).append(LABEL_NEXT_SECTION).append(LABEL_BACK);
            }
            // Resets per-stay state so background sampling starts from a fresh baseline.
            mOpenTime = 0;
            mIsBackReportStart = false;
            mBackReportCount = 0;
            // The first run after 10 s only stores the baseline and schedules the next run 15
            // minutes later; that second run sends the single background report.
            mHandler.sendEmptyMessageDelayed(MSG_BACK_TASK, BACK_TIME_NOT_COUNTED);
        });

    }

    /** 记录停止的 Activity 到使用历史
     */
    public void onActivityStop(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isEnable()) {
            return;
        }
        // onActivityStop runs on the caller's thread, so it takes the same lock as the
        // handler-side appends.
        synchronized (this) {
            // Adds the '>>' separator only when there is already an entry to separate from.
            if (isNotEmptyHistory()) {
                mActivityUseHistory.append(LABEL_NEXT_SECTION).append(LABEL_NEXT_SECTION);
            }
            ComponentName componentName = activity.getComponentName();
            if (componentName != null) {
                mActivityUseHistory.append(componentName.getShortClassName());
                mLastActivity = componentName.getShortClassName();
            } else {
                mActivityUseHistory.append(LABEL_UNKNOWN);
                mLastActivity = LABEL_UNKNOWN;
            }
        }
    }

    /**
     * 按配置的采样率随机决定是否开启功耗上报
     */
    private boolean isEnable() {
        // Drawn once per instance. With the default rate of about 0.2, a nextDouble() of 0.15
        // enables reporting for the life of this singleton, and 0.35 disables it.
        if (mEnable == -1) {
            GameConfig gameConfig = GameConfig.getInstance();
            double samplingRate = gameConfig.getDouble("powerConsumptionReportSwitch",
                    0.20000000298023224);
            double randomValue = mRandom.nextDouble();
            LogUtils.logWarning(TAG, "Power consumption config: randomValue=" + randomValue + ", samplingRate=" + samplingRate);
            mEnable = (randomValue < samplingRate) ? 1 : 0;
            return mEnable == 1;
        }
        return mEnable == 1;
    }

    /**
     * 计算前台功耗数据
     */
    private void calcFrontPowerConsumption() {
        // getCpuTime yields -1 if either reading is -1; a non-positive total leaves mCpuRate at
        // its previous value.
        mAppCpuTime = getCpuTime(mAppCpuTimeStart, mAppCpuTimeEnd);
        mTotalCpuTime = getCpuTime(mTotalCpuTimeStart, mTotalCpuTimeEnd);
        if (mTotalCpuTime <= 0) {
            return;
        }
        // The process's share of total CPU time, e.g. 300 app units over 6000 total gives 0.05.
        mCpuRate = (float) mAppCpuTime / mTotalCpuTime;
    }

    /**
     * 上报前台功耗数据
     */
    protected void reportFrontPowerConsumption() {
        // Readings that are -1 or did not advance are logged and not sent.
        if (mAppCpuTime <= 0 || mTotalCpuTime <= 0) {
            LogUtils.logWtf(TAG, "Front CPU error: appCpuTime=" + mAppCpuTime + ", totalCpuTime=" + mTotalCpuTime);
            return;
        }
        LogUtils.logInfo(TAG, "reportFrontPowerConsumption");
        AppInfo appinfo = GameRuntime.getInstance().getAppInfo();
        Map<String, String> params = new HashMap<>();
        if (appinfo != null) {
            params.put("rpk_version", String.valueOf(appinfo.getVersionCode()));
        }
        params.put(PARAM_FRONT_TIME, Long.toString(mUsedTime));
        params.put(PARAM_APP_CPU_TIME, Long.toString(mAppCpuTime));
        params.put(PARAM_TOTAL_CPU_TIME, Long.toString(mTotalCpuTime));
        params.put(PARAM_CPU_RATE, Float.toString(mCpuRate));
        // Non-instant report; reportSingleWithBasic adds package and source fields.
        GameReportHelper.reportSingleWithBasic("00531|068", params, false);
    }

    /** 记录回后台功耗信息
     */
    private void recordBackPowerConsumption(boolean isNewSession) {
        LogUtils.logInfo(TAG, "recordBackPowerConsumption isNewSession:"+isNewSession+" mIsBackReportStart:"+mIsBackReportStart);
        // The first call in a background stay only stores baselines. Later calls report the deltas
        // since the previous call and then move the baselines forward.
        if (!mIsBackReportStart) {
            mLastBackReportTime = SystemClock.elapsedRealtime();
            mLastAppCpuTime = CpuUtils.getProcessCpuTime();
            mLastTotalCpuTime = CpuUtils.getCpuTotalTime();
            mIsBackReportStart = true;
        } else {
            mBackReportCount++;
            long nowBackTime = SystemClock.elapsedRealtime();
            long appCpuTime = CpuUtils.getProcessCpuTime();
            long totalCpuTime = CpuUtils.getCpuTotalTime();
            reportBackPowerConsumption(nowBackTime,
                    getCpuTime(mLastAppCpuTime, appCpuTime),
                    getCpuTime(mLastTotalCpuTime, totalCpuTime));
            mLastBackReportTime = nowBackTime;
            mLastAppCpuTime = appCpuTime;
            mLastTotalCpuTime = totalCpuTime;
        }
        // Reschedules only timer-driven calls, and only until BACK_REPORT_TIMES reports are done;
        // the new-session call from onTurnToFront never reschedules.
        if (!isNewSession && mBackReportCount < BACK_REPORT_TIMES) {
            mHandler.sendEmptyMessageDelayed(MSG_BACK_TASK, BACK_REPORT_CYCLE);
        }
    }

    /**
     * 上报后台功耗数据
     **/
    private void reportBackPowerConsumption(long nowBackTime, long appCpuTime, long totalCpuTime) {
        if (appCpuTime <= 0 || totalCpuTime <= 0) {
            LogUtils.logWtf(TAG, "Back CPU error: appCpuTime=" + appCpuTime + ", totalCpuTime=" + totalCpuTime);
            return;
        }
        String history;
        synchronized (this) {
            // Trimmed under the same lock as the appends, so the copied string has at most 1000
            // characters.
            checkHistoryLength();
            history = mActivityUseHistory.toString();
        }
        AppInfo appinfo = GameRuntime.getInstance().getAppInfo();
        Map<String, String> params = new HashMap<>();
        if (appinfo != null) {
            params.put("rpk_version", String.valueOf(appinfo.getVersionCode()));
        }
        params.put(PARAM_APP_CPU_TIME, Long.toString(appCpuTime));
        params.put(PARAM_TOTAL_CPU_TIME, Long.toString(totalCpuTime));
        params.put(PARAM_CPU_RATE, Float.toString((float) appCpuTime / totalCpuTime));
        params.put(PARAM_BACK_REPORT_COUNT, Integer.toString(mBackReportCount));
        // Interval since the previous sample, e.g. a baseline at 10 s and a report at 910 s gives
        // 900000 ms.
        params.put(PARAM_BACK_TIME, Long.toString(nowBackTime - mLastBackReportTime));
        params.put("activity_history", history);
        params.put(PARAM_LAST_ACTIVITY, mLastActivity);

        LogUtils.logWarning(TAG, "BackPowerConsumption: back_report_count=" + mBackReportCount
                + ", back_time=" + (nowBackTime - mLastBackReportTime));
        GameReportHelper.reportSingleWithBasic("00532|068", params, false);
    }

    // Receives the time spent in background; gaps under 10 s are ignored.
    private void reportBackToFrontCost(long time) {
        if (time<MIN_USED_TIME) {
            LogUtils.logInfo(TAG, "reportBackToFrontCost skip time:"+time);
            return;
        }
        LogUtils.logInfo(TAG, "reportBackToFrontCost");
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_BACK_TIME, Long.toString(time));
        // AtomicBoolean.toString gives 'true' or 'false'.
        params.put(PARAM_FROM_NEW_INTENT, mIsFromNewIntent.toString());
        GameReportHelper.reportSingleWithBasic("00533|068", params, false);
    }

    /**
     * 获取 CPU 时间差，任一值无效时返回 -1
     */
    private long getCpuTime(long start, long end) {
        // A reading of -1 makes the difference -1, which the report methods then reject as
        // non-positive.
        if (start == -1 || end == -1) {
            return -1;
        }
        return end - start;
    }

    /**
     * 使用历史是否非空
     */
    private boolean isNotEmptyHistory() {
        return !TextUtils.isEmpty(mActivityUseHistory);
    }

    /**
     * 使用历史过长时只保留末尾部分
     */
    private void checkHistoryLength() {
        if (mActivityUseHistory.length() > MAX_REPORT_CONTENT_LENGTH) {
            // Deletes from the front so the newest entries remain, e.g. length 1250 removes the
            // first 250 characters.
            mActivityUseHistory.delete(0, mActivityUseHistory.length() - MAX_REPORT_CONTENT_LENGTH);
        }
    }

    // Lazy holder: the instance and its handler are created on the first getInstance call.
    public static GamePowerReportHelper getInstance() {
        return GamePowerReportHelperHolder.instance;
    }

    private static class GamePowerReportHelperHolder {
        private static GamePowerReportHelper instance = new GamePowerReportHelper();
    }
}
