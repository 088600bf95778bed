/*
 * Wraps hidden methods of the runtime PackageManager class, found by reflection, that add or
 * remove a package info entry and add or remove action rules. init must run first. It stores the
 * application context and package manager and resolves the methods once. Each public call returns
 * false if its method was not found, an input is empty, or the invoke throws, and returns true
 * otherwise. The lookup results are also recorded in HookSupport as registered method names and
 * installed features.
 */
package com.vivo.hook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.logging.Logger;

import java.lang.reflect.Method;

public class PackageManagerHook {

    private static final String TAG = "PackageManagerHook";

    private static class PackageManagerHookHolder {
        private final static PackageManagerHook INSTANCE = new PackageManagerHook();
    }

    /**
     * This also marks initialization. Once it is non-null, later init calls are ignored.
     */
    private Context context;
    private PackageManager packageManager;
    /**
     * Each Method stays null until it is found, and a null makes the matching public call return
     * false.
     */
    private Method insertPackageInfoMethod;
    private Method deletePackageInfoMethod;
    private Method insertRuleMethod;
    private Method insertNewRuleMethod;
    private Method deleteRuleMethod;

    private PackageManagerHook() {

    }

    public static PackageManagerHook getInstance(){
        return PackageManagerHookHolder.INSTANCE;
    }

    synchronized void init(Context ctx){
        // The first non-null context wins. A null context leaves the instance uninitialized, so a
        // later call can still set it up.
        if(this.context==null && ctx != null){
            // Keeps a context that lives as long as the application rather than the caller's own
            // context.
            this.context = ctx.getApplicationContext();
            this.packageManager = context.getPackageManager();
            reflectMethods();
        }
    }

    /**
     * 执行白名单写入
     *
     * @param packageInfo
     *
     * @return
     */
    public boolean insertPackageInfo(PackageInfo packageInfo) {
        // The package name is required because it is passed separately, as the first argument,
        // alongside the PackageInfo.
        if (insertPackageInfoMethod == null || packageInfo == null || TextUtils.isEmpty(packageInfo.packageName)) {
            return false;
        }

        try {
            insertPackageInfoMethod.invoke(packageManager, packageInfo.packageName, packageInfo);
        } catch (Exception e) {
            Logger.error(TAG, "AddPI failed");
            Logger.debug(TAG, "insertHybridPackageInfo exception: ", e);
            return false;
        }

        return true;
    }

    /**
     * 执行白名单删除
     *
     * @param packageName
     *
     * @return
     */
    public boolean deletePackageInfo(String packageName) {
        if (deletePackageInfoMethod == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            deletePackageInfoMethod.invoke(packageManager, packageName);
        } catch (Exception e) {
            Logger.error(TAG, "removePI failed");
            Logger.debug(TAG, "insertHybridPackageInfo exception: ", e);
            return false;
        }

        return true;
    }

    /**
     * 执行action规则写入
     *
     * @param packageName
     * @param priority
     * @param action
     *
     * @return
     */
    public boolean insertRule(String packageName, String priority, String action) {
        if (insertRuleMethod == null || TextUtils.isEmpty(priority) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(action)) {
            return false;
        }

        try {
            // The arguments follow the four-String signature looked up in reflectMethods: target
            // package, priority, this app's own package name, then action.
            insertRuleMethod.invoke(packageManager, packageName, priority, context.getPackageName(), action);
        } catch (Exception e) {
            Logger.error(TAG, "addRule failed");
            Logger.debug(TAG, "insertActionHybridRule exception: ", e);
            return false;
        }

        return true;
    }

    /**
     * 执行action规则写入(包含type)
     *
     * @param packageName
     * @param action
     * @param priority
     *
     * @return
     */
    public boolean insertNewRule(String packageName, String action, String priority, Bundle extras) {
        // Note that this method takes action before priority, while insertRule takes priority
        // before action. extras is not checked and may be null.
        if (insertNewRuleMethod == null || TextUtils.isEmpty(priority) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(action)) {
            return false;
        }

        try {
            // Argument order into the reflected method: packageName, action, own package, a null
            // String, priority, extras.
            insertNewRuleMethod.invoke(packageManager, packageName, action, context.getPackageName(), null, priority, extras);
        } catch (Exception e) {
            Logger.error(TAG, "addNewRule failed");
            Logger.debug(TAG, "insertActionHybridRule exception: ", e);
            return false;
        }

        return true;
    }

    /**
     * 执行规则删除
     *
     * @param action
     *
     * @return
     */
    public boolean deleteRule(String action) {
        if (deleteRuleMethod == null || TextUtils.isEmpty(action)) {
            return false;
        }

        try {
            deleteRuleMethod.invoke(packageManager, action);
        } catch (Exception e) {
            Logger.error(TAG, "removeRule failed");
            Logger.debug(TAG, "insertHybridPackageInfo exception: ", e);
            return false;
        }

        return true;
    }

    /**
     * 获取hook版本
     *
     * @return
     */
    public int getHookVersion(){
        // This reads from HookSupport and does not depend on init having run.
        return HookSupport.getHookVersion();
    }

    /** 反射关键方法 */
    private void reflectMethods() {
        // The first getInstance call here builds HookSupport, which reads the version property
        // before any features are installed.
        HookSupport support = HookSupport.getInstance();

        // The four lookups run in order, and the first missing one ends the block. Earlier lookups
        // stay set and registered, later ones stay null, and hook_wxpay is not installed. For
        // example, if deleteHybridRule is missing, the other three are set but deleteRuleMethod
        // stays null.
        try {
            // 反射白名单写入方法
            insertPackageInfoMethod = packageManager.getClass().getDeclaredMethod("insertHybridPackageInfo", String.class, PackageInfo.class);
            insertPackageInfoMethod.setAccessible(true);
            support.registerAction("insertHybridPackageInfo");

            // 反射白名单删除方法
            deletePackageInfoMethod = packageManager.getClass().getDeclaredMethod("deleteHybridPackageInfo", String.class);
            deletePackageInfoMethod.setAccessible(true);
            support.registerAction("deleteHybridPackageInfo");

            // 反射action规则写入方法
            insertRuleMethod = packageManager.getClass().getDeclaredMethod("insertHybridRule", String.class, String.class, String.class, String.class);
            insertRuleMethod.setAccessible(true);
            support.registerAction("insertHybridRule");

            // 反射规则删除方法
            deleteRuleMethod = packageManager.getClass().getDeclaredMethod("deleteHybridRule", String.class);
            deleteRuleMethod.setAccessible(true);
            support.registerAction("deleteHybridRule");

            // 以上方法均反射成功，可以进行微信支付服务的hook
            support.installAction("hook_wxpay");
        } catch (Exception e) {
            Logger.error(TAG, "HybridHook failed for pay");
            Logger.debug(TAG, "HybridHook exception: ", e);
        }

        // This block is separate from the first one, so a failure above does not stop this lookup.
        try {
            // 反射action规则写入方法(包含type)
            insertNewRuleMethod = packageManager.getClass().getDeclaredMethod("insertNewHybridRule", String.class, String.class, String.class, String.class, String.class, Bundle.class);
            insertNewRuleMethod.setAccessible(true);
            support.registerAction("insertNewHybridRule");
            // 规则删除方法可用时，可以进行账号服务的hook
            if (deleteRuleMethod != null) {
                support.installAction("hook_acount");
            }
        } catch (Exception e) {
            Logger.error(TAG, "HybridHook failed for account");
            Logger.debug(TAG, "HybridHook exception: ", e);
        }

        dumpHook();
    }

    /**
     * True only when all five lookups succeeded. dumpHook uses it to choose between a per-method
     * error line and one info line.
     */
    private boolean isFullySupported() {
        return insertPackageInfoMethod != null && deletePackageInfoMethod != null && insertRuleMethod != null && insertNewRuleMethod != null && deleteRuleMethod != null;
    }

    private void dumpHook() {
        if (!isFullySupported()) {
            Logger.error(TAG, "dumpHook,  supportAddPI = "+(insertPackageInfoMethod!=null)+", supportRemovePI = "+(deletePackageInfoMethod!=null)+", supportAddRule = "+(insertRuleMethod!=null)+", supportAddNewRule = "+(insertNewRuleMethod!=null)+", supportRemoveRule = "+(deleteRuleMethod!=null));
        } else {
            Logger.info(TAG, "dumpHook, support all");
        }
    }

}
