/*
 * Looks up an installed package's version code or version name through the context's
 * PackageManager. Each lookup returns -1 or null if the context or manager is null or the package
 * isn't found (that case is logged); isAppInstalled builds on the version code lookup.
 */
package org.dornetor.features.packageinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.dornetor.sdk.util.SdkLogger;

/**
 * 包管理工具类
 */
public class PackageUtils2 {

    /**
     * 判断app是否已安装
     *
     * @param context  上下文
     * @param pkgName 包名
     * @return true 已安装；false 未安装
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        // Any failure in the version lookup, including a null context, reads as not installed.
        return getAppVersionCode(context, pkgName) != -1;
    }

    /**
     * 获取app的版本号
     *
     * @param pkgName 包名
     * @param context 上下文
     * @return 版本号
     */
    public static int getAppVersionCode(Context context, String pkgName) {
        if (null != context) {
            PackageManager pakMan = context.getPackageManager();
            if (null != pakMan) {
                try {
                    // Flag 0 requests only basic package info, which includes the version fields;
                    // an unknown package throws NameNotFoundException.
                    PackageInfo packageInfo = pakMan.getPackageInfo(pkgName, 0);
                    if (null != packageInfo) {
                        return packageInfo.versionCode;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    SdkLogger.error("PackageUtils", "getAppVersionCode: ", e);
                }
            }
        }
        // Shared result for a null context, a null manager, missing info or an unknown package.
        return -1;
    }

    /**
     * 获取app的版本名称
     *
     * @param pkgName 包名
     * @param context 上下文
     * @return 版本名称
     */
    public static String getAppVersionName(Context context, String pkgName) {
        if (null != context) {
            PackageManager pakMan = context.getPackageManager();
            if (null != pakMan) {
                try {
                    PackageInfo packageInfo = pakMan.getPackageInfo(pkgName, 0);
                    if (null != packageInfo) {
                        return packageInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    SdkLogger.error("PackageUtils", "getAppVersionName: ", e);
                }
            }
        }
        // Null plays the role that -1 plays for the version code, so callers must check it.
        return null;
    }
}
