/*
 * Strategy deciding whether a calling uid may proceed, given a context.
 */
package org.brivirel.vcard.runtime;

import android.content.Context;

public interface PermissionChecker {
    boolean checkPermission(Context context, int callingUid);
}
