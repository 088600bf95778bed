/*
 * Creates map proxies for the runtime, returns an API key for a map type, reports map usage events
 * and decides compat mode. Each createMapProxy call keeps its bridge, which reportMapSdkUsage
 * later uses to add the app's package, version and engine type. A report made before any proxy
 * exists therefore carries only the map type and source fields.
 */
package org.dornetor.vivo.main.provider;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import com.vivo.hybrid.common.ui.StatisticsReporter;

import org.brivirel.cache.CacheStorage;
import org.brivirel.bridge.HybridManager;
import org.dornetor.component.key.ComponentKey;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.HybridApplication;
import org.dornetor.vivo.main.apps.LocalAppManager;
import org.dornetor.widgets.map.MapProvider;
import org.dornetor.widgets.map.MapProxy;
import org.dornetor.widgets.map.baidumap.BaiduMapProxy;

/**
 * 地图接口实现类
 */
public class MapProviderImpl implements MapProvider {
    /**
     * Never changed within this class, so compat mode depends only on the SDK level.
     */
    private boolean enabled = true;
    private HybridManager hybridBridge;

    @Override
    public MapProxy createMapProxy(HybridManager hybridBridge) {
        // Each call overwrites the stored bridge, so reports describe the most recently proxied
        // app.
        this.hybridBridge = hybridBridge;
        return new BaiduMapProxy(hybridBridge);
    }

    @Override
    public MapProxy createMapProxy(HybridManager hybridBridge, ComponentKey component) {
        this.hybridBridge = hybridBridge;
        return new BaiduMapProxy(hybridBridge, component);
    }

    @Override
    public String getMapKey(String type) {
        // Only one type string is recognized; any other type gets an empty string.
        switch (type) {
            case "baidu":
                return "YOUR_BAIDU_MAP_API_KEY";
            default:
                return "";
        }
    }

    @Override
    public void reportMapSdkUsage(String type) {
        Map<String, String> params = new HashMap<>();
        switch (type) {
            case "baidu":
                type = "baidu";
                break;
            default:
                type = "";
                break;
        }
        // An unrecognized type sends nothing.
        if (type.equals("")) {
            return;
        }
        params.put("map_sdk_type", type);
        if (hybridBridge != null) {
            // Its return value is discarded.
            HybridApplication.getHybridPlatformInfo(hybridBridge.getApplicationContext().getContext());
            String pkg = hybridBridge.getApplicationContext().getPackage();
            params.put("app_package", pkg);
            AppInfo appInfo = CacheStorage.getInstance(hybridBridge.getApplicationContext().getContext()).getCache(pkg).getAppInfo();
            params.put("app_version", appInfo.getVersionName() + "");
            String engineType = LocalAppManager.getInstance().getEngineType(pkg);
            params.put("engine_type", engineType);
        }
        SourceInfo sourceInfo = SourceInfo.parse(System.getProperty("runtime.source"));
        if (sourceInfo != null) {
            params.put("source_package", sourceInfo.getPackageName());
            params.put("source_type", sourceInfo.getType());
            // Source extras go in last, so an extra with the same name as an earlier key replaces
            // it.
            params.putAll(sourceInfo.getExtras());
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00007|022", params, false);
    }

    @Override
    public boolean isCompatModeEnabled() {
        // True only on API level 19 (KITKAT) or lower.
        return enabled && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }
}
