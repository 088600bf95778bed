/*
 * Builds, from the launch Intent's extras and a TopActivityInfo, the package to credit as the
 * source of a URL launch. The extras, read through ApiResponse, can supply a source package and a
 * focused "package|activity" pair. The source package wins, except when it equals the hybrid
 * package and the top activity is rpk, or when it is missing; in those cases the top activity's
 * package is used. Any part that cannot be found keeps a not-found string, and every result built
 * by create is logged.
 */
package com.vivo.hybrid.qgame.floor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;

public class UrlSourceInfo {

    private static final String TAG = "URLSourceInfo";

    private String urlSourceInfo;                   // url 包名返回 : url source info
    private String urlSourcePackageName;            // url 主包名 : com.xxx.yyy
    private String focusedPackageName;              // 当前最上层activity的包名:className
    private String focusedActivityName;             // 当前最上层activity的类名:className
    private String topPackageName;                  // 当前最上层activity的包名:className
    private String topActivityName;                 // 当前最上层activity的类名:className
    private boolean rpk = false;                    // 当前顶层activity来源 is rpk : true/false

    /**
     * Used only when there is neither a source package nor a TopActivityInfo, so every field holds
     * its not-found string.
     */
    private UrlSourceInfo() {
        this(
                "url_package_not_found",
                "url_package_not_found",
                "focused_package_not_found",
                "focused_activity_not_found",
                "top_package_not_found",
                "top_activity_not_found",
                false);
    }

    private UrlSourceInfo(String urlSourceInfo,
                          String urlSourcePackageName,
                          String focusedPackageName,
                          String focusedActivityName,
                          String topPackageName,
                          String topActivityName,
                          boolean rpk) {
        this.urlSourceInfo = urlSourceInfo;
        this.urlSourcePackageName = urlSourcePackageName;
        this.focusedPackageName = focusedPackageName;
        this.focusedActivityName = focusedActivityName;
        this.topPackageName = topPackageName;
        this.topActivityName = topActivityName;
        this.rpk = rpk;
    }

    public String getUrlSourceInfo() {
        return urlSourceInfo;
    }

    @Override
    public String toString() {
        return "url source info="
                + urlSourceInfo
                + ","
                + "urlSourcePackageName="
                + urlSourcePackageName
                + ","
                + "urlFocused info ="
                + focusedPackageName
                + ":"
                + focusedActivityName
                + ","
                + "topRunning info ="
                + topPackageName
                + ":"
                + topActivityName
                + ","
                + "isRpk="
                + rpk;
    }

    /**
     * With a source package but a null topActivityInfo, the top fields become not-found strings
     * while urlSourceInfo still takes the source package.
     */
    public static UrlSourceInfo create(Context context, Intent launchIntent, TopActivityInfo topActivityInfo) {
        String urlSourcePackageName = getSourcePackageFromRom(launchIntent);
        if (TextUtils.isEmpty(urlSourcePackageName) && topActivityInfo == null) {
            // 获取不到包名，直接返回
            return new UrlSourceInfo();
        }

        String packageName;
        String activityName;
        if (topActivityInfo != null) {
            packageName = topActivityInfo.getPackageName();
            activityName = topActivityInfo.getClassName();
        } else {
            packageName = "top_package_not_found";
            activityName = "top_activity_not_found";
        }

        // 优先取rom返回值, 没有从topActivityInfo中取，有些场景url主包下无法获取到包名，利用来源信息补充
        // 【来源信息】来源从urlSourcePackageName里取
        String urlSourceInfo;
        boolean rpk;
        // For example, with no source package and a top activity in package "x.y" marked rpk,
        // urlSourceInfo is "x.y" and rpk is true.
        if (TextUtils.isEmpty(urlSourcePackageName)) {
            // 来源为空，需要赋值给他，topPackage是不会变化的，所以根据topActivity来设置来源
            urlSourceInfo = packageName;
            rpk = topActivityInfo != null ? topActivityInfo.isRpk() : false;
        } else {
            // 特殊启动行为
            if (TextUtils.equals("com.vivo.hybrid", urlSourcePackageName)
                    && topActivityInfo != null && topActivityInfo.isRpk()) {
                urlSourceInfo = packageName;
                rpk = true;
            } else {
                // 不为空，将来源设置为主app包名
                urlSourceInfo = urlSourcePackageName;
                rpk = false;
            }

        }

        Pair<String, String> focusedPkgActivityPair = getFocusedInfoFromRom(launchIntent);
        String focusedPackageName = focusedPkgActivityPair == null ? "focused_package_not_found" : focusedPkgActivityPair.first;
        String focusedActivityName = focusedPkgActivityPair == null ? "focused_activity_not_found" : focusedPkgActivityPair.second;

        UrlSourceInfo sourceInfo = new UrlSourceInfo(
                urlSourceInfo,
                urlSourcePackageName,
                focusedPackageName,
                focusedActivityName,
                packageName,
                activityName,
                rpk
        );
        Logger.info(TAG, String.valueOf(sourceInfo));
        return sourceInfo;
    }

    /**
     * Returns a value only when the response succeeds and its message is a JSON array with exactly
     * one element; for example, "[\"a.b\"]" gives "a.b" and a two-element array gives null.
     */
    private static String getSourcePackageFromRom(Intent intent) {
        if (intent == null) {
            return null;
        }

        // Missing extras, a missing key or malformed JSON all end in the catch block, which logs
        // and leads to null.
        try {
            Bundle bundle = intent.getExtras();
            if (ApiResponse.isNewUrlVersion(bundle)) {
                ApiResponse apiResponse = ApiResponse.fromJson(bundle.getString("urlSourcePackage"));
                if (apiResponse.isSuccess()) {
                    JSONArray jsonArray = new JSONArray(apiResponse.getMsg());
                    if (jsonArray.length() == 1) {
                        return jsonArray.optString(0);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "get url source pkg from rom fail.");
        }

        return null;
    }

    /**
     * The message must split on "|" into exactly two parts, for example "a.b|a.b.Main"; any other
     * count gives null and the not-found names.
     */
    private static Pair<String, String> getFocusedInfoFromRom(Intent intent) {
        if (intent == null) {
            return null;
        }

        try {
            Bundle bundle = intent.getExtras();
            if (ApiResponse.isNewUrlVersion(bundle)) {
                ApiResponse apiResponse = ApiResponse.fromJson(bundle.getString("focusedInfo"));
                if (apiResponse.isSuccess()) {
                    String[] strings = apiResponse.getMsg().split("\\|");
                    if (strings != null && strings.length == 2) {
                        return new Pair<>(strings[0], strings[1]);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "get url source pkg from rom fail.");
        }

        return null;
    }
}
