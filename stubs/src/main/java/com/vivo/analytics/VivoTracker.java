// Stand-in for com.vivo.analytics.VivoTracker of the vendor data-reporting SDK (which uploads to the
// vendor's server). Nothing is uploaded here: it keeps the configuration VivoDataReport follows.
package com.vivo.analytics;

import android.content.Context;

import com.vivo.analytics.config.AppIdConfig;
import com.vivo.analytics.config.GlobalConfig;

public class VivoTracker {

    static volatile Context sContext;
    static volatile AppIdConfig sAppIdConfig;
    static volatile GlobalConfig sGlobalConfig = new GlobalConfig.Builder().build();

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static void setAppIdConfig(AppIdConfig config) {
        sAppIdConfig = config;
    }

    public static void setGlobalConfig(GlobalConfig config) {
        if (config != null) {
            sGlobalConfig = config;
        }
    }

    /** Sends the queued events now: here they are handed to the log (no server). */
    public static void manualReport() {
        VivoDataReport.getInstance().flush();
    }
}
