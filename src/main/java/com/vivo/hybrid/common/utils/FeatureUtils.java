package com.vivo.hybrid.common.utils;

import android.content.Context;

import com.vivo.hybrid.common.util.HybridUtils;

/**
 * Whether the platform's online features (activities, rewards) may run.
 */
public class FeatureUtils {

    private FeatureUtils() {
    }

    /**
     * False without a context; otherwise true once the user has agreed to the privacy policy
     * (always on Android 6.0 and below, as HybridUtils.isPrivacyAgreedCompat counts it).
     */
    public static boolean isEnabled(Context context) {
        return context != null && HybridUtils.isPrivacyAgreedCompat(context);
    }
}
