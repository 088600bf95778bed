// Stand-in for com.vivo.vcode.TrackerConfig of the vendor data-reporting SDK (vcode), which uploads
// to the vendor's server; no registry serves it. It keeps the settings Tracker follows.
package com.vivo.vcode;

import android.content.Context;

public class TrackerConfig {

    static volatile boolean sEnabled;
    static volatile Context sContext;
    static volatile String sModuleId;

    public static void init(Context context, boolean debug) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static void setIdentifier(String moduleId, int identifiers) {
        sModuleId = moduleId;
    }

    public static void setTrackerEnable(boolean enable) {
        sEnabled = enable;
    }
}
