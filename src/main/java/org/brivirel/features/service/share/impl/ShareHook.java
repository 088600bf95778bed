package org.brivirel.features.service.share.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.hybrid.m.Logger;
import com.vivo.hybrid.wxapi.WXEntryActivity;
import com.vivo.hybrid.wxapi.WXEntryActivity0;
import com.vivo.hybrid.wxapi.WXEntryActivity1;
import com.vivo.hybrid.wxapi.WXEntryActivity2;
import com.vivo.hybrid.wxapi.WXEntryActivity3;
import com.vivo.hybrid.wxapi.WXEntryActivity4;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import org.brivirel.common.utils.ProcessUtils2;

public class ShareHook {

    private static final String TAG = "Hybrid.ShareHook";

    private static ShareHook sInstance;
    private Context appContext;
    private Method insertPackageInfoMethod;
    private Method deletePackageInfoMethod;
    private Method insertRuleMethod;
    private Method deleteRuleMethod;
    private Method insertNewRuleMethod;
    private String[] activityClasses;

    private ShareHook(Context context) {
        appContext = context.getApplicationContext();

        activityClasses = new String[] {WXEntryActivity0.class.getCanonicalName(), WXEntryActivity1.class.getCanonicalName(),
                WXEntryActivity2.class.getCanonicalName(), WXEntryActivity3.class.getCanonicalName(), WXEntryActivity4.class.getCanonicalName()};

        // Hidden PackageManager methods of the host system, looked up by reflection
        try {
            PackageManager packageManager = appContext.getPackageManager();
            insertPackageInfoMethod = packageManager.getClass().getDeclaredMethod("insertHybridPackageInfo",
                    new Class[] {String.class, PackageInfo.class});
            insertPackageInfoMethod.setAccessible(true);
            deletePackageInfoMethod = packageManager.getClass().getDeclaredMethod("deleteHybridPackageInfo", new Class[] {String.class});
            deletePackageInfoMethod.setAccessible(true);
            insertRuleMethod = packageManager.getClass().getDeclaredMethod("insertHybridRule",
                    new Class[] {String.class, String.class, String.class, String.class});
            insertRuleMethod.setAccessible(true);
            deleteRuleMethod = packageManager.getClass().getDeclaredMethod("deleteHybridRule", new Class[] {String.class});
            deleteRuleMethod.setAccessible(true);

            insertNewRuleMethod = packageManager.getClass().getDeclaredMethod("insertNewHybridRule",
                    new Class[] {String.class, String.class, String.class, String.class, String.class, Bundle.class});
            insertNewRuleMethod.setAccessible(true);
        } catch (Exception e) {
            Logger.e(TAG, "HybridHook failed for sharehook ");
            Logger.d(TAG, "HybridHook exception: ", e);
        }
    }

    public static synchronized ShareHook getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareHook(context);
        }
        return sInstance;
    }

    public boolean isHookAvailable() {
        return insertPackageInfoMethod != null && deletePackageInfoMethod != null && insertRuleMethod != null && deleteRuleMethod != null;
    }

    public boolean startHook(String pkg, String appSign) {
        if (!isHookAvailable()) {
            Logger.e(TAG,
                    "hookStart, not support hook, addPI = " + insertPackageInfoMethod + ", removePI = " + deletePackageInfoMethod + ", addRule = "
                            + insertRuleMethod + ", removeRule = " + deleteRuleMethod);

            return false;
        }

        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            byte[] decode = android.util.Base64.decode(appSign, 0);
            insertPackageInfoMethod.invoke(packageManager, pkg, buildPackageInfo(pkg, decode));
            packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            Logger.e(TAG, "hookStart failed for hookstart");
            Logger.d(TAG, "hookStart exception: ", e);
        }

        // The signature reported by the system must match the one that was registered
        if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
            String installedSign = null;
            try {
                installedSign = new String(Base64.encode(packageInfo.signatures[0].toByteArray(), Base64.NO_WRAP), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.e(TAG, "hookStart: UnsupportedEncodingException " + e);
            }

            boolean success = TextUtils.equals(appSign, installedSign);

            if (!success) {
                Logger.e(TAG, "hookStart, hook failed, native app has installed and signatures not same!");
            }

            return success;
        }
        Logger.e(TAG, "hookStart, hook failed!");
        return false;
    }

    public void addShareRule(String pkg) {
        String processName = ProcessUtils2.getProcessName();
        String activity = WXEntryActivity.class.getCanonicalName();
        if (!TextUtils.isEmpty(processName)) {
            int idx = -1;
            String lastCh = processName.substring(processName.length() - 1);
            try {
                idx = Integer.parseInt(lastCh);
            } catch (Exception e) {
                Logger.d(TAG, "hookActivity exception: ", e);
            }
            if (idx >= 0 && idx < activityClasses.length) {
                activity = activityClasses[idx];
            }
        }

        try {
            PackageManager packageManager = appContext.getPackageManager();
            insertRuleMethod.invoke(packageManager, "com.tencent.mm", pkg, appContext.getPackageName(), activity);
        } catch (Exception e) {
            Logger.e(TAG, "hookStart failed for addRule ");
            Logger.d(TAG, "hookStart exception: ", e);
        }
    }

    public void addQqShareRule(String pkg) {
        Bundle extra = new Bundle();
        extra.putString("hybrid_target_callingpackage", pkg);
        try {
            PackageManager packageManager = appContext.getPackageManager();
            insertNewRuleMethod.invoke(packageManager, "com.tencent.mobileqq", pkg, appContext.getPackageName(), null, "vivo.hybrid.action.LOGIN_RETURN", extra);
        } catch (Exception e) {
            Logger.e(TAG, "hookQQShare failed for addNewRule");
            Logger.d(TAG, "insertNewHybridRule exception: ", e);
        }
    }

    public void endHook(String pkg) {
        PackageManager packageManager = appContext.getPackageManager();
        try {
            deletePackageInfoMethod.invoke(packageManager, pkg);
        } catch (Exception e) {
            Logger.e(TAG, "hookEnd failed for removePI");
            Logger.d(TAG, "hookEnd exception: ", e);
        }
        try {
            deleteRuleMethod.invoke(packageManager, pkg);
        } catch (Exception e) {
            Logger.e(TAG, "hookEnd failed for removeRule");
            Logger.d(TAG, "hookEnd exception: ", e);
        }
    }

    private PackageInfo buildPackageInfo(String pkg, byte[] sign) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.signatures = new Signature[]{new Signature(sign)};
        return packageInfo;
    }
}
