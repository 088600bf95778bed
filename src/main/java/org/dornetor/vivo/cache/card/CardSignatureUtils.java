/*
 * Handles card packages, whose names put the marker "_vivo_card_" after the host package name. It
 * derives host names and card names, and checks that a card and its host carry the same stored
 * certificate. verifyCardSignature finds the counterpart file in the app-private "signature"
 * directory and hands both files to compareSignatures, which reads the two certificates and throws
 * CacheException on a mismatch or a read failure. The name helpers are pure string functions.
 */
package org.dornetor.vivo.cache.card;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.cache.CacheException;
import org.brivirel.vcard.cache.a.HybridMessage;
import org.brivirel.model.AppInfo;
import org.brivirel.model.BaseAppInfo;
import org.dornetor.sdk.util.SdkLogger;

public class CardSignatureUtils {
    public CardSignatureUtils() {
    }

    public static boolean isCardPackage(String packageName) {
        // The marker anywhere in the name counts, not only as a suffix.
        return !TextUtils.isEmpty(packageName) && packageName.contains("_vivo_card_");
    }

    public static AppInfo parseAppInfo(String content) {
        AppInfo appInfo = null;
        // Returns null for empty content or invalid JSON; the parse error is only logged.
        if (!TextUtils.isEmpty(content)) {
            try {
                appInfo = (AppInfo) BaseAppInfo.fromManifest(new JSONObject(content));
            } catch (JSONException e) {
                SdkLogger.warn("PackageUtils", "app info parse content fail.", e);
            }
        }

        return appInfo;
    }

    public static String getHostPackage(String packageName) {
        // Cuts at the first ':' only: "a_vivo_card_b:main" gives "a_vivo_card_b", so the marker
        // stays. Names without the marker come back unchanged.
        return isCardPackage(packageName) ? packageName.split(":")[0] : packageName;
    }

    public static String getCardName(String packageName) {
        // "a_vivo_card_b:main" gives "main", and a card name with no ':' gives "". The -1 limit
        // keeps trailing empty parts, so "a_vivo_card_b:" gives "" rather than an index error.
        return isCardPackage(packageName) ? (packageName.contains(":") ? packageName.split(":", -1)[1] : "") : packageName;
    }

    public static String joinWithColon(String first, String second) {
        return first + ":" + second;
    }

    public static String makeCardPackageName(String packageName, String cardName) {
        // The inverse of stripCardSuffix: ("com.a", "b") gives "com.a_vivo_card_b".
        return packageName + "_vivo_card_" + cardName;
    }

    public static String stripCardSuffix(String packageName) {
        // Cuts at the first marker: "com.a_vivo_card_b" gives "com.a".
        return isCardPackage(packageName) ? packageName.substring(0, packageName.indexOf("_vivo_card_")) : packageName;
    }

    /**
     * Compares this package's stored certificate with its counterpart's in the app's "signature"
     * directory. For a card the counterpart is the host; for a host it is a card. Does nothing
     * when either file is absent. Throws CacheException when the certificates differ.
     */
    public static void verifyCardSignature(Context context, final String packageName, File signatureFile) throws CacheException {
        File otherFile = null;
        if (isCardPackage(packageName)) {
            String hostPackage = stripCardSuffix(packageName);
            otherFile = new File(context.getDir("signature", 0), hostPackage);
        } else {
            // When a host has several card files, the first one listed is used, and File.list
            // guarantees no order.
            String[] cardFiles = context.getDir("signature", 0).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(packageName + "_vivo_card_");
                }
            });
            // list returns null if the directory cannot be read; this is handled the same as
            // having no card.
            if (cardFiles != null && cardFiles.length > 0) {
                otherFile = new File(context.getDir("signature", 0), cardFiles[0]);
            }
        }

        if (signatureFile != null && otherFile != null && signatureFile.exists() && otherFile.exists()) {
            compareSignatures(signatureFile, otherFile);
        }

    }

    public static boolean compareSignatures(File signatureFile, File otherFile) throws CacheException {
        // Unlike the caller, a missing file here throws instead of being skipped.
        if (signatureFile != null && signatureFile.exists() && otherFile != null && otherFile.exists()) {
            try {
                // The stored certificates are compared element by element.
                boolean ret = Arrays.equals(HybridMessage.readCertificate(signatureFile),
                        HybridMessage.readCertificate(otherFile));
                if (!ret) {
                    throw new CacheException(205, "Signature cert compare failed," +
                            "please make sure that the signature of Card and App is same.");
                }
                // Always true when reached, since a mismatch throws instead of returning false.
                return ret;
            } catch (IOException e) {
                // An IOException from either read is wrapped with its cause kept.
                throw new CacheException(201, "Load existed package file certificate failed", e);
            }
        } else {
            throw new CacheException(107, "Failed to compare card and app signature files,signature file not exist.");
        }
    }
}
