package com.vivo.httpdns.params;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The fields every monitor event carries: the app's package and version, the SDK version and
 * the device model.
 */
public class CommonParams {
    public static final String SDK_VERSION = "1.0.0";

    private final String packageName;
    private final String appVersion;
    private final String deviceModel;

    public CommonParams(Context context) {
        packageName = context.getPackageName();
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        appVersion = version == null ? "" : version;
        deviceModel = Build.MODEL;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getDeviceModel() {
        return deviceModel;
    }
}
