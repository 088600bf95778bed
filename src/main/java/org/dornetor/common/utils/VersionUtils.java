package org.dornetor.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.sdk.HybridPlatformInfo;

/** The versions of the platform installed on the device, and whether a package is installed. */
public class VersionUtils {

    /** The platform's version code (the rpk platform level it runs), 0 when it is not known. */
    public static int getPlatformVersionCode(Context context) {
        HybridPlatformInfo info = HybridContext.getHybridPlatformInfo(context);
        return info == null ? 0 : info.getPlatformVersionCode();
    }

    /** The version code of the platform package that serves as the host's plugin, 0 when it is not known. */
    public static int getPluginVersionCode(Context context) {
        HybridPlatformInfo info = HybridContext.getHybridPlatformInfo(context);
        return info == null ? 0 : info.getPkgVersionCode();
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
