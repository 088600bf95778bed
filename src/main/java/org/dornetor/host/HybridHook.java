package org.dornetor.host;

import android.content.pm.PackageInfo;

/**
 * Host hooks into the package manager for the apps the platform runs: package infos, intent rules
 * and account rules. Each query method tells whether the system supports that kind of hook.
 */
public interface HybridHook {
    boolean isPackageInfoSupported();

    boolean insertPackageInfo(PackageInfo packageInfo);

    boolean deletePackageInfo(String pkg);

    boolean isRuleSupported();

    boolean insertRule(String targetPkg, String schema, String sourcePkg, String action, String category);

    boolean deleteRule(String pkg, String schema, String sourcePkg);

    boolean isAccountHookSupported();

    boolean insertAccountRule(String hybridPkg, String targetPkg, String action, String source);

    boolean deleteRulesForPackage(String pkg, String schema, String sourcePkg);
}
