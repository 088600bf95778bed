package com.vivo.hybrid.common.utils;

import android.content.Context;

import com.vivo.hybrid.common.util.PackageUtils2;

/** Installed package versions, read through PackageUtils2 (-1 when the package is not installed). */
public class PackageUtils {
    public static int getVersionCode(Context context, String packageName) {
        return PackageUtils2.getVersionCode(context, packageName);
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        return PackageUtils2.getVersionCode(context, packageName);
    }
}
