/*
 * Checks a package's signing bytes against the SHA-256 digest stored in its app record, and leaves
 * package-name validity to PackageNames.
 */
package com.vivo.hybrid.main.adapter;

import android.text.TextUtils;

import java.security.MessageDigest;

import org.brivirel.cache.CachedPackage.PackageNames;
import org.brivirel.cache.PackageCheckProvider;
import org.brivirel.common.utils.HexStrings;
import org.json.JSONObject;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;

public class PackageChecker implements PackageCheckProvider{

    @Override
    public boolean verify(String packageName, byte[] signature) {
        AppItem appItem = AppManager.getInstance().getAppItem(packageName);
        String appSign = appItem == null ? "" : appItem.getSign();
        // With no app record or an empty stored sign, the check passes without hashing.
        if (!TextUtils.isEmpty(appSign)) {
            try {
                // The stored sign is JSON whose "sha256" field holds a hex digest; the hex strings
                // are compared without regard to case.
                String digest256 = new JSONObject(appSign).optString("sha256");
                byte[] srcDigest = MessageDigest.getInstance("SHA-256").digest(signature);
                String srcDigest256 = HexStrings.toHex(srcDigest);
                return digest256.equalsIgnoreCase(srcDigest256);
            } catch (Exception e) {
                Logger.error("PackageCheckProvider", "verify certificate get error", e);
            }
        } else{
            return true;
        }
        return false;
    }

    @Override
    public boolean isValidPackage(String packageName) {
        return PackageNames.isValid(packageName);
    }
}
