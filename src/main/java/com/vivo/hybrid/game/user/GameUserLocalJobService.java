/*
 * Schedules and runs two jobs: a persisted periodic job that calls
 * GameUserSettings.requestLocalTaskServer, and a one-shot job set for the next 12:00 that shows a
 * center push through GameLocalNotiManager. Both need an unmetered network. The synchronized
 * startSchedule and the static initiated flag stop repeated scheduling, and a stored timestamp
 * throttles rescheduling to one attempt every 15 minutes. When the periodic job runs, the service
 * keeps it open and ends it through a main-looper Handler message, either when the server callback
 * arrives or after one minute.
 */
package com.vivo.hybrid.game.user;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.security.SecureRandom;
import java.util.Calendar;

public class GameUserLocalJobService extends JobService {

    private static final String TAG = "GameUserLocalJobService";
    /**
     * onStartJob and stopJobSchedule tell the two jobs apart by these ids.
     */
    private static final int JOB_ID_APP = 1068457396;
    private static final int JOB_ID_PUSH = 503251508;
    /**
     * Guards mHandler between onDestroy and sendFinishMessage, which can be reached from the
     * server callback's thread.
     */
    private Object lock = new Object();

    /**
     * Set after scheduleUserLocalJob returns without throwing, even when it skipped scheduling or
     * the schedule failed. It is cleared by stopJobSchedule and whenever a finish message is
     * handled.
     */
    private static volatile boolean initiated = false;
    /**
     * Upper bound for randomDelay and the override deadline of the noon job.
     */
    private static final long maxDelay = GameUserSettings.DELAY_UNIT * 30L;

    public GameUserLocalJobService() {
    }

    /**
     * hadGetFeature true bypasses both the initiated check and the 15-minute throttle. A
     * scheduling exception leaves initiated unchanged, so a later call tries again.
     */
    public static synchronized void startSchedule(Context context, boolean hadGetFeature, long delayTime) {
        if (!GameUserSettings.getInstance().isUserLocalEnabled()) {
            return;
        }
        if (initiated && !hadGetFeature) {
            LogUtils.logDebug(TAG, "AppUpdateJobService have initiated.");
            return;
        }
        try {
            scheduleUserLocalJob(context, delayTime, hadGetFeature);
        } catch (Exception e) {
            LogUtils.logError(TAG, "schedule rpk check update service failed.", e);
            return;
        }
        initiated = true;
    }

    private static void scheduleUserLocalJob(Context context, long eagerTime, boolean hadGetFeature) throws IllegalArgumentException {
        long minute = eagerTime / 60000;
        LogUtils.logInfo(TAG, "scheduleUserLocalJob delayTime: " + minute + "min");
        long latestTime = MMKVUtils.getUserLocalRequestMMKV().getLong("job_scheduler_time", 0L);
        long currentTime = System.currentTimeMillis();
        // Skips when the last successful schedule was under 900,000 ms ago. For example, 10
        // minutes after it the call returns, and 16 minutes after it scheduling proceeds.
        if (!hadGetFeature && latestTime != 0L && currentTime < latestTime + (60000 * 15)) {
            LogUtils.logInfo(TAG, "scheduleUserLocalJob not update...");
            return;
        }
        // Period = PERIOD_BASE + a random value in [0, maxDelay), plus eagerTime when positive, so
        // devices do not all run at the same moment.
        long latency = GameUserSettings.PERIOD_BASE + randomDelay();
        if (eagerTime > 0) {
            latency += eagerTime;
        }
        JobInfo.Builder builder = new JobInfo.Builder(getUserJobId(), new ComponentName(context.getPackageName(), GameUserLocalJobService.class.getName()));
        builder.setPeriodic(latency);
        LogUtils.logInfo(TAG, "scheduleUserLocalJob setPeriodic:" + latency / 60000 + "min");
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = 0;
        // From API 24, a pending job with this id is kept as it is. result then stays 0, which is
        // not RESULT_SUCCESS, so "Wrong" is logged and the timestamp is not refreshed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (jobScheduler.getPendingJob(getUserJobId()) == null) {
                result = jobScheduler.schedule(builder.build());
            } else {
                LogUtils.logInfo(TAG, "Exist the same job in JobScheduler.");
            }
        } else {
            // Below API 24, no pending-job check is made; scheduling the same id replaces the
            // existing job.
            result = jobScheduler.schedule(builder.build());
        }
        if (result == JobScheduler.RESULT_SUCCESS) {
            // Written only on success; this is the value the 15-minute throttle reads.
            MMKVUtils.getUserLocalRequestMMKV().putLong("job_scheduler_time", System.currentTimeMillis());
            LogUtils.logInfo(TAG, "Success to schedule UserLocalJob.");
        } else {
            LogUtils.logWtf(TAG, "Wrong to schedule UserLocalJob.");
        }
    }

    /**
     * Builds a one-shot job with a minimum latency of the time left until 12:00 and an override
     * deadline of maxDelay. It has no initiated or timestamp guard.
     */
    public static void scheduleNoonJob(Context context) throws IllegalArgumentException {
        long eagerTime = getDelayTimeTo12();
        long minute = eagerTime / 60000;
        LogUtils.logInfo(TAG, "scheduleUserLocalJob delayTime: " + minute + "min");
        JobInfo.Builder builder = new JobInfo.Builder(getPushJobId(), new ComponentName(context.getPackageName(), GameUserLocalJobService.class.getName()));
        builder.setMinimumLatency(eagerTime);
        builder.setOverrideDeadline(maxDelay);
        LogUtils.logInfo(TAG, "scheduleUserLocalJob setMinimumLatency:" + minute + "min");
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (jobScheduler.getPendingJob(getPushJobId()) == null) {
                result = jobScheduler.schedule(builder.build());
            } else {
                LogUtils.logInfo(TAG, "Exist the same job in JobScheduler.");
            }
        } else {
            result = jobScheduler.schedule(builder.build());
        }
        if (result == JobScheduler.RESULT_SUCCESS) {
            LogUtils.logInfo(TAG, "Success to schedule UserLocalJob.");
        } else {
            LogUtils.logWtf(TAG, "Wrong to schedule UserLocalJob.");
        }
    }

    // Milliseconds until the next 12:00, or a random delay if that cannot be computed.
    private static long getDelayTimeTo12() {
        long delay;
        try {
            Calendar now = Calendar.getInstance();
            // Milliseconds since midnight, ignoring milliseconds. At 09:30:00, passTime is
            // 34,200,000, so the delay is 9,000,000 ms (150 min). At 15:00, the delay is
            // 86,400,000 − 54,000,000 + 43,200,000 = 75,600,000 ms (21 h). At exactly 12:00:00, it
            // is a full 24 h.
            long passTime = now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                    + now.get(Calendar.MINUTE) * 60 * 1000
                    + now.get(Calendar.SECOND) * 1000;
            long targetTime = 12 * 60 * 60 * 1000;
            if (targetTime > passTime) {
                delay = targetTime - passTime;
            } else {
                delay = (24 * 60 * 60 * 1000) - passTime + targetTime;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "getDelayTimeTo12 failed", e);
            delay = randomDelay();
        }
        return delay;
    }

    /**
     * Cancels the given job and clears initiated so the next startSchedule schedules again.
     */
    public static synchronized void stopJobSchedule(Context context, int jobId) {
        LogUtils.logInfo(TAG, "stopJobSchedule...");
        ((JobScheduler) context.getSystemService("jobscheduler")).cancel(jobId);
        initiated = false;
    }

    private static int randomDelay() {
        SecureRandom ra = new SecureRandom();
        // nextFloat is in [0, 1), so the result lies in [0, maxDelay).
        return (int) (ra.nextFloat() * maxDelay);
    }

    private Handler mHandler;
    private static final int MSG_FINISH_JOB = 1;
    /**
     * One minute: how long the periodic job may stay open before it is finished anyway.
     */
    private static final int DELAY_MSG_FINISH_JOB = 1 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler must exist before onStartJob, or sendFinishMessage only logs.
        initHandler();
    }

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        try {
            if (jobParams.getJobId() == getUserJobId()) {
                LogUtils.logInfo(TAG, "onStartJob... game_user_local_request");
                // When the feature is off, the periodic job cancels itself and reports no pending
                // work.
                if (!GameUserSettings.getInstance().isUserLocalEnabled()) {
                    stopJobSchedule(getApplication(), getUserJobId());
                    return false;
                }
                // Queues the one-minute finish first, so the job still ends if the server callback
                // never comes.
                sendFinishMessage(jobParams, true);
                LogUtils.logInfo(TAG, "start job requestLocalTaskServer...");
                GameUserSettings.getInstance().requestLocalTaskServer(new GameUserSettings.Callback2() {
                    @Override
                    public void onResult(boolean isNoNet) {
                        if (isNoNet) {
                            sendFinishMessage(jobParams, false);
                        } else {
                            sendFinishMessage(jobParams, false);
                        }
                    }
                });
                // Returning true keeps the job open until the handler calls jobFinished.
                return true;
            } else if (jobParams.getJobId() == getPushJobId()) {
                LogUtils.logInfo(TAG, "onStartJob... game_nonet_center_push");
                // The push job does its work synchronously; if the push is disabled, it cancels
                // its own job.
                if (GameUserSettings.getInstance().isNoNetPushEnabled()) {
                    GameLocalNotiManager.getInstance().tryShowCenterPush(getApplication());
                    return false;
                }
                stopJobSchedule(getApplication(), getPushJobId());
                return false;
            }
            LogUtils.logWtf(TAG, " get an inrelevant job id. job params = " + jobParams);
            return false;
        } catch (Exception e) {
            LogUtils.logError(TAG, "onStartJob failed", e);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtils.logInfo(TAG, "onStopJob()");
        // Returning true asks JobScheduler to reschedule a job that was stopped early.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (lock) {
            if (mHandler != null) {
                // Drops any pending finish. Nulling the handler makes later sendFinishMessage
                // calls only log.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    private void sendFinishMessage(JobParameters jobParams, boolean isDelay) {
        synchronized (lock) {
            if (mHandler != null) {
                // Only the latest finish message stays queued, so the callback's immediate finish
                // replaces the one-minute one.
                mHandler.removeMessages(MSG_FINISH_JOB);
                Message msg = mHandler.obtainMessage(MSG_FINISH_JOB, jobParams);
                if (isDelay) {
                    mHandler.sendMessageDelayed(msg, DELAY_MSG_FINISH_JOB);
                } else {
                    mHandler.sendMessage(msg);
                }
            } else {
                LogUtils.logInfo(TAG, "Null of mHandler");
            }
        }
    }

    private void initHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (MSG_FINISH_JOB == msg.what && msg.obj != null) {
                    JobParameters parameters = (JobParameters) msg.obj;
                    // Finishes without asking for a reschedule, and clears initiated so
                    // startSchedule may schedule again.
                    jobFinished(parameters, false);
                    initiated = false;
                } else {
                    LogUtils.logInfo(TAG, "!MSG_FINISH_JOB or Null of JobParameters.");
                }
            }
        };
    }

    private static int getUserJobId() {
        return JOB_ID_APP;
    }

    private static int getPushJobId() {
        return JOB_ID_PUSH;
    }

}
