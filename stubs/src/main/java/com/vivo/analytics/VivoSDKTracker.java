// Stand-in for com.vivo.analytics.VivoSDKTracker of the vendor data-reporting SDK: the per-SDK
// (app id) setup. Nothing is uploaded here.
package com.vivo.analytics;

import android.content.Context;

import com.vivo.analytics.config.AppIdConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VivoSDKTracker {

    static final Map<String, AppIdConfig> sConfigs = new ConcurrentHashMap<>();

    public static void init(Context context, String appId, String version) {
        VivoTracker.init(context);
    }

    public static void setAppIdConfig(String appId, AppIdConfig config) {
        if (appId != null && config != null) {
            sConfigs.put(appId, config);
        }
    }
}
