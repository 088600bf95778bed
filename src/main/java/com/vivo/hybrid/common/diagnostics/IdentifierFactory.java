/*
 * Builds the device-identifier provider that the crash SDK queries, returning empty strings
 * whenever privacy consent is missing.
 */
package com.vivo.hybrid.common.diagnostics;

import android.content.Context;
import android.os.Build;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.ic.crashcollector.utils.Identifer;

public final class IdentifierFactory {

    static Identifer createIdentifier(Context context) {
        return new Identifer() {

            @Override
            public String getVaid() {
                // Consent is checked on every call, so consent given later takes effect without
                // rebuilding the object.
                if (HybridUtils.isPrivacyAgreedCompat(context)) {
                    return DeviceInfo.getVaid(context);
                } else {
                    return "";
                }
            }

            @Override
            public String getImei() {
                if (HybridUtils.isPrivacyAgreedCompat(context)) {
                    // Above Android 9 (API 28), the IMEI is never read and "" is returned.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        return "";
                    } else {
                        return DeviceInfo.getImei(context);
                    }
                } else {
                    return "";
                }
            }
        };
    }
}
