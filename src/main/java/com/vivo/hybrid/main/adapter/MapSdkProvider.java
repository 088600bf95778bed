/*
 * Lets the web map component use a Baidu map proxy, gives each map type its key string, and
 * reports an analytics event when a map type is registered. createMap stores the manager that
 * registerMapType reads for the app's package, version and engine type, so createMap must come
 * first for those fields to appear. Source fields come from the runtime.source system property
 * whenever it parses to a source.
 */
package com.vivo.hybrid.main.adapter;

import java.util.HashMap;
import java.util.Map;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.main.apps.AppManager;

import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;
import org.brivirel.source.AppSource;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.map.BaiduMapProxy;
import org.brivirel.webviewapp.component.map.BaseMapComponent;
import org.brivirel.webviewapp.component.map.WebMapProvider;

public class MapSdkProvider implements WebMapProvider {


    /**
     * Shared between createMap and registerMapType; while it is null, no app fields are added to
     * the report.
     */
    private WebHybridManager hybridManager;

    /**
     * Keeps the manager so that the next registerMapType can add the app's package, version and
     * engine type.
     */
    @Override
    public BaseMapComponent createMap(WebHybridManager webHybridManager) {
        hybridManager = webHybridManager;
        return new BaiduMapProxy(webHybridManager);
    }

    @Override
    public String resolveMapType(String s) {
        // Only "baidu" yields a key; any other type returns an empty string, and a null type
        // throws NullPointerException from the string switch.
        String ak = "";
        switch (s) {
            case "baidu":
                ak = "YOUR_BAIDU_MAP_AK";
                break;
            default:
        }
        return ak;
    }


    @Override
    public void registerMapType(String s) {
        Map<String, String> params = new HashMap<>();
        String mapSdkType = "";
        switch (s) {
            case "baidu":
                mapSdkType = "baidu";
                break;
        }

        // Unknown map types return here, so nothing is reported and hybridManager stays set for a
        // later call.
        if (mapSdkType.equals("")) {
            return;
        }

        params.put("map_sdk_type", mapSdkType);
        if (hybridManager != null) {
            String packageName = hybridManager.getApplicationContext().getPackage();
            params.put("app_package", packageName);
            String appVersion = "";
            CacheEntry cacheEntry = CacheManager2.getInstance(hybridManager.getApplicationContext().getContext()).getCache(packageName);
            // app_version stays an empty string unless the cache entry exists, is ready and has
            // AppInfo.
            if (cacheEntry != null && cacheEntry.isReady()) {
                AppInfo appInfo = cacheEntry.getAppInfo();
                if (appInfo != null) {
                    appVersion = appInfo.getVersionName();
                }
            }
            params.put("app_version", appVersion);
            String engineType = AppManager.getInstance().getEngineType(packageName);
            params.put("engine_type", engineType);
        }

        AppSource source = AppSource.parse(System.getProperty("runtime.source"));

        // A null parse result skips every source field.
        if (source != null) {
            params.put("source_package", source.getPackageName());
            params.put("source_type", source.getType());
            if (hybridManager != null) {
                // source_version needs a context, so it is added only while a manager is held.
                params.put("source_version", PackageUtils2.getVersionName(hybridManager.getContext(), source.getPackageName()));
            }
            // Added last, so extra keys named like the fields above overwrite them.
            params.putAll(source.getExtra());
        }
        StatisticsReporter.report(Runtime.getInstance().getContext(), "00007|022", params, false);
        // Cleared after each report, so a second report without a new createMap carries
        // no app fields.
        hybridManager = null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

}
