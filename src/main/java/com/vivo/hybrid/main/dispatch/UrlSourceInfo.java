/*
 * Works out which app a URL launch came from. It combines two values that arrive as launch-intent
 * extras, the URL source package and the focused window, with the top running activity from
 * TopActivityInfo. Both extras are decoded through ApiResult and are used only when ApiResult
 * accepts the extras' version. The result is an immutable record whose missing parts hold fixed
 * not-found strings, and fromIntent logs each record it builds from real input.
 */
package com.vivo.hybrid.main.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;

public class UrlSourceInfo {
    private String sourcePackage;
    private String urlSourcePackage;
    private String focusedPackage;
    private String focusedActivity;
    private String topPackage;
    private String topActivity;
    private boolean isRpk;

    /**
     * Used only when neither the intent nor a top activity yields any source, so every field holds
     * its not-found string.
     */
    private UrlSourceInfo() {
        this("url_package_not_found", "url_package_not_found", "focused_package_not_found", "focused_activity_not_found", "top_package_not_found", "top_activity_not_found", false);
    }

    private UrlSourceInfo(String sourcePackage, String urlSourcePackage, String focusedPackage, String focusedActivity, String topPackage, String topActivity, boolean isRpk) {
        this.sourcePackage = sourcePackage;
        this.urlSourcePackage = urlSourcePackage;
        this.focusedPackage = focusedPackage;
        this.focusedActivity = focusedActivity;
        this.topPackage = topPackage;
        this.topActivity = topActivity;
        this.isRpk = isRpk;
    }

    public String getSourcePackage() {
        return this.sourcePackage;
    }

    public String getTopActivity() {
        return this.topActivity;
    }

    public String getTopPackage() {
        return this.topPackage;
    }

    public String getUrlSourcePackage() {
        return this.urlSourcePackage;
    }

    public String getFocusedPackage() {
        return this.focusedPackage;
    }

    public String getFocusedActivity() {
        return this.focusedActivity;
    }

    public boolean isRpk() {
        return this.isRpk;
    }

    @Override
    public String toString() {
        return "url source info=" + this.sourcePackage + ",urlSourcePackageName=" + this.urlSourcePackage + ",urlFocused info =" + this.focusedPackage + ":" + this.focusedActivity + ",topRunning info =" + this.topPackage + ":" + this.topActivity + ",isRpk=" + String.valueOf(this.isRpk);
    }

    public static UrlSourceInfo fromIntent(Context context, Intent intent, TopActivityInfo topInfo) {
        // Null whenever the intent, the version check, the parse or the JSON shape fails.
        String romUrlPackage = getUrlSourcePackageFromRom(intent);
        if (TextUtils.isEmpty(romUrlPackage) && topInfo == null) {
            return new UrlSourceInfo();
        } else {
            String topPackage = "top_package_not_found";
            String topActivity = "top_activity_not_found";
            if (topInfo != null) {
                topPackage = topInfo.getPackageName();
                topActivity = topInfo.getClassName();
            }

            boolean isRpk = false;
            String sourcePackage;
            // Case order: with no intent value the top activity and its hybrid flag decide; the
            // platform package with a hybrid top activity is attributed to that activity; any
            // other intent value is used as-is with isRpk false. Example: intent value
            // "com.vivo.hybrid" and a hybrid top activity in package a.b give source a.b and isRpk
            // true.
            if (TextUtils.isEmpty(romUrlPackage)) {
                sourcePackage = topPackage;
                if (topInfo != null) {
                    isRpk = topInfo.isHybrid();
                }
            } else if ("com.vivo.hybrid".equals(romUrlPackage) && topInfo != null && topInfo.isHybrid()) {
                // The platform itself is reported as source: attribute to the running quick app instead.
                sourcePackage = topPackage;
                isRpk = true;
            } else {
                sourcePackage = romUrlPackage;
                isRpk = false;
            }

            Pair<String, String> focusedInfo = getFocusedInfoFromRom(intent);
            String focusedPackage = focusedInfo == null ? "focused_package_not_found" : focusedInfo.first;
            String focusedActivity = focusedInfo == null ? "focused_activity_not_found" : focusedInfo.second;
            // urlSourcePackage keeps the raw intent value, which may be null or empty here rather
            // than a not-found string.
            UrlSourceInfo info = new UrlSourceInfo(sourcePackage, romUrlPackage, focusedPackage, focusedActivity, topPackage, topActivity, isRpk);
            Logger.i("URLSourceInfo", String.valueOf(info));
            return info;
        }
    }

    private static String getUrlSourcePackageFromRom(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            try {
                Bundle extras = intent.getExtras();
                // The version check runs before any key is read, so unsupported extras yield null.
                if (!ApiResult.isUrlVersionSupported(extras)) {
                    return null;
                }

                ApiResult result = ApiResult.parse(extras.getString("urlSourcePackage"));
                if (!result.isSuccess()) {
                    return null;
                }

                JSONArray json = new JSONArray(result.getMessage());
                // Only a JSON array with exactly one entry is accepted; an empty array or several
                // packages give null.
                if (json.length() != 1) {
                    return null;
                }

                return json.optString(0);
            } catch (Exception e) {
                Logger.e("URLSourceInfo", "get url source pkg from rom fail.");
            }

            return null;
        }
    }

    private static Pair<String, String> getFocusedInfoFromRom(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            try {
                Bundle extras = intent.getExtras();
                if (!ApiResult.isUrlVersionSupported(extras)) {
                    return null;
                }

                ApiResult result = ApiResult.parse(extras.getString("focusedInfo"));
                // A failed result falls through to null.
                if (result.isSuccess()) {
                    // The message must split on "|" into exactly two parts, package then activity:
                    // "pkg|Act" gives a pair, while "a|b|c" or "pkg|" give null, since split drops
                    // trailing empty strings.
                    String[] arrs = result.getMessage().split("\\|");
                    if (arrs != null && arrs.length == 2) {
                        return new Pair(arrs[0], arrs[1]);
                    }

                    return null;
                }
            } catch (Exception e) {
                Logger.e("URLSourceInfo", "get url source pkg from rom fail.");
            }

            return null;
        }
    }
}
