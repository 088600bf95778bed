/*
 * Subclasses the hook handler so that each operation first runs the base implementation, discards
 * its result, and then returns what a hook singleton reports. Support checks ask HookSupport by
 * method or action name, and inserts and deletes of package info and rules go to
 * PackageManagerHook.
 */
package org.dornetor.vivo.main.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.dornetor.hook.HookSupport;
import com.dornetor.hook.HybridHookHandler;
import com.dornetor.hook.PackageManagerHook;

public class HybridHook extends HybridHookHandler {

    public HybridHook(Context context) {
        super(context);
    }

    /**
     * 判断接口是否支持
     */
    @Override
    public boolean isPackageInfoSupported() {
        // The base result is ignored, as in every override here.
        super.isPackageInfoSupported();
        return HookSupport.getInstance().isSupportedMethod("insertHybridPackageInfo");
    }

    /**
     * 插入packageinfo
     */
    @Override
    public boolean insertPackageInfo(PackageInfo packageInfo) {
        super.insertPackageInfo(packageInfo);
        return PackageManagerHook.getInstance().insertPackageInfo(packageInfo);
    }

    /**
     * 删除packageinfo
     */
    @Override
    public boolean deletePackageInfo(String pkg) {
        super.deletePackageInfo(pkg);
        return PackageManagerHook.getInstance().deletePackageInfo(pkg);
    }

    /**
     * 判断接口是否支持
     */
    @Override
    public boolean isRuleSupported() {
        super.isRuleSupported();
        return HookSupport.getInstance().isSupportedMethod("insertHybridRule");
    }

    /**
     * 插入intentfilter
     */
    @Override
    public boolean insertRule(String targetPkg, String schema, String sourcePkg, String action, String category) {
        super.insertRule(targetPkg, schema, sourcePkg, action, category);
        // Only the target package, schema and category reach the hook; sourcePkg and action go
        // only to the base call.
        return PackageManagerHook.getInstance().insertRule(targetPkg, schema, category);
    }

    /**
     * 删除intentfilter
     */
    @Override
    public boolean deleteRule(String pkg, String schema, String sourcePkg) {
        super.deleteRule(pkg, schema, sourcePkg);
        // The rule is removed by schema only.
        return PackageManagerHook.getInstance().deleteRule(schema);
    }

    /**
     * 判断账号登录接口是否支持
     */
    @Override
    public boolean isAccountHookSupported() {
        super.isAccountHookSupported();
        return HookSupport.getInstance().isActionEnabled("hook_acount");
    }

    /**
     * 插入intentfilter
     */
    @Override
    public boolean insertAccountRule(String hybridPkg, String targetPkg, String action, String source) {
        super.insertAccountRule(hybridPkg, targetPkg, action, source);
        // The caller's source package travels in the bundle, and the rule always uses the fixed
        // login-return action instead of the action argument.
        Bundle in = new Bundle();
        in.putString("hybrid_target_callingpackage", source);
        return PackageManagerHook.getInstance().insertNewRule(targetPkg, hybridPkg, "vivo.hybrid.action.LOGIN_RETURN", in);
    }

    /**
     * 删除intentfilter
     */
    @Override
    public boolean deleteRulesForPackage(String pkg, String schema, String sourcePkg) {
        super.deleteRulesForPackage(pkg, schema, sourcePkg);
        // Passes the package name to the same hook deleteRule call that deleteRule feeds with a
        // schema; schema and sourcePkg reach only the base call.
        return PackageManagerHook.getInstance().deleteRule(pkg);
    }

}
