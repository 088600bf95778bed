/*
 * Host Application that picks an optional delegate Application from the process type, attaches it
 * to a wrapped context and forwards lifecycle callbacks to it. attachBaseContext must run first,
 * since it sets delegate and the static isMainProcess flag. onCreate, onTrimMemory, onLowMemory
 * and onConfigurationChanged call their super versions first, then forward to the delegate only
 * when one exists. Separately, HybridPlatformInfo is fetched once and cached in a static field
 * under the class lock.
 */
package org.dornetor.vivo;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.game.utils.GameUpslideUtil;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.HybridPlatformInfo;

import java.lang.reflect.Method;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.application.AppApplication;
import com.vivo.hybrid.main.application.OtherApplication;
import org.dornetor.vivo.main.application.UpslideUtil;

public class HybridApplication extends Application {
    /**
     * Shared by every caller and filled on the first getHybridPlatformInfo call. It is never
     * reset, so later calls get that first result whatever context they pass.
     */
    private static HybridPlatformInfo platformInfo;
    private static boolean isMainProcess;
    /**
     * Null for process types 1, 3 and 5. Each lifecycle forward checks for null before use.
     */
    private Application delegate;
    private int processType = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        processType = ProcessUtils2.getProcessType(this);
        SdkLogger.info("HybridApplication", "mCurrentProcessType:" + processType);
        // True only for process type 1. Static, so it reflects the last attach in this process.
        isMainProcess = processType == 1;
        // Process types 1, 3 and 5 run without a delegate application
        switch (processType) {
            case 1:
            case 3:
            case 5:
                break;
            case 2:
                delegate = new AppApplication();
                break;
            default:
                // Any type other than 1, 2, 3 or 5 gets an OtherApplication built around this
                // host.
                delegate = new OtherApplication(this);
        }
        // Context handed to the delegate: it reports the host's package name and returns the host
        // as its application context. createPackageContext ignores the requested name and always
        // builds a context for the host package.
        Context context = new ContextWrapper(this) {
            @Override
            public String getPackageName() {
                return HybridApplication.this.getPackageName();
            }

            @Override
            public Context getApplicationContext() {
                return HybridApplication.this;
            }

            @Override
            public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
                return super.createPackageContext(getPackageName(), flags);
            }
        };

        try {
            // ContextWrapper.attachBaseContext is protected, so reflection with setAccessible is
            // needed to call it on the delegate. If this fails, the error is only logged and the
            // delegate stays set, so later callbacks still reach an unattached delegate.
            Method attachMethod = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachMethod.setAccessible(true);
            if (delegate != null) {
                attachMethod.invoke(delegate, context);
            }
        } catch (Exception e) {
            SdkLogger.error("HybridApplication", "attachBaseContext error", e);
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both upslide setups run in every process, before the delegate's onCreate.
        UpslideUtil.initUpslideSupport(this);
        GameUpslideUtil.initUpslide(this);

        if (delegate != null) {
            delegate.onCreate();
        }
    }

    /**
     * Synchronized, so two callers racing on the first call trigger only one Hybrid lookup.
     */
    synchronized public static HybridPlatformInfo getHybridPlatformInfo(Context context) {
        if (null == platformInfo) {
            platformInfo = Hybrid.getHybridPlatformInfo(context);
        }
        return platformInfo;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (delegate != null) {
            delegate.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (delegate != null) {
            delegate.onLowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (delegate != null) {
            delegate.onConfigurationChanged(newConfig);
        }
    }
}
