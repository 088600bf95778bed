/*
 * Adds vendor behavior to the clipboard feature: clipboard events are reported to a statistics
 * service with the calling app's package and name. On ROM version 13 or later with Android R or
 * later, set and get first look the package up in a per-operation whitelist from the config
 * manager. A whitelisted package, or any package on older systems, goes straight to the base
 * implementation. Other packages first request a hap write or access permission; the base call
 * then runs only from the accept callback, and a rejection answers with a user-denied response.
 */
package org.brivirel.features.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.AbstractExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.permission.HapPermissionCallback;
import org.brivirel.bridge.permission.HapPermissionManager;
import org.brivirel.cache.CacheManager2;
import org.brivirel.model.AppInfo;
import org.json.JSONArray;
import org.json.JSONException;

public class Clipboard extends org.brivirel.features.Clipboard {

    @Override
    protected void reportClipboardEvent(Request2 request) {
        // A null request is logged and dropped without reporting anything.
        if (request == null) {
            Logger.error("Clipboard", "request is null");
            return;
        }
        Context context = request.getApplicationContext().getContext();
        String pkg = request.getApplicationContext().getPackage();
        CacheManager2 cacheManager = CacheManager2.getInstance(context);
        AppInfo appInfo = null;
        // The app name comes from the cached manifest; without a cache entry the event is still
        // sent, with a null quick_app_name.
        if (cacheManager.hasCache(pkg)) {
            appInfo = cacheManager.getCache(pkg).getAppInfo();
        } else {
            Logger.warn("Clipboard", "manifest.json is not available, can not get app info");
        }
        Map<String, String> extra = new HashMap<>();
        extra.put("app_package", pkg);
        extra.put("quick_app_name", appInfo != null ? appInfo.getName() : null);
        StatisticsReporter.reportEvent(context, "00127|022", extra, true);
    }

    @Override
    protected void set(Request2 request) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        final String packageName = request.getApplicationContext().getPackage();
        if (SystemPropertiesUtils.getRomVersion() >= 13.0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //白名单不需要申请权限
            if (!isInClipboardWhiteList(activity, packageName, true)) {
                HapPermissionManager.getDefault().requestPermissions(request.getView().getHybridManager(),
                        new String[]{"hap.permission.WRITE_CLIPBOARD"},
                        new HapPermissionCallback() {
                            @Override
                            public void onPermissionAccept() {
                                try {
                                    // Runs later, inside the permission callback, so a
                                    // JSONException cannot reach set's caller and is turned into
                                    // an exception response instead.
                                    Clipboard.super.set(request);
                                } catch (JSONException e) {
                                    request.getCallback().callback(AbstractExtension.getExceptionResponse(request, e));
                                }
                            }

                            @Override
                            public void onPermissionReject(int code, boolean result) {
                                // The reject callback's result flag is passed on to the
                                // user-denied response.
                                request.getCallback().callback(Response2.getUserDeniedResponse(result));
                            }
                        });
                // Returns here so the base set does not also run before the user decides; from now
                // on the callbacks own the reply.
                return;
            }
        }
        super.set(request);
    }

    @Override
    protected void get(Request2 request) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        final String packageName = request.getApplicationContext().getPackage();
        if (SystemPropertiesUtils.getRomVersion() >= 13.0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Checks the access whitelist rather than the write one; the permission flow below
            // mirrors the one in set.
            if (!isInClipboardWhiteList(activity, packageName, false)) {
                HapPermissionManager.getDefault().requestPermissions(request.getView().getHybridManager(),
                        new String[]{"hap.permission.ACCESS_CLIPBOARD"},
                        new HapPermissionCallback() {
                            @Override
                            public void onPermissionAccept() {
                                try {
                                    Clipboard.super.get(request);
                                } catch (JSONException e) {
                                    request.getCallback().callback(AbstractExtension.getExceptionResponse(request, e));
                                }
                            }

                            @Override
                            public void onPermissionReject(int code, boolean result) {
                                request.getCallback().callback(Response2.getUserDeniedResponse(result));
                            }
                        });
                return;
            }

        }
        super.get(request);
    }

    /**
     * 查看当前应用是否在白名单里
     */
    private boolean isInClipboardWhiteList(Context context, String packageName, boolean isWrite) {
        // isWrite picks which config array is read, so set and get keep separate whitelists.
        String listName = isWrite ? "writeClipboardPermissionWhiteList" : "accessClipboardPermissionWhiteList";
        JSONArray writeList = com.vivo.hybrid.common.ConfigManager.getInstance(context).getJSONArray(listName);
        // A missing or empty array leaves every package outside the whitelist, so each must go
        // through the permission request.
        if (writeList != null && writeList.length() > 0) {
            for (int i = 0; i < writeList.length(); i++) {
                // This is an exact, case-sensitive match; TextUtils.equals also accepts a null
                // package name, which matches no entry here because optString never returns null.
                if (TextUtils.equals(packageName, writeList.optString(i, ""))) {
                    return true;
                }
            }
        }
        return false;
    }

}
