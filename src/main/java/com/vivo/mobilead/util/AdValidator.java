package com.vivo.mobilead.util;

import android.text.TextUtils;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;

/**
 * Checks on an ad's app information before the views show it.
 */
public class AdValidator {

    /**
     * The ad carries an app with a name.
     */
    public static boolean hasAppInfo(AdItem2 adItem) {
        if (adItem == null) {
            return false;
        }
        AdMaterial2 appInfo = adItem.getAppInfo();
        return appInfo != null && !TextUtils.isEmpty(appInfo.getAppName());
    }

    /**
     * An app ad must show the app's disclosure (name, developer, version, privacy policy).
     */
    public static boolean isComplianceRequired(AdItem2 adItem) {
        return hasAppInfo(adItem);
    }

    /**
     * The app's disclosure is complete, so its info bar may be shown: name, developer, version
     * and privacy policy are all present.
     */
    public static boolean isValid(AdItem2 adItem) {
        if (!hasAppInfo(adItem)) {
            return false;
        }
        AdMaterial2 appInfo = adItem.getAppInfo();
        return !TextUtils.isEmpty(appInfo.getDeveloper())
                && !TextUtils.isEmpty(appInfo.getVersionName())
                && !TextUtils.isEmpty(appInfo.getPrivacyPolicyUrl());
    }
}
