/*
 * Answers remote queries and commands about a quick app's desktop shortcut: whether it exists,
 * whether an install prompt may be shown, installing it, and recording a user rejection. A
 * rejection stores the current time in the app's preferences under
 * shortcut_interface_forbidden_time, and isForbidden reads it back so install and installCheck
 * refuse for a fixed window after it. installIcon and installFromSystemMenu delegate to install
 * when no shortcut exists, so they share its forbidden check. Every reply uses code 0 with a
 * one-key JSON object whose Response value carries the outcome.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.log.Logger;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.QuickAppShortcuts;
import org.brivirel.e.LaunchSource;
import org.brivirel.runtime.HapEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutResponse extends Response {
    private static final String TAG = "ShortcutResponse";

    public ShortcutResponse(Context context, RemoteRequest request,
                            ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void hasInstalled(
            @RemoteParam(key = "packageName", paramType = 1) String mPackageName
    ) {
        // Replies with the boolean under Response, for example {"Response":true}.
        boolean hasInstall = QuickAppShortcuts.hasShortcutInstalled(getContext(), mPackageName);
        Logger.logInfo(TAG, "packageName = " + mPackageName + ", hasInstall = " + hasInstall);
        callback(0, buildResult("Response", hasInstall));
    }

    @RemoteMethod(name = "installCheck")
    public void installCheck(
            @RemoteParam(key = "packageName", paramType = 1) String mPackageName
    ) {
        // The name and icon come from the engine's application context, so an existing shortcut is
        // refreshed with current values.
        HapEngine hapEngine = HapEngine.getInstance(mPackageName);
        String appName = hapEngine.getApplicationContext().appName();
        Uri iconUri = hapEngine.getApplicationContext().iconUri();

        boolean hasInstalled = QuickAppShortcuts.hasShortcutInstalled(getContext(), mPackageName);
        if (hasInstalled) {
            // The return value of this install call is not checked; "Update success" is sent
            // regardless.
            QuickAppShortcuts.installShortcut(getContext(), mPackageName, appName, iconUri);
            callback(0, buildResult("Response", "Update success"));
        } else {
            boolean isForbidden = isForbidden(mPackageName);
            if (isForbidden) {
                callback(0, buildResult("Response", "User forbidden"));
            } else {
                callback(0, buildResult("Response", "Can show dialog"));
            }
        }
    }

    /**
     * A missing preference reads as 0, which is never inside the window, so the app is forbidden
     * only after reject has stored a time. A rejection at time T still forbids at T + 1000,
     * because T is greater than T + 1000 - 604800000.
     */
    protected boolean isForbidden(String packageName) {
        long forbiddenTime = HapEngine.getInstance(packageName).getApplicationContext().preferences()
                .getLong("shortcut_interface_forbidden_time", 0L);
        return forbiddenTime > System.currentTimeMillis() - 604800000L;
    }

    @RemoteMethod(name = "install")
    public void install(
            @RemoteParam(key = "packageName", paramType = 1) String mPackageName,
            @RemoteParam(key = "source", paramType = 1) String mSource,
            @RemoteParam(key = "name", paramType = 1) String appName,
            @RemoteParam(key = "iconUri", paramType = 1) String iconUri
    ) {
        // An empty name or icon URI string fails before the forbidden check or any install
        // attempt.
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(iconUri)) {
            Logger.logInfo(TAG, "app name or app iconUri is null");
            callback(0, buildResult("Response", "Install fail"));
            return;
        }

        boolean isForbidden = isForbidden(mPackageName);
        if (isForbidden) {
            Logger.logInfo(TAG, "install: User forbidden");
            callback(0, buildResult("Response", "User forbidden"));
            return;
        }

        Uri uri = Uri.parse(iconUri);
        LaunchSource appSource = LaunchSource.parseSource(mSource);
        // A source string that LaunchSource cannot parse yields false without attempting
        // installation.
        final boolean result = appSource != null && QuickAppShortcuts.installShortcut(getContext(), mPackageName, appName, uri, appSource);
        Logger.logInfo(TAG, "install shortcut, packageName = " + mPackageName + ", result = " + result);

        if (result) {
            callback(0, buildResult("Response", "Install success"));
        } else {
            callback(0, buildResult("Response", "Install fail"));
        }
    }

    @RemoteMethod(name = "reject")
    public void reject(
            @RemoteParam(key = "packageName", paramType = 1) String mPackageName,
            @RemoteParam(key = "source", paramType = 1) String mSource
    ) {
        // Nothing is stored for an empty package name, but "Execute finish" is still returned.
        Logger.logInfo(TAG, "set reject time: packageName = " + mPackageName);
        if (!TextUtils.isEmpty(mPackageName)) {
            HapEngine.getInstance(mPackageName).getApplicationContext().preferences().edit()
                    .putLong("shortcut_interface_forbidden_time", System.currentTimeMillis()).apply();
        }
        callback(0, buildResult("Response", "Execute finish"));
    }

    @RemoteMethod(name = "installIcon")
    public void installIcon(
            @RemoteParam(key = "packageName", paramType = 1) String mPackageName,
            @RemoteParam(key = "source", paramType = 1) String mSource,
            @RemoteParam(key = "name", paramType = 1) String appName
    ) {
        // The icon comes from the cached package rather than from the request.
        if (TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(appName)) {
            Logger.logInfo(TAG, "app packageName or app name is null");
            callback(0, buildResult("Response", "Install fail"));
            return;
        }
        Uri uri = PackageCache.getInstance(getContext()).getCachedPackage(mPackageName).readIconUri();
        boolean hasInstalled = QuickAppShortcuts.hasShortcutInstalled(getContext(), mPackageName);
        if (hasInstalled) {
            QuickAppShortcuts.installShortcut(getContext(), mPackageName, mPackageName, uri);
            callback(0, buildResult("Response", "Install success"));
        } else {
            // Delegating to install applies its empty-value and forbidden checks to a fresh
            // install.
            install(mPackageName, mSource, appName, uri.toString());
        }
    }

    /**
     * A JSONException while putting the value leaves an empty object, so the reply becomes "{}".
     */
    private String buildResult(String key, Object value) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 来源于系统菜单
     */
    @RemoteMethod(name = "installFromDefaultSystemMenu")
    public void installFromSystemMenu(
            @RemoteParam(key = "packageName", paramType = 1) String mPackageName,
            @RemoteParam(key = "source", paramType = 1) String mSource,
            @RemoteParam(key = "name", paramType = 1) String appName,
            @RemoteParam(key = "iconUri", paramType = 1) String iconUri
    ) {
        // An existing shortcut is left untouched here, unlike installCheck, which refreshes it.
        boolean hasInstalled = QuickAppShortcuts.hasShortcutInstalled(getContext(), mPackageName);
        Logger.logInfo(TAG, "install shortcut from default system menu , has install : " + hasInstalled);
        if (hasInstalled) {
            callback(0, buildResult("Response", "shortcut exist"));
        } else {
            install(mPackageName, mSource, appName, iconUri);
        }
    }

}
