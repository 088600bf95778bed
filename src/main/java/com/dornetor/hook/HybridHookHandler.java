/*
 * Implements the HybridHook host interface. Every operation first makes sure PackageManagerHook
 * has been initialized with this handler's context, then returns false. Initialization happens at
 * most once per handler, on the first call to any operation.
 */
package com.dornetor.hook;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.dornetor.host.HybridHook;

public class HybridHookHandler implements HybridHook {

    /**
     * The context is handed to PackageManagerHook.init on first use. A null context makes init do
     * nothing.
     */
    protected Context context = null;
    /**
     * This flag is read outside the lock, so two threads may both enter the synchronized block.
     * init is itself synchronized and ignores a second call once a context is stored, so a repeat
     * call is harmless.
     */
    private boolean initialized = false;

    public HybridHookHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean isPackageInfoSupported() {
        installHooks();
        return false;
    }

    @Override
    public boolean insertPackageInfo(PackageInfo packageInfo) {
        installHooks();
        return false;
    }

    @Override
    public boolean deletePackageInfo(String pkg) {
        installHooks();
        return false;
    }

    @Override
    public boolean isRuleSupported() {
        installHooks();
        return false;
    }

    @Override
    public boolean insertRule(String targetPkg, String schema, String sourcePkg, String action, String category) {
        installHooks();
        return false;
    }

    @Override
    public boolean deleteRule(String app, String pkg, String url) {
        installHooks();
        return false;
    }

    @Override
    public boolean isAccountHookSupported() {
        installHooks();
        return false;
    }

    @Override
    public boolean insertAccountRule(String s1, String s2, String s3, String s4) {
        installHooks();
        return false;
    }

    @Override
    public boolean deleteRulesForPackage(String pkg, String schema, String sourcePkg) {
        installHooks();
        return false;
    }

    /**
     * install all hooks when first time used.
     */
    private void installHooks() {
        if (initialized) {
            return;
        }
        synchronized (this) {
            PackageManagerHook.getInstance().init(context);
            // The flag is set even when init returned early because the context was null, so later
            // calls do not retry.
            initialized = true;
        }
    }
}
