/*
 * Verifies a calling uid with the verifier registered under permission_check in ProviderManager,
 * falling back to DefaultPermissionVerifier when none is registered, and logs each rejected uid
 * before returning the verdict.
 */
package org.dornetor.runtime;

import android.content.Context;

import org.dornetor.sdk.util.SdkLogger;

public class PermissionChecker {
    public static boolean check(Context context, int callingUid) {
        PermissionVerifier permissionVerifier =
                (PermissionVerifier)
                        ProviderManager.getDefault().getProvider("permission_check");
        if (permissionVerifier == null) {
            permissionVerifier = new DefaultPermissionVerifier();
        }
        boolean success = permissionVerifier.verify(context, callingUid);
        if (!success) {
            SdkLogger.error(
                    "PermissionChecker", "fail to verify identity: " + callingUid);
        }
        return success;
    }
}
