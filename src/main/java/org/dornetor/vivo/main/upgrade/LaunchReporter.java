/*
 * Carries launch-report data across an app launch and reports the result off the calling thread.
 * The launching side calls putLaunchExtras to store the app id, engine version, serialized source
 * and a helper-package status code in the Intent. The receiving side calls launchFromIntent, which
 * reads those extras back and passes them to scheduleReport. The report runs on
 * BackgroundExecutor, where it registers the source on AppManager and checks whether the app was
 * last used over five minutes ago. It also checks whether the app's plugin is listed in the module
 * map, then calls ReportHelper2.reportLaunchResult.
 */
package org.dornetor.vivo.main.upgrade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.PackageUtils2;

import java.util.Map;

import org.brivirel.common.executors.BackgroundExecutor;
import org.dornetor.common.utils.ModuleSpec;
import org.dornetor.plugin.PluginIdUtils;
import org.dornetor.plugin.PluginUtils;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.apps.AppManager;

/**
 * 应用启动结果上报
 */

public class LaunchReporter {

    /**
     * The holder class builds the instance on the first call, and class initialization guarantees
     * one instance across threads.
     */
    public static LaunchReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final LaunchReporter INSTANCE = new LaunchReporter();
    }

    /**
     * 在启动应用的intent中添加上报所需的额外参数
     *
     * @param context    context
     * @param intent     启动intent
     * @param appId      appId
     * @param rpkVersion rpkVersion
     * @param source     SourceInfo
     */
    public void putLaunchExtras(Context context, Intent intent, String appId, String rpkVersion, SourceInfo source) {
        intent.putExtra("pass_appid", appId);
        intent.putExtra("pass_rpkver", rpkVersion);
        // A null source is written as the empty string, which launchFromIntent later hands to
        // SourceInfo.fromString.
        intent.putExtra("pass_source", source == null ? "" : source.toString());
        // v5Status is 0 when both checks pass, 1 when the version is too low and 2 when the
        // package is outdated. The too-low check runs first, so 2 is reachable only when that
        // check is false.
        int v5Status = 0;
        if (PackageUtils2.isVersionTooLow(context, "com.vivo.singularity")) {
            v5Status = 1;
        } else {
            if (PackageUtils2.isSingularityApkOutdated(context, "com.vivo.singularity")) {
                v5Status = 2;
            }
        }
        intent.putExtra("v5_status", v5Status);
    }

    /**
     * 从intent中提取信息并上报
     *
     * @param context context
     * @param intent  intent
     * @param cold    是否冷启动
     */
    public void launchFromIntent(Context context, Intent intent, boolean cold) {
        // These keys must match those written by putLaunchExtras. A missing v5_status reads as 0,
        // and missing strings read as null.
        String appId = intent.getStringExtra("pass_appid");
        String rpkVersion = intent.getStringExtra("pass_rpkver");
        SourceInfo source = SourceInfo.fromString(intent.getStringExtra("pass_source"));
        int v5Status = intent.getIntExtra("v5_status", 0);
        scheduleReport(context, appId, v5Status, rpkVersion, source, cold);
    }

    /**
     * 把上报事件抛到后台线程来做
     */
    public void scheduleReport(Context context, String packageName, int v5Status, String rpkVersion, SourceInfo source, boolean cold) {
        // The runnable's lookups and the report run on the background executor, so this method
        // returns at once without waiting for them.
        BackgroundExecutor.getInstance().execute(new ChimeraLaunchRunnable(context, packageName, v5Status, rpkVersion, source, cold));
    }

    /**
     * 事件上报Runnable
     */
    private class ChimeraLaunchRunnable implements Runnable {

        private Context context;
        private String packageName;
        private String rpkVersion;
        private int v5Status;
        private SourceInfo source;
        private boolean cold;


        /**
         * Copies the launch values so the later background run uses what was passed at scheduling
         * time.
         */
        public ChimeraLaunchRunnable(Context context, String packageName, int v5Status, String rpkVersion, SourceInfo source, boolean cold) {
            this.context = context;
            this.packageName = packageName;
            this.v5Status = v5Status;
            this.source = source;
            this.rpkVersion = rpkVersion;
            this.cold = cold;
        }

        @Override
        public void run() {
            // Starts true so an app with no AppItem record counts as overdue. It is forced false
            // when the source or AppManager is missing.
            boolean isOverdueTime = true;
            boolean singValue = false;
            if (source != null) {
                String versionName = PackageUtils2.getVersionName(context, source.getPackageName());
                SdkLogger.info("ReportLaunchChimeraRunnable", "versionName=" + versionName + "source:" + source.toString());
                // Mutates the shared source by adding source_version to its extras, which
                // reportLaunchResult later copies into the event params.
                source.putExtra("source_version", versionName);
                AppManager appManager = AppManager.getInstance();
                if (appManager != null) {
                    // 给rpk应用注入来源信息，方便后面的上报时使用
                    appManager.setAppSource(packageName, source);
                    AppItem app = appManager.getApp(packageName);
                    //判断是否超过5分钟
                    if (app != null) {
                        // The threshold is 300000 ms. A last use 400000 ms ago gives true, and one
                        // 200000 ms ago gives false.
                        isOverdueTime = (System.currentTimeMillis() - app.getLastUseTime() > 5 * 60 * 1000);
                    }
                } else {
                    isOverdueTime = false;
                }
            } else {
                isOverdueTime = false;
            }
            if (context != null && !TextUtils.isEmpty(packageName)) {
                PluginUtils.PluginInfo plugin = PluginUtils.getPluginInfo(context, packageName);
                if (plugin != null) {
                    Map<String, Integer> letvInfo = ModuleSpec.getModuleMap(context);
                    // True only when the module map is non-empty and contains the key derived from
                    // this plugin's id. With no plugin info it stays false.
                    singValue = letvInfo != null && !letvInfo.isEmpty() && letvInfo.containsKey(PluginIdUtils.getPluginKey(context, plugin.id));
                }
            }
            // singValue becomes the background field and isOverdueTime the time field, each sent
            // as 1 for true and 2 for false.
            ReportHelper2.reportLaunchResult(packageName, v5Status, rpkVersion, source, cold, singValue, isOverdueTime);
        }
    }
}
