/*
 * Overrides two boolean checks of WXPayAdapter so that each also needs a ConfigManager2 flag, and
 * d() also returns false when the device matches a version blacklist. The blacklist is a JSON
 * object embedded in the code that maps Build.PRODUCT values to lists of version strings. The last
 * underscore-separated part of the build number is compared against those entries. getVersionPart
 * extracts the integer major version, and isMinorBelow compares the remaining dotted parts as
 * numbers.
 */
package com.vivo.hybrid.adapter.wxpay;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.log.Logger;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.features.service.wxpay.adapter.WXPayAdapter;
import org.brivirel.render.jsruntime.a.FeatureJsObject;
import org.json.JSONException;

public class WXPay extends WXPayAdapter {
    @Override
    protected boolean c() {
        // Returns false whenever the inherited check fails. Only after it passes is the "wxH5Pay"
        // flag read, with true passed alongside the key.
        if (!super.c()) {
            return false;
        }
        return ConfigManager2.getInstance(org.brivirel.runtime.Runtime.getInstance().getContext()).
                getBoolean("wxH5Pay", true);
    }

    @Override
    protected boolean d() {
        if (!super.d()) {
            return false;
        }
        // This needs both the "wxAppPay" flag and a negative blacklist result. Because &&
        // short-circuits, the blacklist is evaluated only when the flag is true.
        return ConfigManager2.getInstance(org.brivirel.runtime.Runtime.getInstance().getContext()).
                getBoolean("wxAppPay", true) && !isInWxAppPayBlacklist();
    }

    @Override
    protected void payInWeChatApp(ActionRequest request2, String appId, FeatureJsObject params) {
        super.payInWeChatApp(request2, appId, params);
    }

    public boolean isInWxAppPayBlacklist() {
        String currentBuildVersion = DeviceInfo.getBuildNumber();
        String localProductVersion;
        if (TextUtils.isEmpty(currentBuildVersion)) {
            Logger.info("Hybrid.WXPay", "lacal product version is null");
            return false;
        }
        // The build number is split on '_' and its last part is taken, so a value like
        // "AB_CD_7.9.1" yields "7.9.1". A string made only of underscores splits to an empty
        // array, which the else branch handles.
        String[] currentBuildVersionSplit = currentBuildVersion.split("_");
        if (currentBuildVersionSplit.length > 0) {
            localProductVersion = currentBuildVersionSplit[currentBuildVersionSplit.length - 1];
        } else {
            Logger.info("Hybrid.WXPay", "failed to get lacal product version");
            return false;
        }

        try {
            org.brivirel.common.c.LenientJSONObject json = new org.brivirel.common.c.LenientJSONObject(
                    "{\"PD1616\":[\"7.16.26\"],\"PD1624\":[\"7.16.26\"]}");

            org.brivirel.common.c.LenientJSONArray array =
                    json.arrayOf(Build.PRODUCT);
            if (array == null || array.size() <= 0) {
                //a missing or empty list means not in wxpay blacklist
                Logger.info("Hybrid.WXPay", "wxAppPay blacklist is null");
                return false;
            }

            // Versions are split at the first dot. "7.16.26" gives major 7 and minor 16.26; minors
            // are compared part by part, so a local "7.9.1" (minor 9.1) is below 16.26 and matches.
            int localMajorVersion = (Integer) getVersionPart(localProductVersion, 0);

            // Entries whose major part fails to parse (-1) are skipped. The first entry with the
            // same major as the local version decides the result through isMinorBelow, and later
            // entries are not examined. A local major of -1 never equals a parsed entry, so it
            // ends in false. Example: local "7.9.1" against "7.16.26" gives true, while local
            // "7.16.26" gives false because every part is equal.
            for (int i = 0; i < array.size(); i++) {
                String blackVersion = array.stringAt(i);
                int blackMajorVersion = (Integer) getVersionPart(blackVersion, 0);
                if (blackMajorVersion != -1) {
                    if (blackMajorVersion == localMajorVersion) {
                        if (isMinorBelow(localProductVersion, blackVersion)) {
                            Logger.info("Hybrid.WXPay", "match wxAppPay blacklist, online config = " + blackVersion);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSONException from parsing or lookup is logged and counts as not listed.
            Logger.warn("Hybrid.WXPay", "inWxAppPayBlacklist:", e);
            return false;
        }
        return false;
    }

    // Compares the parts after the first '.' segment by segment as integers.
    private static boolean isMinorBelow(String local, String black) {
        // With no '.', indexOf returns -1 and the whole string is compared. Missing trailing parts
        // count as 0, so "16" and "16.0" are equal and the result is false.
        String[] l = local.substring(local.indexOf('.') + 1).split("\\.");
        String[] b = black.substring(black.indexOf('.') + 1).split("\\.");
        try {
            for (int i = 0; i < Math.max(l.length, b.length); i++) {
                int lv = i < l.length ? Integer.parseInt(l[i]) : 0;
                int bv = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (lv != bv) {
                    return lv < bv;
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric part ends the comparison, and the method returns false.
            Logger.warn("Hybrid.WXPay", "compare version fail:", e);
        }
        return false;
    }

    // type 0 returns the part before the first '.' as Integer, type 1 the rest as Float; -1 on failure
    public Object getVersionPart(String versionString, int type) {
        //filter illegal input parameters
        if (TextUtils.isEmpty(versionString)) {
            Logger.info("Hybrid.WXPay", "getVersionCode fail, versionString is null");
            return -1;
        }
        int locationPos = versionString.indexOf(".");
        if (locationPos <= 0 || locationPos >= versionString.length() - 1) {
            Logger.info("Hybrid.WXPay", "getVersionCode fail, versionString does not conform to specification");
            return -1;
        }

        /*
        Input format 1.1.1
         */
        try {
            if (type == 0) {
                return Integer.parseInt(versionString.substring(0, locationPos));
            } else if (type == 1) {
                return Float.parseFloat(versionString.substring(locationPos + 1));
            } else {
                Logger.info("Hybrid.WXPay", "getVersionCode fail, there is no such type = " + type);
                return -1;
            }
        } catch (NumberFormatException e) {
            Logger.warn("Hybrid.WXPay", "getVersionCode fail:", e);
            return -1;
        }
    }
}
