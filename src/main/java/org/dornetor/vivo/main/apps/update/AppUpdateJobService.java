/*
 * Schedules and runs a persisted, periodic JobScheduler job that checks for updates of the apps
 * known to AppManager. start() schedules the job only while AppManager holds apps and then sets
 * the static initiated flag, and cancelJob removes the job and clears that flag. onStartJob hands
 * the work to AppUpdateManager and finishes asynchronously. A 60-second fallback message and the
 * check's callback both go through one main-thread Handler, and each new finish message replaces
 * any still pending. The retry count in AppPrefs, written when a job finishes, decides whether a
 * failed or timed-out run asks the system to run it again.
 */
package org.dornetor.vivo.main.apps.update;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;

import java.security.SecureRandom;
import java.util.HashMap;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.apps.AppManager;
import org.dornetor.vivo.main.report.DownloadEventListener;
import org.dornetor.vivo.main.report.DownloadListenerFactory;

public class AppUpdateJobService extends JobService {

    private static final String TAG = "AppUpdateJobService";
    private static final int MSG_FINISH_JOB = 0x01;
    private Handler handler;

    /**
     * Static and volatile because the static synchronized start/cancelJob methods and the
     * main-thread Handler both use it. It becomes true only after a schedule call that throws
     * nothing. It is cleared by cancelJob and by every finish message.
     */
    private static volatile boolean initiated = false;

    /**
     * Guards handler between onDestroy, which nulls it, and sendFinishMessage; handleMessage
     * itself runs without this lock.
     */
    private Object lock = new Object();

    /**
     * Fixed id of the periodic update job, used when scheduling, when matching in onStartJob and
     * when cancelling.
     */
    private static int getUpdateJobId() {
        return 1419152601;
    }

    /**
     * Second fixed id; this class cancels it in cancelAppUpdateJob and cancelJob, and never
     * schedules it.
     */
    private static int getApkInstallJobId() {
        return -391890570;
    }

    /**
     * success is false only when the load fails; the two longs come from the load result, or are 0
     * and 0 when no request was sent.
     */
    public interface AppUpdateCallback {
        void onUpdateChecked(boolean success, long startTime, long endTime);
    }

    /**
     * With reboot false and the flag already set, this only logs. reboot true forces a new
     * schedule attempt. With no apps, nothing is scheduled and the flag keeps its value. A
     * RuntimeException from scheduling is reported with code 1005 and returns early, skipping the
     * cancel step and leaving the flag unset.
     */
    public static synchronized void start(Context context, boolean reboot) {
        if (initiated && !reboot) {
            SdkLogger.warn(TAG, "AppUpdateJobService have initiated.");
        } else {
            DownloadEventListener recorder = DownloadListenerFactory
                .getListener("com.vivo.singularity");
            if (AppManager.getInstance().getAppCount() > 0) {
                try {
                    scheduleAppUpdateJob(context);
                } catch (RuntimeException e) {
                    SdkLogger.error(TAG, "schedule rpk check update service failed.", e);
                    recorder.onError(null, 1005,
                            "schedule rpk check update service failed.");
                    return;
                }
                initiated = true;
            }
        }
        // Every path except the early failure return ends by cancelling the job under the second
        // id.
        cancelAppUpdateJob(context);
    }

    private static void cancelAppUpdateJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = getApkInstallJobId();
        // getPendingJob exists from API 24; on older releases cancel is called directly, and
        // JobScheduler treats cancelling an unknown id as a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobInfo jobInfo = jobScheduler.getPendingJob(getApkInstallJobId());
            if (jobInfo != null) {
                jobScheduler.cancel(jobId);
            }
        } else {
            jobScheduler.cancel(jobId);
        }
    }

    private static void scheduleAppUpdateJob(Context context) throws IllegalArgumentException {
        SdkLogger.debug(TAG, "scheduleAppUpdateJob");
        JobInfo.Builder builder = new JobInfo.Builder(getUpdateJobId(), new ComponentName(
                context.getPackageName(), AppUpdateJobService.class.getName()));
        // Period is the stored interval plus 0–30 minutes of jitter, e.g. 14,400,000 + 900,000 =
        // 15,300,000 ms.
        builder.setPeriodic(AppPrefs.getUpdateInterval(context) + randomDelay());
        // 设置设备重启后，是否重新执行任务
        builder.setPersisted(true);
        int networkType;
        ConfigManager2 configManager = ConfigManager2.getInstance(context);
        networkType = configManager.getInt("networkType", JobInfo.NETWORK_TYPE_UNMETERED);
        // JobInfo network types run from NETWORK_TYPE_NONE (0) to NETWORK_TYPE_CELLULAR (4). A
        // configured value outside that range, e.g. 5, falls back to NETWORK_TYPE_UNMETERED, which
        // is also the default when the key is absent.
        if (networkType >= JobInfo.NETWORK_TYPE_NONE && networkType <= JobInfo.NETWORK_TYPE_CELLULAR) {
            builder.setRequiredNetworkType(networkType);
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        }

        SdkLogger.error(TAG, "networkType = " + networkType);

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = 0;
        // From API 24, an already pending job with the same id is kept as it is, so a new period
        // or network type from this builder is not applied. In that case result stays 0 and the
        // failure line is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobInfo jobInfo = jobScheduler.getPendingJob(getUpdateJobId());
            if (jobInfo == null) {
                result = jobScheduler.schedule(builder.build());
            } else {
                SdkLogger.debug(TAG, "Exist the same job in JobScheduler.");
            }
        } else {
            result = jobScheduler.schedule(builder.build());
        }

        if (result == JobScheduler.RESULT_SUCCESS) {
            SdkLogger.debug(TAG, "Success to shcedule app update job.");
        } else {
            SdkLogger.error(TAG, "Wrong to shcedule app update job.");
        }
    }

    /**
     * Any name other than "apk_install_job", including "rpk_update_job", cancels the update job.
     * The flag is cleared in both cases, so the next start() schedules again.
     */
    public static synchronized void cancelJob(Context context, String jobName) {
        int jobId = getUpdateJobId();
        if ("apk_install_job".equals(jobName)) {
            jobId = getApkInstallJobId();
        }
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(jobId);
        initiated = false;
    }

    /**
     * nextFloat is in [0, 1), so the delay is 0 up to just under 1,800,000 ms; e.g. 0.5 gives
     * 900,000 ms (15 minutes).
     */
    private static int randomDelay() {
        SecureRandom random = new SecureRandom();
        final float value = random.nextFloat();
        int delay = (int)(value * (30 * 60 * 1000));
        return delay;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The Handler must exist before onStartJob runs, because sendFinishMessage only logs when
        // it is null.
        initHandler();
    }

    @Override
    /** 任务入口 */
    public boolean onStartJob(final JobParameters params) {
        SdkLogger.debug(TAG, "onStartJob()");
        int jobId = params.getJobId();
        if (jobId == getUpdateJobId()) {
            SdkLogger.debug(TAG, "start app update job");
            HashMap<String, String> paramValue = new HashMap<String, String>();
            paramValue.put("jobParams", "rpk_update_job");
            StatisticsReporter.reportEvent(this, "00054|022", paramValue, true);
            if (AppManager.getInstance().getAppCount() > 0) {
                // The retry count starts at 0, so the first run may request a reschedule on
                // failure or timeout. A rescheduled finish stores 1, which makes the next run's
                // failReschedule false. A finish without reschedule stores 0 again, so reschedule
                // requests alternate with plain finishes.
                boolean reschedule = (AppPrefs.getJobServiceRetryCount(this) <= 0);
                boolean failReschedule = reschedule;
                // 一次job执行过程，如果网络请求超过1分钟未完成，则重新执行一次job
                sendFinishMessage(params, true, failReschedule);

                // When the interval has not passed, the callback runs synchronously with success.
                // Its immediate finish message then replaces the 60-second one just queued,
                // because sendFinishMessage removes any pending finish message first.
                AppUpdateManager
                        .getInstance(AppUpdateJobService.this)
                        .checkUpdateFromJobSchedule(new AppUpdateCallback() {

                            @Override
                            public void onUpdateChecked(boolean success, long startTime, long endTime) {
                                reportUpdateCheck(success, startTime, endTime);
                                if (success) {
                                    sendFinishMessage(params, false, false);
                                } else {
                                    sendFinishMessage(params, false, failReschedule);
                                }
                            }
                        });
                // true tells JobScheduler that work continues until jobFinished is called from the
                // Handler.
                return true;
            } else {
                // With no apps the job removes itself, and false reports that no work is pending.
                cancelJob(this, "rpk_update_job");
                return false;
            }
        }
        SdkLogger.error(TAG, " get an inrelevant job id. job params = " + params);
        return false;
    }

    @Override
    /** 任务受到中断请求 */
    public boolean onStopJob(JobParameters jobParameters) {
        SdkLogger.debug(TAG, "onStopJob()");
        // true asks the system to reschedule the interrupted run. Any finish message already
        // queued is left in place.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping queued finish messages stops jobFinished from running after destroy; later
        // sendFinishMessage calls only log.
        synchronized (lock) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
    }

    /**
     * The JobParameters travel as msg.obj and the reschedule flag as arg1 (1 or 0). delay true
     * means the 60-second fallback, false means finish now.
     */
    private void sendFinishMessage(JobParameters params, boolean delay, boolean reschedule) {
        synchronized (lock) {
            if (handler != null) {
                // At most one finish message is queued, so a callback result overrides the pending
                // timeout.
                handler.removeMessages(MSG_FINISH_JOB);
                Message msg = handler.obtainMessage(MSG_FINISH_JOB, params);
                msg.arg1 = reschedule ? 1 : 0;
                if (delay) {
                    handler.sendMessageDelayed(msg, 60 * 1000);
                } else {
                    handler.sendMessage(msg);
                }
            } else {
                SdkLogger.debug(TAG, "Null of mHandler");
            }
        }
    }

    private void initHandler() {
        // Runs on the main looper. Each finish message calls jobFinished, clears the static flag
        // and, for the update job, stores the retry count read in onStartJob.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (MSG_FINISH_JOB == msg.what && msg.obj != null) {
                    JobParameters params = (JobParameters)msg.obj;
                    boolean reschedule = msg.arg1 == 1;
                    jobFinished(params, reschedule);
                    initiated = false;
                    if (params.getJobId() == getUpdateJobId()) {
                        AppPrefs.setJobServiceRetryCount(AppUpdateJobService.this, reschedule ? 1 : 0);
                    }
                } else {
                    SdkLogger.debug(TAG, "!MSG_FINISH_JOB or Null of JobParameters.");
                }
            }
        };
    }

    /**
     * Returns the ConnectivityManager type of the connected active network. It returns -1 when
     * there is no connection or the lookup throws.
     */
    private int getNetworkType(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getType(); // ConnectivityManager.TYPE_MOBILE or
                                       // ConnectivityManager.TYPE_WIFI
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "Failed to get network info.", e);
        }
        return -1; // unknown or failed
    }

    private void reportUpdateCheck(boolean success, long startTime, long endTime) {
        ConfigManager2 configManager = ConfigManager2.getInstance(this);
        boolean report = configManager.getBoolean("updateCheckReportSwitch", false);
        int updateSize = configManager.getInt("updateCheckTrafficSize", 0);
        if (!report) {
            return;
        }
        // Reporting needs the config switch on. Failures are always reported, while a success is
        // skipped when the sum of its two times is at most the configured size. With the default
        // size 0, a success with times 0 and 0 is skipped.
        if (success && (startTime + endTime) <= updateSize) {
            return;
        }
        HashMap<String, String> paramMap = new HashMap<String, String>(2);
        paramMap.put("job_type", "rpk_update_job");
        paramMap.put("request_result", String.valueOf(success ? 1 : 0));
        paramMap.put("network_type", String.valueOf(getNetworkType(this)));
        paramMap.put("network_tx", String.valueOf(startTime));
        paramMap.put("network_rx", String.valueOf(endTime));

        StatisticsReporter.reportEvent(this, "00060|022", paramMap, true);
    }
}
