package org.dornetor.access;

import android.content.Context;

/**
 * Checks, requests and revokes permissions.
 */
public interface PermissionChecker {

    /**
     * check the permission is granted
     * @param context the Context
     * @param permission permission to be checked
     */
    boolean isGranted(Context context, String permission);

    /**
     * check the permission is granted to a specific package or url
     * @param context the Context
     * @param permission permission to be checked
     * @param packageOrUrl package name or url
     */
    boolean isGrantedFor(Context context, String permission, String packageOrUrl);

    /**
     * request that the permission be granted to package
     *
     * @param context   the Context
     * @param packageOrUrl the package name or url
     * @param permission the permission to grant
     */
    boolean requestGrant(Context context, String packageOrUrl, String permission);

    /**
     * revoke permission to package
     *
     * @param context   the Context
     * @param packageOrUrl the package name or url
     * @param permission the permission to revoke
     */
    boolean revokeGrant(Context context, String packageOrUrl, String permission);
}
