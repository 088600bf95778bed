package org.brivirel.platform.injection;

import android.content.pm.PackageInfo;

/**
 * The platform's package-manager hook, registered as "injection": it adds a quick app's package
 * info and intent rules to the package manager's view, so other apps can resolve it.
 */
public interface PackageInjectionProvider {
    boolean checkInsertPackageInfo();

    boolean insertPackageInfo(PackageInfo info);

    boolean deletePackageInfo(String pkg);

    boolean checkInsertRule();

    boolean insertRule(String pkg, String priority, String action, String extra, String type);

    boolean deleteRule(String packageName, String action, String extra);

    boolean checkHookAccount();

    boolean insertNewRule(String pkg, String pkg1, String action, String type);

    boolean removeRule(String pkg, String action, String type);

    int getHookVersion();
}
