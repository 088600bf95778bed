/*
 * Decides whether a request may use the private features by comparing the signature that the
 * runtime engine reports for the request's app id with the Base64 text of the host activity's own
 * package signature. A lazily created singleton wraps a verdict kept in static fields, so every
 * caller shares one cached outcome: 0 means not yet decided, 1 allowed, 2 denied. The cache is
 * tied to the last signature seen and is cleared when that signature changes.
 */
package org.dornetor.vivo.privately;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.dornetor.bridge.ApiRequest;
import org.brivirel.runtime.HapEngine;
import org.dornetor.sdk.util.SdkLogger;

/**
 * private api permission check call.
 */
public class PermissionChecker {
    /**
     * Double-checked locking needs volatile so another thread never sees a partly built instance.
     */
    private static volatile PermissionChecker instance;
    private static int checkResult = 0;

    private static String cachedSignature;

    private PermissionChecker() {

    }

    public static PermissionChecker getInstance() {
        if (instance == null) {
            synchronized (PermissionChecker.class) {
                if (instance == null) {
                    instance = new PermissionChecker();
                }
            }
        }
        return instance;
    }

    public boolean isAllowed(ApiRequest request){
        Activity activity = request.getContext().getActivity();
        String packageName = request.getAppInfo().getAppId();
        String signature = HapEngine.getInstance(packageName).getApplicationContext().getSignature(packageName);
        // Comparing before overwriting cachedSignature is what lets a new signature discard an
        // earlier 1 or 2; the null check skips this on the very first call.
        if (cachedSignature != null && !cachedSignature.equals(signature)) {
            // signature changed, reset check result
            checkResult = 0;
        }
        cachedSignature = signature;

        if (checkResult == 1) {
            return true;
        } else if (checkResult == 2) {
            return false;
        }

        // check platform signature
        final PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo sysPackageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only a package with exactly one signature passes this step; zero or several
            // signatures, like a NameNotFoundException below, give false without storing a
            // verdict, so the next call checks again.
            if (sysPackageInfo.signatures == null || sysPackageInfo.signatures.length != 1) {
                SdkLogger.debug("VivoPermissionChecker", " get application sign null or length != 1");
                return false;
            } else {
                String sysSignature = null;
                try {
                    sysSignature =new String(Base64.encode(sysPackageInfo.signatures[0].toByteArray(), Base64.DEFAULT), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    SdkLogger.error("VivoPermissionChecker","isPlatformSignature: UnsupportedEncodingException" + e);
                }
                // A match stores 1, so later calls with the same signature return true at the
                // cached check without asking the package manager again; a mismatch stores 2 and
                // later calls return false the same way.
                if (TextUtils.equals(signature, sysSignature)) {
                    checkResult = 1;
                    return true;
                } else {
                    SdkLogger.error("VivoPermissionChecker", "signatures not same!");
                    checkResult = 2;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            SdkLogger.error("VivoPermissionChecker", "Fail to get package info for platform", e);
        }
        return false;
    }
}
