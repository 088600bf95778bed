/*
 * Opens a market details page for a native package and reports the outcome as a statistics event.
 * installPackage builds the market intent and, when a particular store app is installed, pins the
 * intent to it with caller extras. It then starts the activity and passes the success flag to
 * reportInstallEvent, which gathers the app version and launch source fields before reporting.
 */
package com.vivo.hybrid.main.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.RouterUtils;
import org.brivirel.e.LaunchSource;
import org.brivirel.h.AbstractNativePackageProvider;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.Runtime;

public class NativePackageProvider extends AbstractNativePackageProvider {

    @Override
    public boolean installPackage(Context context, String pkg, String referrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + pkg));

        // When the store app is absent, the intent stays implicit and carries no caller extras.
        if (PackageUtils2.isPackageInstalled(context, "com.evmerel.appstore")) {
            intent.setPackage("com.evmerel.appstore");
            RouterUtils.putCallerExtras(context, intent, "com.vivo.hybrid", referrer, "", "5");
        }
        boolean success;
        try {
            // Only ActivityNotFoundException is caught. It signals that no activity handles the
            // intent and turns into a false result.
            context.startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
            Logger.warn("VivoNativePackageProviderImpl", "install package fail,", e);
            success = false;
        }
        // The event is reported for both success and failure before the result is returned.
        reportInstallEvent(referrer, pkg, success);
        return success;

    }

    public void reportInstallEvent(String pkg, String nativeApp, boolean isSuccess) {
        Map<String, String> map = new HashMap();
        map.put("package", pkg);
        // rpk_version is added only when the cached package yields app info.
        BaseAppInfo appInfo = PackageCache.getInstance(Runtime.getInstance().getContext()).getCachedPackage(pkg).readAppInfo();
        if (appInfo != null) {
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        // uri and nativeActivity are sent as empty strings, and routerAppFrom is "5", the same
        // value passed in the caller extras above.
        map.put("uri", "");
        map.put("nativeApp", nativeApp);
        map.put("nativeActivity", "");
        map.put("routerAppFrom", "5");
        String result = isSuccess ? "success" : "fail";
        map.put("routerAppResult", result);
        map.put("result_desc", "feature:install package");
        // Source fields are added only when a launch source exists. channel and
        // quick_app_st_channel may be null when the params or extras lack them.
        LaunchSource appSource = LaunchSource.currentSource();
        if (appSource != null) {
            map.put("source_pkg", LaunchSource.currentSource().getPackageName());
            map.put("source_type", appSource.getType());
            map.put("source_channel", appSource.getParams().get("channel"));
            map.put("quick_app_st_channel", appSource.getExtras().get("quick_app_st_channel"));
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00119|022", map, true);
    }
}
