/*
 * Reports whether the packages running under a given uid share this process's signing
 * certificates, returning false for a null context.
 */
package com.vivo.hybrid.game.utils.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class SignatureUtils {

    public static boolean isSameSignature(Context context, int uid) {
        if (context == null) return false;
        PackageManager pm = context.getPackageManager();
        int result = pm.checkSignatures(uid, Process.myUid());
        return result == PackageManager.SIGNATURE_MATCH;
    }
}
