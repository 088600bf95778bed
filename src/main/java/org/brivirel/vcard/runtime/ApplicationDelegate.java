/*
 * Process-wide singleton that holds the application Context, publishes shared provider objects
 * and, unless debug is set, prepares native library loading. onCreate stores the context, wakes
 * threads blocked in getContext, registers three providers in SharedObjectStore, then runs
 * initSoLoader. isDebug and targetPackage are read only during that call, so setDebug and
 * setTargetPackage must come before onCreate to have any effect.
 */
package org.brivirel.vcard.runtime;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.soloader.DirectorySoSource;
import com.facebook.soloader.SoLoader;

import org.brivirel.vcard.bridge.ApplicationProvider;
import org.brivirel.vcard.common.net.NetworkInitializer;
import org.brivirel.vcard.common.utils.MemoryTrimHandler;
import org.brivirel.vcard.pkg.NativePackageProvider;
import org.brivirel.vcard.ui.SystemOperationProvider;

import java.io.File;
import java.util.Locale;

/**
 * APP 类代理类
 */
public class ApplicationDelegate {
    /**
     * Read once in onCreate; true skips network init, the memory-trim hooks and all SoLoader
     * setup.
     */
    private boolean isDebug = false;
    private Context appContext;
    /**
     * 获取 ApplicationDelegate 单例
     */
    public static ApplicationDelegate getInstance() {
        return ApplicationDelegateHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and exactly once, on the first getInstance
     * call, without explicit locking.
     */
    private static class ApplicationDelegateHolder {
        private static final ApplicationDelegate INSTANCE = new ApplicationDelegate();
    }

    /**
     * Null or empty means the running app's own ApplicationInfo is used; otherwise the named
     * package must be installed or getApplicationInfo throws.
     */
    private String targetPackage;

    protected ApplicationDelegate() {
    }

    /**
     * Only assigns the field; threads already waiting in getContext are not woken and see the
     * value when their timeout ends.
     */
    public void attachContext(Context context) {
        appContext = context;
    }

    /**
     * @param targetPackage 目标包名
     */
    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    /**
     * 在Application的onCreate中调用，用于创建上下文
     *
     * @param context 运行时上下文
     */
    public void onCreate(Context context) {
        appContext = context;
        // Uses the same monitor getContext waits on, so notifyAll releases every waiter to reread
        // appContext at once instead of after the timeout.
        synchronized (ApplicationDelegate.this) {
            notifyAll();
        }

        SharedObjectStore sharedObjectStore = SharedObjectStore.getInstance();
        sharedObjectStore.put("sysop", new SystemOperationProvider());
        sharedObjectStore.put("nativePackageProvider", new NativePackageProvider());
        sharedObjectStore.put("ApplicationProvider", new ApplicationProvider());
        if (!isDebug) {
            initSoLoader();
        }
    }

    private void initSoLoader() {
        NetworkInitializer.init();
        org.brivirel.vcard.common.utils.MemoryTrimHandler.register(appContext);
        SoLoader.init(appContext, false);
        try {
            // Prepending puts the resolved native library directory ahead of SoLoader's default
            // sources. Any failure is rethrown unchecked and aborts onCreate.
            SoLoader.prependSoSource(
                    new DirectorySoSource(new File(getApplicationInfo().nativeLibraryDir), 0));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Forwards memory-pressure callbacks to MemoryTrimHandler; the trim level is dropped, so
        // every level is handled alike, and configuration changes are ignored.
        appContext.registerComponentCallbacks(
                new ComponentCallbacks2() {
                    @Override
                    public void onTrimMemory(int minLevel) {
                        org.brivirel.vcard.common.utils.MemoryTrimHandler.onTrimMemory();
                    }

                    @Override
                    public void onConfigurationChanged(Configuration newConfig) {
                    }

                    @Override
                    public void onLowMemory() {
                        org.brivirel.vcard.common.utils.MemoryTrimHandler.onLowMemory();
                    }
                });
    }

    private ApplicationInfo getApplicationInfo() {
        Context context = getContext();
        try {
            // Example: targetPackage null gives the own info; an installed name gives its info
            // with no flags; a missing name gives a RuntimeException.
            return TextUtils.isEmpty(targetPackage) ? context.getApplicationInfo()
                    : context
                            .getPackageManager()
                            .getApplicationInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Not found the platform for RuntimeApplicationDelegate!");
        }
    }

    /**
     * 获取集成设备厂商信息
     *
     * @return 集成设备厂商信息
     */
    public String getManufacturer() {
        // Locale.ROOT keeps the result the same whatever the device language, e.g. no dotless i
        // under a Turkish locale.
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    /**
     * 获取应用上下文
     *
     * @return context
     */
    public Context getContext() {
        // Waits at most one second for onCreate to supply a context, then throws if there is
        // still none.
        if (appContext == null) {
            Log.w("ApplicationDelegate", "mContext is null. wait 1s");
            synchronized (this) {
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                    Log.w("ApplicationDelegate", "interrupted while waiting", e);
                }
            }
            if (appContext == null) {
                throw new RuntimeException(
                        "onCreate(context) must be called in your" + " Application class!");
            }
        }
        return appContext;
    }


    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

}
