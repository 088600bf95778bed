/*
 * Carries launch details for an app in the launch Intent and later turns them into reports on a
 * background executor. reportLaunch and putLaunchExtras write the pass_appid, pass_rpkver,
 * pass_source and v5_status extras, and reportFromIntent reads the same keys back and hands them
 * to postLaunchReport. Both Runnables work off the caller's thread: each works out whether this is
 * a first use, whether the app's process is among the running ones and an update status, then
 * calls ReportHelper2. putLaunchExtras also stores the status in AppManager, and the launch path
 * and page-rendered reports read it from there instead of checking again.
 */
package com.vivo.hybrid.main.report;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;

import java.util.Map;

import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.ProcessUtils2;
import org.brivirel.launch.AppRegistry;
import org.brivirel.launch.ProcessNameUtils;
import org.brivirel.source.AppSource;

public class LaunchReporter {
    /**
     * Nothing is sent here; the Intent only gains data, including two config strings, that
     * reportFromIntent later reads.
     */
    public void reportLaunch(Context context, Intent launchIntent, String packageName, String version,
            AppSource source) {
        launchIntent.putExtra("cmrEntirelyShutdown", ConfigManager2.getInstance(context)
                .getString("cmrEntirelyShutdown"));
        launchIntent.putExtra("cmrWebFailShutdown", ConfigManager2.getInstance(context)
                .getString("cmrWebFailShutdown"));

        putLaunchExtras(context, launchIntent, packageName, version, source);
    }

    public void putLaunchExtras(Context context, Intent launchIntent, String packageName, String version,
            AppSource source) {
        launchIntent.putExtra("pass_appid", packageName);
        launchIntent.putExtra("pass_rpkver", version);
        // A null source is written as an empty string, and reportFromIntent later hands that
        // string to AppSource.parse.
        launchIntent.putExtra("pass_source", source != null ? source.toString() : "");

        // v5 status: 0 by default, 1 or 2 depending on the state of the singularity package
        int v5Status = 0;
        // The too-low check runs first, so a package that is both too low and outdated gets 1, not
        // 2.
        if (PackageUtils2.isVersionTooLow(context, "com.vivo.singularity")) {
            v5Status = 1;
        } else if (PackageUtils2.isSingularityApkOutdated(context, "com.vivo.singularity")) {
            v5Status = 2;
        }
        launchIntent.putExtra("v5_status", v5Status);
        // Stored in the AppManager singleton so later launch and page-rendered reports use it;
        // each call overwrites the previous value.
        AppManager.getInstance().setUpdateType(v5Status);
    }

    public void reportFromIntent(Context context, Intent intent, boolean reuse) {
        String packageName = intent.getStringExtra("pass_appid");
        AppSource source = AppSource.parse(intent.getStringExtra("pass_source"));
        String version = intent.getStringExtra("pass_rpkver");

        // Defaults to 0 when the Intent never went through putLaunchExtras.
        int v5Status = intent.getIntExtra("v5_status", 0);
        // reuse becomes the Runnable's launch flag, so true means the 10-minute throttle in run()
        // applies.
        postLaunchReport(context, packageName, v5Status, version, source, reuse);
    }

    public void postLaunchReport(Context context, String packageName, int v5_status, String version,
            AppSource source, boolean reuse) {
        // Returns at once; all lookups and the report itself run on BackgroundExecutor.
        BackgroundExecutor.getInstance().execute(
                new LaunchChimeraRunnable(context, packageName, v5_status, version, source, reuse));
    }

    public void postLaunchReportWithFlag(Context context, String packageName, int v5_status, String version,
            AppSource source, boolean reuse, boolean extraFlag) {
        BackgroundExecutor.getInstance().execute(
                new LaunchChimeraRunnable(context, packageName, v5_status, version, source, reuse, extraFlag));
    }

    public void postPageRendered(Context context, String packageName, String version, AppSource source) {
        BackgroundExecutor.getInstance().execute(new PageRenderedRunnable(context, packageName, version, source));
    }

    /**
     * Holds the inputs of one launch report; extraFlag stays false unless the seven-argument
     * constructor is used.
     */
    private class LaunchChimeraRunnable implements Runnable {
        private Context context;
        private String packageName;
        private int status;
        private AppSource source;
        private String rpkVersion;
        private boolean launch;
        private boolean extraFlag = false;

        public LaunchChimeraRunnable(Context context, String packageName, int status, String rpkVersion,
                AppSource source, boolean launch) {
            this.context = context;
            this.packageName = packageName;
            this.status = status;
            this.source = source;
            this.rpkVersion = rpkVersion;
            this.launch = launch;
        }

        public LaunchChimeraRunnable(Context context, String packageName, int status, String rpkVersion,
                AppSource source, boolean launch, boolean extraFlag) {
            this.context = context;
            this.packageName = packageName;
            this.status = status;
            this.source = source;
            this.rpkVersion = rpkVersion;
            this.launch = launch;
            this.extraFlag = extraFlag;
        }

        @Override
        public void run() {
            // Stays false when source is null or AppManager.getInstance() returns null. It becomes
            // true when the app has no AppItem or was last used more than 300000 ms (5 minutes)
            // ago; for example, 360000 ms since last use gives true.
            boolean firstReport = false;
            if (source != null) {
                String versionName = PackageUtils2.getVersionName(context, source.getPackageName());
                Logger.info("ReportLaunchChimeraRunnable", "versionName=" + versionName + "source:"
                        + source.toString());
                // Changes the shared AppSource object before it is saved to AppManager and
                // reported, so the saved source also carries source_version.
                source.putExtra("source_version", versionName);

                AppManager apps = AppManager.getInstance();
                if (apps != null) {
                    apps.setAppSource(packageName, source);
                    AppItem appItem = apps.getAppItem(packageName);
                    if (appItem != null) {
                        firstReport = System.currentTimeMillis() - appItem.getLastUseTime() > 300000L;
                    } else {
                        firstReport = true;
                    }
                }
            }

            boolean isMainProcess = false;
            // isMainProcess is true only when the app has a registry entry and its process name is
            // among the running processes. Any missing piece leaves it false.
            if (context != null && !TextUtils.isEmpty(packageName)) {
                AppRegistry.AppEntry entry = AppRegistry.getEntry(context, packageName);
                if (entry != null) {
                    Map<String, Integer> pidInfo = ProcessUtils2.getRunningProcesses(context);
                    if (pidInfo != null && !pidInfo.isEmpty()) {
                        String processName = ProcessNameUtils.getProcessName(context, entry.id);
                        isMainProcess = pidInfo.containsKey(processName);
                    }
                }
            }

            int status;
            // Worked out again with the same order as putLaunchExtras; only the non-launch branch
            // reports this value.
            boolean isTooLow = PackageUtils2.isVersionTooLow(context, "com.vivo.singularity");
            if (isTooLow) {
                status = 1;
            } else if (PackageUtils2.isSingularityApkOutdated(context, "com.vivo.singularity")) {
                status = 2;
            } else {
                status = 0;
            }

            // Launch reports are throttled per package. If the recorded update time is less than
            // 600000 ms (10 minutes) old, for example 240000 ms, nothing is reported and the
            // stored time is not refreshed.
            if (launch) {
                Long lastUpdateTime = AppManager.getInstance().getUpdateTime(packageName);
                if (lastUpdateTime != null
                        && (System.currentTimeMillis() - lastUpdateTime.longValue()) < 600000L) {
                    Logger.info("ReportLaunchChimeraRunnable", "limited by REUSE_TIME return.");
                    return;
                } else {
                    // Recording the time before reporting starts the next 10-minute window.
                    AppManager.getInstance().putUpdateTime(packageName, System.currentTimeMillis());
                    // Uses the status stored by putLaunchExtras, which can differ from the one
                    // just worked out above.
                    int v5Status = AppManager.getInstance().getUpdateType();
                    Logger.info("ReportLaunchChimeraRunnable", "runnable mLaunch = " + launch);
                    ReportHelper2.reportChimeraLaunchV5(packageName, v5Status, rpkVersion, source,
                            launch, isMainProcess, firstReport, extraFlag);
                }
            } else {
                Logger.info("ReportLaunchChimeraRunnable", "runnable mLaunch = " + launch);
                ReportHelper2.reportChimeraLaunchV5(packageName, status, rpkVersion, source, launch,
                        isMainProcess, firstReport, extraFlag);
            }
        }
    }

    /**
     * Page-rendered report with the same first-use and process checks as LaunchChimeraRunnable,
     * but without the throttle or the launch flag.
     */
    private class PageRenderedRunnable implements Runnable {
        private Context context;
        private String packageName;
        private AppSource source;
        private String rpkVersion;

        public PageRenderedRunnable(Context context, String packageName, String rpkVersion,
                AppSource source) {
            this.context = context;
            this.packageName = packageName;
            this.source = source;
            this.rpkVersion = rpkVersion;
        }

        @Override
        public void run() {
            boolean firstReport = false;
            if (source != null) {
                String versionName = PackageUtils2.getVersionName(context, source.getPackageName());
                Logger.info("ReportPageRenderedRunnable", "versionName=" + versionName + "source:"
                        + source.toString());
                source.putExtra("source_version", versionName);

                AppManager apps = AppManager.getInstance();
                if (apps != null) {
                    apps.setAppSource(packageName, source);
                    AppItem appItem = apps.getAppItem(packageName);
                    if (appItem != null) {
                        firstReport = System.currentTimeMillis() - appItem.getLastUseTime() > 300000L;
                    } else {
                        firstReport = true;
                    }
                }
            }

            boolean isMainProcess = false;
            if (context != null && !TextUtils.isEmpty(packageName)) {
                AppRegistry.AppEntry entry = AppRegistry.getEntry(context, packageName);
                if (entry != null) {
                    Map<String, Integer> pidInfo = ProcessUtils2.getRunningProcesses(context);
                    if (pidInfo != null && !pidInfo.isEmpty()) {
                        isMainProcess = pidInfo.containsKey(ProcessNameUtils.getProcessName(context,
                                entry.id));
                    }
                }
            }

            // Takes the stored update type instead of checking the package again, so it reflects
            // the last putLaunchExtras call, or whatever AppManager held before any such call.
            int status = AppManager.getInstance().getUpdateType();
            ReportHelper2.reportChimeraPageRendered(packageName, status, rpkVersion, source,
                    isMainProcess, firstReport);
        }
    }

    /**
     * The holder class defers creating the singleton until the first getInstance call, and JVM
     * class initialization makes that creation happen once even with concurrent callers.
     */
    private static class LaunchReporterHolder {
        private static final LaunchReporter INSTANCE = new LaunchReporter();
    }

    public static LaunchReporter getInstance() {
        return LaunchReporterHolder.INSTANCE;
    }
}
