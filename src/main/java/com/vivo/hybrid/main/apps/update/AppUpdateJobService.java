/*
 * Runs a periodic, persisted JobScheduler job that checks installed apps for updates, plus static
 * helpers that schedule or cancel it. schedule() builds the job once per process unless forced,
 * tracked by the static initiated flag, which cancelJob() and each finished run clear. When the
 * job starts, onStartJob() begins an update check and posts a one-minute fallback finish message;
 * the check's callback replaces it with an immediate one, and a main-thread handler calls
 * jobFinished(). Both the reschedule decision and the power-connected record, which the wake-up
 * receiver also reads, depend on that record's trailing count.
 */
package com.vivo.hybrid.main.apps.update;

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
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.report2.DownloadReporter;
import com.vivo.hybrid.main.report2.DownloadReporterFactory;

import java.security.SecureRandom;
import java.util.HashMap;

public class AppUpdateJobService extends JobService {

    /**
     * Set after a successful schedule and cleared by cancelJob() and by every finished run, so
     * schedule() rebuilds the job only when this is false or when forced.
     */
    private static volatile boolean initiated;

    private Handler handler;

    /**
     * Guards handler, which onDestroy() clears on the main thread while sendFinishMessage() may
     * run from the update callback.
     */
    private Object lock = new Object();

    public static synchronized void schedule(Context context, boolean ignoreScheduled) {
        if (initiated && !ignoreScheduled) {
            Logger.warn("AppUpdateJobService", "AppUpdateJobService have initiated.");
        } else {
            DownloadReporter reporter = DownloadReporterFactory.forPackage(
                    "com.vivo.singularity");
            // With no apps nothing is scheduled and initiated stays false, so a later call tries
            // again; the stale-job cancel below still runs.
            if (AppManager.getInstance().getAppCount() > 0) {
                try {
                    scheduleAppUpdateJob(context);
                } catch (RuntimeException e) {
                    Logger.warn("AppUpdateJobService", "schedule rpk check update service failed.",
                            e);
                    reporter.onFailed(context, null, 1005,
                            "schedule rpk check update service failed.", true);
                    // Returning here skips cancelStaleJob() and leaves initiated false.
                    return;
                }
                initiated = true;
            }
        }
        cancelStaleJob(context);
    }

    /**
     * Removes any job under the install-job id; on Android 7.0 and later it cancels only when
     * getPendingJob() finds one.
     */
    private static void cancelStaleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context
                .JOB_SCHEDULER_SERVICE);
        int jobId = apkInstallJobId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (jobScheduler.getPendingJob(apkInstallJobId()) != null) {
                jobScheduler.cancel(jobId);
            }
        } else {
            jobScheduler.cancel(jobId);
        }
    }

    private static void scheduleAppUpdateJob(Context context) throws IllegalArgumentException {
        Logger.info("AppUpdateJobService", "scheduleAppUpdateJob");
        JobInfo.Builder builder = new JobInfo.Builder(rpkUpdateJobId(), new ComponentName
                (context.getPackageName(), AppUpdateJobService.class.getName()));
        builder.setPeriodic(AppPrefs.getUpdateInterval(context) + randomDelay());
        builder.setPersisted(true);
        int networkType = ConfigManager2.getInstance(context).getInt("networkType",
                JobInfo.NETWORK_TYPE_UNMETERED);
        // valid value
        if (networkType >= JobInfo.NETWORK_TYPE_NONE
                && networkType <= JobInfo.NETWORK_TYPE_CELLULAR) {
            builder.setRequiredNetworkType(networkType);
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        }

        // Logs the configured value as read, which differs from the type applied when it was out
        // of range.
        Logger.error("AppUpdateJobService", "networkType = " + networkType);

        // In Android 7.0, we should check the same job in JobScheduler.
        int successResult = 0;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context
                .JOB_SCHEDULER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (jobScheduler.getPendingJob(rpkUpdateJobId()) == null) {
                successResult = jobScheduler.schedule(builder.build());
            } else {
                Logger.info("AppUpdateJobService", "Exist the same job in JobScheduler.");
            }
        } else {
            successResult = jobScheduler.schedule(builder.build());
        }

        if (successResult == JobScheduler.RESULT_SUCCESS) {
            Logger.info("AppUpdateJobService", "Success to shcedule app update job.");
        } else {
            Logger.error("AppUpdateJobService", "Wrong to shcedule app update job.");
        }
    }

    /**
     * Cancels the install job when jobService is "apk_install_job" and the update job for any
     * other value, then clears initiated so the next schedule() call builds the job again.
     */
    public static synchronized void cancelJob(Context context, String jobService) {
        int jobId = rpkUpdateJobId();
        if (TextUtils.equals("apk_install_job", jobService)) {
            jobId = apkInstallJobId();
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context
                .JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(jobId);
        initiated = false;
    }

    // Random extra delay of up to 30 minutes
    private static int randomDelay() {
        // nextFloat() lies in [0, 1), so the result ranges from 0 to 1,799,999 ms; for example 0.5
        // gives 900,000 ms, or 15 minutes.
        return (int) (new SecureRandom().nextFloat() * (30 * 60 * 1000));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler has to exist before onStartJob(), since sendFinishMessage() drops the
        // message while it is null.
        initHandler();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        int jobId = params.getJobId();

        // We should not not operate other job.
        if (jobId == rpkUpdateJobId()) {
            Logger.info("AppUpdateJobService", "start app update job");
            if (AppManager.getInstance().getAppCount() > 0) {
                // A stored count of 0 marks a first attempt: "<timestamp>-0" gives true, while
                // "-1" or "-2" gives false.
                final boolean isFirst = AppPrefs.getPowerConnectedCount(this).endsWith("-0");
                // Posts a finish message delayed by one minute so the job still ends if the update
                // callback never arrives; a callback result replaces it.
                sendFinishMessage(params, true, isFirst);
                AppUpdateManager.getInstance(this).checkUpdateOnLaunch(new
                        UpdateCallbacks.UpdateResultCallback() {
                            @Override
                            public void onUpdateResult(boolean result, long networkTx, long networkRx) {
                                reportUpdateCheck(result, networkTx, networkRx);
                                // A successful check finishes with no reschedule and stores count
                                // 0; a failed first attempt asks for a reschedule and stores 1, so
                                // the retry itself is not retried when it also fails.
                                if (result) {
                                    sendFinishMessage(params, false, false);
                                } else {
                                    sendFinishMessage(params, false, isFirst);
                                }
                            }
                        });
                // true tells JobScheduler the work goes on until the handler calls jobFinished().
                return true;
            } else {
                // With no apps left to check, the periodic job cancels itself.
                cancelJob(this, "rpk_update_job");
                return false;
            }
        } else {
            Logger.error("AppUpdateJobService", " get an inrelevant job id. job params = " +
                    params);
        }
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        Logger.info("AppUpdateJobService", "onStopJob()");
        // Returning true asks JobScheduler to reschedule the interrupted run.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (lock) {
            if (handler != null) {
                // Dropping queued messages keeps jobFinished() from running after destroy, and the
                // null handler makes late callbacks log and return.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
    }

    private void sendFinishMessage(final JobParameters params, boolean withDelay, boolean
            isFirst) {
        synchronized (lock) {
            if (handler != null) {
                // Only one finish message stays queued, so an immediate result replaces the
                // pending one-minute fallback.
                handler.removeMessages(1);
                Message obtain = handler.obtainMessage(1, params);
                obtain.arg1 = isFirst ? 1 : 0;

                if (withDelay) {
                    handler.sendMessageDelayed(obtain, 60 * 1000);
                } else {
                    handler.sendMessage(obtain);
                }
            } else {
                Logger.info("AppUpdateJobService", "Null of mHandler");
            }
        }
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (1 == msg.what && msg.obj != null) {
                    JobParameters params = (JobParameters) msg.obj;
                    boolean isFirst = msg.arg1 == 1;
                    // arg1 doubles as the reschedule flag
                    jobFinished(params, isFirst);
                    // Clearing initiated lets the next schedule() call reach
                    // scheduleAppUpdateJob() again, which on Android 7.0 and later skips a job
                    // still pending.
                    initiated = false;
                    if (params.getJobId() == rpkUpdateJobId()) {
                        // Stores count 1 after a first attempt and 0 otherwise, with the current
                        // time; the wake-up receiver reads this same record for its daily limit.
                        AppPrefs.setPowerConnectedCount(AppUpdateJobService.this, isFirst ? 1 :
                                0, System.currentTimeMillis());
                    }
                } else {
                    Logger.info("AppUpdateJobService", "!MSG_FINISH_JOB or Null of JobParameters" +
                            ".");
                }
            }
        };
    }

    private void reportUpdateCheck(boolean result, long networkTx, long networkRx) {
        ConfigManager2 configManager2ManagerServer = ConfigManager2.getInstance(AppUpdateJobService
                .this);
        boolean isReport = configManager2ManagerServer.getBoolean("updateCheckReportSwitch",
                false);
        int trafficSize = configManager2ManagerServer.getInt("updateCheckTrafficSize", 0);

        if (isReport) {
            // Reports only when the switch is on and the check either failed or used more than
            // trafficSize in tx plus rx; with trafficSize 1000, a success with 300 sent and 500
            // received (800) is skipped.
            if (result && networkTx + networkRx <= trafficSize) {

            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("job_type", "rpk_update_job");
                map.put("request_result", String.valueOf(result ? 1 : 0));
                map.put("network_type", String.valueOf(UpdateCallbacks.getNetworkType
                        (AppUpdateJobService.this)));
                map.put("network_tx", String.valueOf(networkTx));
                map.put("network_rx", String.valueOf(networkRx));
                StatisticsReporter.reportEvent(AppUpdateJobService.this, "00060|022", map, true);
            }
        }
    }

    private static int rpkUpdateJobId() {
        return 1419152601;
    }

    private static int apkInstallJobId() {
        return -391890570;
    }
}
