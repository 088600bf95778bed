package org.brivirel.common.utils;

public class PackageHolder {

    private static volatile String packageName;

    /** Records the package the current screen belongs to. */
    public static void setPackageName(String name) {
        packageName = name;
    }
}
