/*
 * Runs one launch report. It tags the AppSource with the version of its package, decides the
 * first-use and running-process flags, saves them as a launch state and sends everything through
 * ReportHelper2.reportLaunch. For one fixed package opened from the desktop_widget source type it
 * then asks WidgetCarouselManager to update, except on tablets. On every path but that tablet
 * return, it ends by cancelling the remind notification for the package.
 */
package com.vivo.hybrid.main.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.appwidget.WidgetCarouselManager;
import com.vivo.hybrid.main.easytransfer.stats.TransferReporter;
import com.vivo.hybrid.main.notification.NotificationUtils2;

import java.util.Map;

import org.brivirel.common.utils.ProcessUtils2;
import org.brivirel.launch.AppRegistry;
import org.brivirel.launch.ProcessNameUtils;
import org.brivirel.source.AppSource;

public class ReportLaunchRunnable implements Runnable {
    private Context context;
    private String packageName;
    private AppSource source;
    private AppManager apps;
    private String rpkVersion;
    private int status;
    private Map<String, String> extras;

    public ReportLaunchRunnable(Context context, String packageName, String rpkVersion,
            AppSource source, AppManager apps, Map<String, String> extras, int status) {
        this.context = context;
        this.packageName = packageName;
        this.source = source;
        this.apps = apps;
        this.rpkVersion = rpkVersion;
        this.status = status;
        this.extras = extras;
    }

    @Override
    public void run() {
        // Unlike the runnables in LaunchReporter, firstReport defaults to true here. A null
        // source, null apps or a missing AppItem all report a first use; it turns false only when
        // the last use is within 300000 ms.
        boolean firstReport = true;
        if (source != null) {
            String packagename = source.getPackageName();
            String versionName = PackageUtils2.getVersionName(context, packagename);
            Logger.info("ReportLaunchRunnable", "versionName=" + versionName + "source:" + source.toString());
            source.putExtra("source_version", versionName);

            if (apps != null) {
                apps.setAppSource(packageName, source);
                AppItem appItem = apps.getAppItem(packageName);
                if (appItem != null) {
                    firstReport = System.currentTimeMillis() - appItem.getLastUseTime() > 300000L;
                }
            }
            if (extras != null) {
                // Writes into the caller's map, so the attribution is also visible to anyone still
                // holding extras.
                extras.put("attribution", source.getAttribution().toString());
            }
        }

        boolean isMainProcess = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            AppRegistry.AppEntry entry = AppRegistry.getEntry(context, packageName);
            if (entry != null) {
                Map<String, Integer> pidInfo = ProcessUtils2.getRunningProcesses(context);
                if (pidInfo != null && !pidInfo.isEmpty()) {
                    String processName = ProcessNameUtils.getProcessName(context, entry.id);
                    isMainProcess = pidInfo.containsKey(processName);
                }
            }

            // stored as "<process flag>_<first report flag>", each "1" or "2"
            AppPrefs.saveLaunchState(context, packageName, (isMainProcess ? "1" : "2") + "_" + (firstReport ? "1" : "2"));
        }
        // Runs before reportLaunch so that any change it makes to extras reaches the report.
        TransferReporter.addEasyTransferFlag(source, extras);
        ReportHelper2.reportLaunch(packageName, rpkVersion, source, status, isMainProcess, firstReport, extras);

        if (context != null && source != null && "com.quickapp.center".equals(packageName)
                && "desktop_widget".equals(source.getType())) {
            if (SystemPropertiesUtils.isTablet()) {
                Logger.info("ReportLaunchRunnable", "disable appWidget");
                // Returning here also skips the remind-notification cancel at the end of run().
                return;
            }
            WidgetCarouselManager.getInstance(context).postUpdate(false);
        }

        NotificationUtils2.cancelRemindNotification(context, packageName, (org.brivirel.e.LaunchSource) source);
    }
}
