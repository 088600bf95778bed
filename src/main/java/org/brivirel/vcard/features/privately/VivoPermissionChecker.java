/*
 * Decides per card package whether private actions are allowed, by comparing the hosting app's
 * signing signature with the signature the engine's application context reports. Verdicts are
 * cached in permissionStates, so the package manager is consulted at most once per card package
 * until a verdict is stored.
 */
package org.brivirel.vcard.features.privately;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.RequestContext;

public class VivoPermissionChecker {

    /**
     * Maps card package to a verdict: 1 when the signatures matched, 2 when they did not, absent
     * when not yet decided; the synchronized wrapper makes each get and put atomic.
     */
    private final Map<String, Integer> permissionStates =
            Collections.synchronizedMap(new HashMap<String, Integer>());

    public boolean checkPermission(RequestContext request) {
        String cardPackage = request.getAppInfo().getPackage();
        Integer permissionState = permissionStates.get(cardPackage);
        // A cached verdict returns at once without touching the package manager.
        if (permissionState != null && permissionState == 1) {
            return true;
        } else if (permissionState != null && permissionState == 2) {
            return false;
        }

        Activity activity = request.getNativeInterface().getActivity();
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // Only a host with exactly one signature is compared; any other count returns false
            // without caching, so it is checked again on the next call.
            if (packageInfo.signatures != null && packageInfo.signatures.length == 1) {
                String vivoSign = request.getHapEngine().getApplicationContext().getSignature(true);
                // Base64 flag 0 is DEFAULT, so the encoded text is compared with the engine
                // signature as a plain string, including any line breaks DEFAULT inserts.
                String platSign = new String(Base64.encode(packageInfo.signatures[0].toByteArray(), 0), StandardCharsets.UTF_8);

                boolean v = TextUtils.equals(vivoSign, platSign);
                if (v) {
                    permissionStates.put(cardPackage, 1);
                    return true;
                }
                CardLogger.error("VivoPermissionChecker", "signatures not same!");

                permissionStates.put(cardPackage, 2);
                return false;

            }
            CardLogger.info("VivoPermissionChecker", " get application sign null or length != 1");
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            CardLogger.error("VivoPermissionChecker", "Fail to get package info for platform", e);
            return false;
        }
    }
}
