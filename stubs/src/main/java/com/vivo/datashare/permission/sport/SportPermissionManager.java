// Stand-in for com.vivo.datashare.permission.sport.SportPermissionManager of the device health data service's permission API.
package com.vivo.datashare.permission.sport;

import android.content.Context;

import com.vivo.datashare.permission.AbsPermission;

/**
 * Stand-in for the sport data permission manager of the device's health data service, which
 * this host does not have: no permission is granted, and a request answers
 * {@link AbsPermission#ERROR_NOT_SUPPORTED}.
 */
public class SportPermissionManager extends AbsPermission {
    public static final int STATE_NOT_GRANTED = 0;

    public SportPermissionManager(Context context) {
    }

    public int checkPermission(Context context, int permissionType, String pkgName, String appName) {
        return STATE_NOT_GRANTED;
    }

    public void requestPermission(Context context, int permissionType, String pkgName, int requestType, String appName) {
        PermissionRequestCallBack current = callBack;
        if (current != null) {
            current.onPermissionRequest(ERROR_NOT_SUPPORTED, STATE_NOT_GRANTED, permissionType);
        }
    }
}
