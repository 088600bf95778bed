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

    /**
     * The app's disclosure, the "five elements" (name, developer, version, privacy policy,
     * permissions), may be shown: it is complete.
     */
    public static boolean canShowFiveElements(AdItem2 adItem) {
        return isValid(adItem);
    }

    public static boolean hasFiveElements(AdItem2 adItem) {
        return isValid(adItem);
    }

    public static boolean isMiitInfoValid(AdItem2 adItem) {
        return isValid(adItem);
    }

    public static boolean isValidAd(AdItem2 adItem) {
        return isValid(adItem);
    }

    public static boolean hasInfoBar(AdItem2 adItem) {
        return isValid(adItem);
    }

    public static boolean shouldShowAdInfoBar(AdItem2 adItem) {
        return isValid(adItem);
    }

    /**
     * An app ad shows the bar of its app (name and disclosure) below its picture.
     */
    public static boolean shouldShowBottomBar(AdItem2 adItem) {
        return hasAppInfo(adItem);
    }

    public static boolean isAppAd(AdItem2 adItem) {
        return hasAppInfo(adItem);
    }

    public static boolean needsAppInfo(AdItem2 adItem) {
        return hasAppInfo(adItem);
    }

    public static boolean shouldShowAppInfo(AdItem2 adItem) {
        return hasAppInfo(adItem);
    }

    /**
     * The ad's app has a rating to show.
     */
    public static boolean hasScore(AdItem2 adItem) {
        AdMaterial2 appInfo = adItem == null ? null : adItem.getAppInfo();
        return appInfo != null && appInfo.getScore() > 0;
    }

    /**
     * A material ad shows its own creative (title, pictures) and promotes no app.
     */
    public static boolean isMaterialAd(AdItem2 adItem) {
        return adItem != null && adItem.getMaterial() != null && !hasAppInfo(adItem);
    }
}
