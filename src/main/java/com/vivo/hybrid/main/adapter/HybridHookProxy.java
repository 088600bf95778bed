/*
 * Adapts PackageHookGuard to the PackageManagerHook and HookSupport singletons. Every override
 * except getHookVersion() first calls its superclass version, discards that result and returns
 * what the hook returns. The check methods tell whether named hook entries are registered or
 * installed, and the insert and delete methods forward package info and rules to the hook.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.vivo.hook.HookSupport;
import com.vivo.hook.PackageHookGuard;
import com.vivo.hook.PackageManagerHook;

public class HybridHookProxy extends PackageHookGuard {
    public HybridHookProxy(Context context) {
        super(context);
    }

    @Override
    public boolean checkInsertPackageInfo() {
        super.checkInsertPackageInfo();
        return HookSupport.getInstance().isRegistered("insertHybridPackageInfo");
    }

    @Override
    public boolean insertPackageInfo(PackageInfo packageInfo) {
        super.insertPackageInfo(packageInfo);
        return com.vivo.hook.PackageManagerHook.getInstance().insertPackageInfo(packageInfo);
    }

    @Override
    public boolean deletePackageInfo(String packageName) {
        super.deletePackageInfo(packageName);
        return com.vivo.hook.PackageManagerHook.getInstance().deletePackageInfo(packageName);
    }

    @Override
    public boolean checkInsertRule() {
        super.checkInsertRule();
        return HookSupport.getInstance().isRegistered("insertHybridRule");
    }

    @Override
    public boolean insertRule(String packageName, String action, String type, String scheme, String className) {
        super.insertRule(packageName, action, type, scheme, className);
        // Only packageName, action and className reach the hook; type and scheme are dropped.
        return com.vivo.hook.PackageManagerHook.getInstance().insertRule(packageName, action, className);
    }

    @Override
    public boolean deleteRule(String packageName, String action, String type) {
        super.deleteRule(packageName, action, type);
        // Here the hook deletes by action, while removeRule() passes packageName to the same
        // deleteRule method.
        return com.vivo.hook.PackageManagerHook.getInstance().deleteRule(action);
    }

    @Override
    public boolean checkHookAccount() {
        super.checkHookAccount();
        return HookSupport.getInstance().isInstalled("hook_acount");
    }

    @Override
    public boolean insertNewRule(String packageName, String action, String type, String scheme) {
        super.insertNewRule(packageName, action, type, scheme);
        // The scheme travels in the bundle as the calling package, and the hook receives action
        // first, packageName second and a fixed return action third.
        Bundle bundle = new Bundle();
        bundle.putString("hybrid_target_callingpackage", scheme);
        return com.vivo.hook.PackageManagerHook.getInstance().insertNewRule(action, packageName,
                "vivo.hybrid.action.LOGIN_RETURN", bundle);
    }

    @Override
    public boolean removeRule(String packageName, String action, String type) {
        super.removeRule(packageName, action, type);
        return com.vivo.hook.PackageManagerHook.getInstance().deleteRule(packageName);
    }

    @Override
    public int getHookVersion() {
        // Unlike the other overrides, this one does not call super.
        return com.vivo.hook.PackageManagerHook.getInstance().getHookVersion();
    }
}
