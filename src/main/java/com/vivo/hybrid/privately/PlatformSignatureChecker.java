/*
 * Decides whether the calling quick app may use platform-level features. It compares the signature
 * PackageCache stores for the app's package with the single signing certificate of the host
 * activity's own package, Base64-encoded. The one shared instance comes from getInstance. The
 * outcome is kept in static fields across calls until the stored signature changes.
 */
package com.vivo.hybrid.privately;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.hybrid.log.Logger;

import java.io.UnsupportedEncodingException;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.cache.PackageCache;

public class PlatformSignatureChecker {
    private static volatile PlatformSignatureChecker instance = null;
    /**
     * Signature seen on the previous call; a different value on the next call clears the
     * remembered result.
     */
    private static String cachedAppKey = null;
    private static int verifyState = 0; // 验证状态 0 初始化 1成功 2失败

    private PlatformSignatureChecker() {
    }

    public static PlatformSignatureChecker getInstance() {
        if (instance == null) {
            synchronized (PlatformSignatureChecker.class) {
                if (instance == null) {
                    instance = new PlatformSignatureChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否是平台签名
     */
    public boolean isPlatformSignature(ActionRequest request) {
        Activity activity = request.hybridManager().getActivity();
        final String pkgName;
        pkgName = request.installedAppContext().packageName();
        String appKey = PackageCache.getInstance(activity).readSignature(pkgName);

        // if cached appKey is not equal to current appKey, verified must be reset
        if (cachedAppKey != null && !cachedAppKey.equals(appKey)) {
            verifyState = 0;
        }

        cachedAppKey = appKey;

        // if verified result is cached, return it
        if (verifyState == 1) {
            return true;
        } else if (verifyState == 2) {
            return false;
        }

        // ignore permission requirements in card mode
        if (request.hapEngine().isCardMode()) {
            // Card mode answers true before any check and leaves verifyState at 0, so nothing is
            // remembered for it and each card-mode call comes back here.
            return true;
        }

        PackageManager pm = activity.getPackageManager();

        try {
            // Reads the signatures of the host application's own package, not those of pkgName.
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only a single signature is checked
            if (pi.signatures == null || pi.signatures.length != 1) {
                Logger.debug("VivoPermissionChecker", " get application sign null or length != 1");
                return false;
            }
            String sign = null;
            try {
                // Base64.DEFAULT inserts line breaks, so the stored signature only matches if it
                // was encoded the same way.
                sign = new String(Base64.encode(pi.signatures[0].toByteArray(), Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.warn("VivoPermissionChecker", "isPlatformSignature: UnsupportedEncodingException" + e);
            }
            if (TextUtils.equals(appKey, sign)) {
                verifyState = 1;
                return true;
            } else {
                Logger.warn("VivoPermissionChecker", "signatures not same!");
            }
            // A mismatch is remembered, so later calls return false until the stored signature
            // changes.
            verifyState = 2;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VivoPermissionChecker", "Fail to get package info for platform", e);
        }
        return false;
    }

}
