/*
 * Supplies Baidu-backed maps to the widget layer and reports which map SDK an app used. Each
 * createMap overload stores the RunningApp it receives in a shared field before it builds a
 * BaiduHybridMap, so a later reportMapSdkType() describes whichever app created a map most
 * recently. getMapKey and reportMapSdkType act only on the type "baidu"; any other type gets an
 * empty key or no report. The compat-mode check depends only on the device API level.
 */
package com.vivo.hybrid.main.adapter;

import android.os.Build;

import com.vivo.hybrid.HybridApplication;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.main.apps.AppManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the context of the most recent map creation so that reportMapSdkType() can attach app
 * details to its report.
 */
public class BaiduMapAdapter implements org.brivirel.widgets.map.MapProvider {
    private boolean enabled = true;
    /**
     * Overwritten by every createMap call and never cleared, so it can outlive the map it came
     * from.
     */
    private org.brivirel.bridge.RunningApp hybridContext;

    @Override
    public org.brivirel.widgets.map.HybridMap createMap(org.brivirel.bridge.RunningApp hybridContext) {
        this.hybridContext = hybridContext;
        return new org.brivirel.widgets.map.baidumap.BaiduHybridMap(hybridContext);
    }

    @Override
    public org.brivirel.widgets.map.HybridMap createMap(org.brivirel.bridge.RunningApp hybridContext, org.brivirel.component.c.ComponentCallback cardInfo) {
        // The card variant captures the context the same way and passes cardInfo on to the map.
        this.hybridContext = hybridContext;
        return new org.brivirel.widgets.map.baidumap.BaiduHybridMap(hybridContext, cardInfo);
    }

    @Override
    public String getMapKey(String mapType) {
        String ak;
        // Matches on hashCode first and confirms with equals, so a different string that shares
        // the hash still falls to default. A null mapType throws NullPointerException here.
        switch (mapType.hashCode()) {
            case 93498907:
                if (mapType.equals("baidu")) {
                    ak = "YOUR_BAIDU_MAP_AK";
                    break;
                }
            default:
                ak = "";
                break;
        }
        return ak;
    }

    @Override
    public void reportMapSdkType(String mapType) {
        Map<String, String> params = new HashMap<>();
        String str_map_sdk_type;
        // Any type other than "baidu" leaves the string empty, and the method returns before
        // anything is put or sent.
        switch (mapType.hashCode()) {
            case 93498907:
                if (mapType.equals("baidu")) {
                    str_map_sdk_type = "baidu";
                    break;
                }
            default:
                str_map_sdk_type = "";
                break;
        }
        if (str_map_sdk_type.equals("")) {
            return;
        }
        params.put("map_sdk_type", str_map_sdk_type);
        String packageName = "";
        String appVersion = "";
        String rpk_engine_type = "";
        // Without a context from createMap() the report still goes out, but it carries only map and source
        // fields. app_version stays empty unless the cache entry exists and passes hasManifest().
        if (hybridContext != null) {
            HybridApplication.getPlatformInfo(hybridContext.getInstalledAppContext().context());
            packageName = hybridContext.getInstalledAppContext().packageName();
            params.put("app_package", packageName);
            // The package cache is queried on every report. A missing entry, or one without a
            // manifest, leaves app_version as an empty string, and that empty value is still put.
            org.brivirel.cache.InstalledPackage cacheEntry = org.brivirel.cache.PackageCache.getInstance(hybridContext.getInstalledAppContext().context()).getCachedPackage(packageName);
            if (cacheEntry != null && cacheEntry.hasManifest()) {
                org.brivirel.model.BaseAppInfo appInfo = cacheEntry.readAppInfo();
                if (appInfo != null) {
                    appVersion = appInfo.getVersionName();
                }
            }
            params.put("app_version", appVersion);
            rpk_engine_type = AppManager.getInstance().getAppType(packageName);
            params.put("engine_type", rpk_engine_type);
        }

        // The launch source is parsed from the "runtime.source" system property. When parseSource
        // gives null, the source fields are left out.
        org.brivirel.e.LaunchSource appSource = org.brivirel.e.LaunchSource.parseSource(System.getProperty("runtime.source"));
        String str_source_package = "";
        String str_source_type = "";
        if (appSource != null) {
            str_source_package = appSource.getPackageName();
            params.put("source_package", str_source_package);
            str_source_type = appSource.getType();
            params.put("source_type", str_source_type);
            // Extras are merged last, so an extra whose key matches an earlier entry, such as
            // app_package, replaces it.
            params.putAll(appSource.getExtras());
        }

        // Uses the runtime's context rather than the app context, so sending does not depend on
        // hybridContext.
        StatisticsReporter.reportEvent(org.brivirel.runtime.Runtime.getInstance().getContext(), "00007|022", params, false);
    }

    @Override
    public boolean isCompatModeEnabled() {
        // enabled starts true and nothing here changes it, so the result is true only on KitKat
        // (API 19) or older.
        return this.enabled && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }
}
