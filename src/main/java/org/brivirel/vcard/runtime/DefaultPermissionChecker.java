/*
 * Fallback checker: a null context is rejected, otherwise CardUtils.isUidAllowed decides for the
 * calling uid.
 */
package org.brivirel.vcard.runtime;

import android.content.Context;

import com.vivo.card.hybridcard.util.CardUtils;

public class DefaultPermissionChecker implements PermissionChecker {
    @Override
    public boolean checkPermission(Context context, int callingUid) {
        if (context == null) {
            return false;
        }

        return CardUtils.isUidAllowed(context, callingUid);
    }
}
