/*
 * Holds process-wide static references: an Application stored by setApplication, and platform info
 * fetched on first request and then cached.
 */
package com.vivo.hybrid.common;

import android.app.Application;
import android.content.Context;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.HybridPlatformInfo;

public class HybridContext {
    private static Application application;
    private static HybridPlatformInfo platformInfo;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        HybridContext.application = application;
    }

    public static synchronized HybridPlatformInfo getHybridPlatformInfo(Context context) {
        // Synchronized so concurrent first calls fetch once; the first caller's context decides
        // the cached value, and a null result is fetched again on the next call.
        if (platformInfo == null) {
            platformInfo = Hybrid.getHybridPlatformInfo(context);
        }
        return platformInfo;
    }
}
