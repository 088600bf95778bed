/*
 * Implements the injection provider callbacks so that the first callback of any kind sets up the
 * PackageManagerHook singleton with the Context given at construction. A per-instance flag skips
 * that setup on later calls. No callback uses its arguments or forwards any work to
 * PackageManagerHook.
 */
package com.vivo.hook;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Every callback only makes sure PackageManagerHook is set up, then answers false, or 0 from getHookVersion(),
 * whatever the arguments.
 */
public class PackageHookGuard implements org.brivirel.platform.injection.PackageInjectionProvider {
    protected Context context;
    private boolean initialized;

    public PackageHookGuard(Context context) {
        // The context is stored as given. PackageManagerHook keeps the application context derived
        // from it.
        this.context = context;
    }

    @Override
    public boolean checkInsertPackageInfo() {
        ensureInitialized();
        return false;
    }

    @Override
    public boolean insertPackageInfo(PackageInfo info) {
        ensureInitialized();
        return false;
    }

    @Override
    public boolean deletePackageInfo(String pkg) {
        ensureInitialized();
        return false;
    }

    @Override
    public boolean checkInsertRule() {
        ensureInitialized();
        return false;
    }

    @Override
    public boolean insertRule(String pkg, String priority, String action, String extra, String type) {
        ensureInitialized();
        return false;
    }

    @Override
    public boolean deleteRule(String packageName, String action, String extra) {
        ensureInitialized();
        return false;
    }

    @Override
    public boolean checkHookAccount() {
        ensureInitialized();
        return false;
    }

    @Override
    public boolean insertNewRule(String pkg, String pkg1, String action, String type) {
        ensureInitialized();
        return false;
    }

    @Override
    public boolean removeRule(String pkg, String action, String type) {
        ensureInitialized();
        return false;
    }

    @Override
    public int getHookVersion() {
        ensureInitialized();
        return 0;
    }

    /**
     * The flag is checked outside the lock, so two threads can both reach init. A second call to
     * init does nothing once the hook's context is set. If the context here is null, init does
     * nothing, but the flag still becomes true, so later callbacks never retry.
     */
    private void ensureInitialized() {
        if (initialized) {
            return;
        }

        synchronized (this) {
            PackageManagerHook manager = PackageManagerHook.getInstance();
            manager.init(context);
            initialized = true;
        }
    }
}
