/*
 * Supplies device identifiers to the upgrade library and reads each one fresh on every call. VAID
 * needs privacy consent; IMEI and serial need consent and an SDK level below Q, and otherwise
 * return empty; GUID is always null.
 */
package com.vivo.hybrid.main.upgrade;

import android.content.Context;
import android.os.Build;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.upgradelibrary.common.bean.Identifier;

public final class IdentifierFactory {

    public static Identifier createIdentifier(Context context) {

        return new Identifier() {
            @Override
            public String getVaid() {
                return HybridUtils.isPrivacyAgreedCompat(context) ? DeviceInfo.getVaid(context) : "";
            }

            @Override
            public String getImei() {
                // Both conditions must hold; on Q or later the empty result is returned without
                // checking consent.
                return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && HybridUtils.isPrivacyAgreedCompat(context) ? DeviceInfo.getImei(context) : "";
            }

            @Override
            public String getSn() {
                // The serial comes from a vendor system property, with an empty fallback when it
                // is unset.
                return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && HybridUtils.isPrivacyAgreedCompat(context)
                        ? DeviceInfo.getSystemProperty("ro.vendor.vivo.serialno", "") : "";
            }

            @Override
            public String getGuid() {
                // No GUID is supplied; the library receives null.
                return null;
            }
        };
    }
}
