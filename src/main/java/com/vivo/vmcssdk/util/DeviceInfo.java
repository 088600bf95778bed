package com.vivo.vmcssdk.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.vmcssdk.VmcsSdkDelegate;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * What the SDK reads of the device, the host app and the message centre service's package.
 */
public final class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    // Users are 100000 uids apart, as android.os.UserHandle counts them.
    private static final int PER_USER_RANGE = 100000;
    // Subscriptions of event type 7 a quick app may keep when the service has set no quota.
    private static final int DEFAULT_QUOTA = 1;

    private DeviceInfo() {
    }

    private static Context context() {
        return VmcsSdkDelegate.getInstance().getContext();
    }

    public static String getHostPackage() {
        Context context = context();
        return context == null ? "" : context.getPackageName();
    }

    /** The host app's uid, or -1 before the SDK has an application. */
    public static int getUid() {
        Context context = context();
        return context == null ? -1 : context.getApplicationInfo().uid;
    }

    /** The host's app id: its uid without the user part. */
    public static int getAppId() {
        int uid = getUid();
        return uid < 0 ? -1 : uid % PER_USER_RANGE;
    }

    /** The name of the calling process; read without the SDK's context, which init sets later. */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            SdkLog.exception(TAG, e);
            return "";
        }
    }

    /** The device's serial number, or its Android id where the serial is not readable. */
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        if (!TextUtils.isEmpty(Build.SERIAL) && !Build.UNKNOWN.equals(Build.SERIAL)) {
            return Build.SERIAL;
        }
        Context context = context();
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The message centre service's version code, or -1 where the service is not installed. */
    public static int getCompatibility() {
        return (int) getVersionCode(SdkPreferences.getPackageName());
    }

    /** The host app's version code, or -1. */
    public static int getVersionCode() {
        return (int) getVersionCode(getHostPackage());
    }

    public static long getVersionCode(String pkgName) {
        PackageInfo info = packageInfo(pkgName);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * When the given package (the message centre service, see SdkPreferences.getCachePath) was
     * last installed or updated, or -1 where it is not installed.
     */
    public static long getFileSize(String pkgName) {
        PackageInfo info = packageInfo(pkgName);
        return info == null ? -1 : info.lastUpdateTime;
    }

    /** How many event-type-7 subscriptions the quick app may keep, as the service last set it. */
    public static int getQuota(String pkg) {
        try {
            return Integer.parseInt(ConfigCache.getInstance().get("quota_" + pkg, String.valueOf(DEFAULT_QUOTA)));
        } catch (NumberFormatException e) {
            return DEFAULT_QUOTA;
        }
    }

    private static PackageInfo packageInfo(String pkgName) {
        Context context = context();
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.warn(TAG, StringUtils2.concat("Package not installed: ", pkgName));
            return null;
        }
    }
}
