package com.vivo.datashare.permission;

/**
 * Base of the data share permission managers: one registered callback hears the outcome of a
 * permission request.
 */
public abstract class AbsPermission {
    /** The data share service is not on this device. */
    public static final int ERROR_NOT_SUPPORTED = -1;

    protected PermissionRequestCallBack callBack;

    public void registerCallBack(PermissionRequestCallBack callBack) {
        this.callBack = callBack;
    }

    public void unRegisterCallBack() {
        this.callBack = null;
    }

    public interface PermissionRequestCallBack {
        /**
         * @param errorCode 0 when the request was handled
         * @param permissionState 1 granted, otherwise not
         */
        void onPermissionRequest(int errorCode, int permissionState, int permissionType);
    }
}
