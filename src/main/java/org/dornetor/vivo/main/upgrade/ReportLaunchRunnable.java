/*
 * Runnable that gathers launch-report context and sends it through ReportHelper2.reportLaunch. It
 * adds the source app's version name to the source and registers the source on the given
 * AppManager. It decides whether the app was last used over five minutes ago and whether its
 * plugin is in the module map. It persists those two flags in AppPrefs, then reports.
 */
package org.dornetor.vivo.main.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.PackageUtils2;

import java.util.Map;

import org.dornetor.common.utils.ModuleSpec;
import org.dornetor.plugin.PluginIdUtils;
import org.dornetor.plugin.PluginUtils;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.apps.AppManager;

/**
 * 应用启动事件上报Runnable
 */

public class ReportLaunchRunnable implements Runnable {

    private Context context;
    private String packageName;
    private SourceInfo source;
    private AppManager appManager;
    private String rpkVersion;
    private int appType;

    public ReportLaunchRunnable(Context context, String packageName, String rpkVersion, SourceInfo source, AppManager appManager, int appType) {
        this.context = context;
        this.packageName = packageName;
        this.source = source;
        this.appManager = appManager;
        this.rpkVersion = rpkVersion;
        this.appType = appType;
    }

    @Override
    public void run() {
        // Starts true so a missing AppItem counts as overdue. It is forced false when there is no
        // source or AppManager.
        boolean isOverdueTime = true;
        boolean singnValue = false;
        if (source != null) {
            String versionName = PackageUtils2.getVersionName(context, source.getPackageName());
            SdkLogger.info("ReportLaunchRunnable", "versionName=" + versionName + "source:" + source.toString());
            // Mutates the caller's source object, so source_version reaches the report through its
            // extras.
            source.putExtra("source_version", versionName);
            if (appManager != null) {
                // 给rpk应用注入来源信息，方便后面的上报时使用
                appManager.setAppSource(packageName, source);
                AppItem app = appManager.getApp(packageName);
                //判断是否超过5分钟
                if (app != null) {
                    // The threshold is 300000 ms; a last use six minutes ago gives true.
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
                // True only when the module map is non-empty and holds this plugin's key.
                singnValue = letvInfo != null && !letvInfo.isEmpty() && letvInfo.containsKey(PluginIdUtils.getPluginKey(context, plugin.id));
            }
            // Stored under packageName_plugin as two digits joined by an underscore, 1 for true
            // and 2 for false. A listed plugin that is not overdue gives 1_2.
            AppPrefs.setLaunchResultParams(context, packageName + "_plugin", (singnValue ? "1" : "2") + "_" + (isOverdueTime ? "1" : "2"));
        }
        // The overdue flag is sent as the string true or false under install_result_code, and the
        // session id is empty.
        ReportHelper2.reportLaunch(packageName, rpkVersion, source, appType, singnValue, String.valueOf(isOverdueTime), "");
    }
}
