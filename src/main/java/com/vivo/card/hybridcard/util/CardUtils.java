package com.vivo.card.hybridcard.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

/**
 * Caller and permission checks of the card services.
 */
public final class CardUtils {
    private CardUtils() {
    }

    /**
     * A caller is allowed when it runs under this app's uid or is signed with this app's
     * certificate. A null context allows no one.
     */
    public static boolean isUidAllowed(Context context, int uid) {
        if (context == null) {
            return false;
        }
        int myUid = Process.myUid();
        if (uid == myUid) {
            return true;
        }
        return context.getPackageManager().checkSignatures(myUid, uid) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Whether this app holds the runtime permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && !TextUtils.isEmpty(permission)
                && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the package is signed with the platform certificate.
     */
    public static boolean verifySignature(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().checkSignatures("android", packageName) == PackageManager.SIGNATURE_MATCH;
        } catch (Exception e) {
            return false;
        }
    }
}
