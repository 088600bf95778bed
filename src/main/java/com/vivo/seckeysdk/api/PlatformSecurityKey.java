package com.vivo.seckeysdk.api;

import android.content.Context;

import com.vivo.seckeysdk.utils.LogUtils;
import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * The platform's security key, held by the device's key service. This host has no such
 * service: the key is not supported, its status and version are the error code, and
 * authorization is refused.
 */
public class PlatformSecurityKey implements SecurityKeyApi {
    /** The device has no security key service. */
    public static final int ERROR_NOT_SUPPORTED = -1000;

    private PlatformSecurityKey() {
    }

    public static PlatformSecurityKey getInstance(Context context) {
        return context == null ? null : new PlatformSecurityKey();
    }

    @Override
    public int checkKeyStatus(int keyType) {
        return ERROR_NOT_SUPPORTED;
    }

    @Override
    public int getKeyVersion(int keyType) {
        return ERROR_NOT_SUPPORTED;
    }

    @Override
    public boolean authorize(String token) throws SecurityKeyException {
        LogUtils.error("PlatformSecurityKey", "no security key service, authorize refused");
        throw new SecurityKeyException("security key not supported", ERROR_NOT_SUPPORTED);
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
