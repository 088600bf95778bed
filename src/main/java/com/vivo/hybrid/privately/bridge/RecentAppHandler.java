/*
 * Gives bridge callers access to the recent-apps history: listing recent hybrid apps, removing
 * one, and reading an installed app's manifest. Listing and removal build Hybrid SDK requests on
 * the UI thread and answer from the asynchronous callback. getAppInfo answers synchronously from
 * the package cache and the app's manifest. parseRecentAppList reshapes the raw history into a
 * smaller JSON schema. getManifestUri picks a device-specific manifest before parseManifest reads
 * it.
 */
package com.vivo.hybrid.privately.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.io.File;
import java.io.IOException;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.cache.InstalledPackage;
import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.PlatformFileUtils;
import org.brivirel.runtime.AppResources.PackageResources;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentAppHandler {

    private static String logTag = "RecentAppHandler";

    // 获取最近列表里的应用列表
    public static void getRecentApps(final ActionRequest req) throws JSONException {
        final Activity activity = req.hybridManager().getActivity();
        JSONObject dataObj = req.jsonParams();

        if (dataObj == null) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        // A missing or non-numeric limit becomes 0 and is passed through as the count.
        final int limit = dataObj.optInt("limit", 0);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request("getHistoryHybridList");
                request.addParam("count", limit);
                // The calling app's own package name is sent as excludePackage.
                request.addParam("excludePackage", req.installedAppContext().packageName());
                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String message) {
                        JSONObject jsonObject = parseRecentAppList(message);
                        if (jsonObject != null) {
                            req.callback().answer(new ActionResponse(jsonObject));
                        } else {
                            // An empty or unparsable reply is answered with a response built from
                            // null rather than with an error code.
                            req.callback().answer(new ActionResponse(null));
                        }
                    }
                });
            }
        });
    }

    // 解析最近应用列表数据
    private static JSONObject parseRecentAppList(String dataJson) {
        if (TextUtils.isEmpty(dataJson)) {
            Logger.debug(logTag, "dataJson is null.");
            return null;
        }

        try {
            // The reply must be a JSON array. Any element that is not an object makes
            // getJSONObject throw, and then the whole parse returns null.
            JSONArray arr = new JSONArray(dataJson);
            JSONArray localArr = new JSONArray();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                JSONObject localObj = new JSONObject();
                // Entries lacking a title_zh or package_name are dropped. The rest are renamed,
                // appType defaults to 1, and a missing icon_url or last_open_time becomes an empty
                // string. For example, {"title_zh":"Foo","package_name":"a.b"} becomes
                // {"appName":"Foo","packageName":"a.b","iconUrl":"","appType":1,"lastOpenTime":""}.
                if (TextUtils.isEmpty(jsonObject.optString("title_zh")) || TextUtils.isEmpty(jsonObject.optString("package_name"))) {
                    continue;
                }
                localObj.put("appName", jsonObject.optString("title_zh"));
                localObj.put("packageName", jsonObject.optString("package_name"));
                localObj.put("iconUrl", jsonObject.optString("icon_url"));
                localObj.put("appType", jsonObject.optInt("appType", 1));
                localObj.put("lastOpenTime", jsonObject.optString("last_open_time"));
                localArr.put(localObj);
            }
            JSONObject retJson = new JSONObject();
            retJson.put("appList", localArr);
            return retJson;
        } catch (JSONException e) {
            Logger.debug(logTag, "json data transform exception : ");
            e.printStackTrace();
        }
        return null;
    }

    // 移除最近列表中应用
    public static void removeRecentApp(final ActionRequest req) throws JSONException {
        final Activity activity = req.hybridManager().getActivity();
        JSONObject dataObj = req.jsonParams();

        if (dataObj == null) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        final String packageName = dataObj.optString("packageName");
        if (TextUtils.isEmpty(packageName)) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of packageName argument"));
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request("removeAppItem");
                request.addParam("packageName", packageName);
                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String message) {
                        // Negative codes are made positive, so -3 is answered as 3 and 0 stays 0.
                        // The message is passed through unchanged.
                        req.callback().answer(new ActionResponse(code < 0 ? -code : code, message));
                    }
                });
            }
        });
    }

    // 获取应用信息
    public static void getAppInfo(final ActionRequest req) throws JSONException {
        final Activity activity = req.hybridManager().getActivity();
        JSONObject dataObj = req.jsonParams();

        if (dataObj == null) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        String pkg = dataObj.optString("packageName");
        if (TextUtils.isEmpty(pkg)) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of packageName argument"));
            return;
        }

        PackageCache cacheManager = PackageCache.getInstance(activity);

        InstalledPackage cacheEntry = cacheManager.getCachedPackage(pkg);
        // Requires both an installed flag and a cached entry; either one missing is answered with
        // "not installed".
        if (!cacheManager.isInstalled(pkg) || cacheEntry == null) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "not installed"));
            return;
        }
        Uri manifest =getManifestUri(activity, pkg);
        JSONObject manifestJson = parseManifest(activity, manifest);

        if (manifestJson == null) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "app info parse fail"));
        } else {
            req.callback().answer(new ActionResponse(manifestJson));
        }
    }

    private static Uri getManifestUri(Context context, String pkg) {
        // The default is manifest.json. On a TV or phone, the device-specific manifest replaces it
        // only if that file exists in the package directory, and other device types keep the
        // default.
        Uri uri = PackageResources.of(context, pkg).resolve("manifest.json");
        if (org.brivirel.common.a.DeviceType.isTelevision()) {
            File manifest = new File(InstalledPackage.getPackageDir(context, pkg), "manifest-tv.json");
            if (manifest.exists()) {
                uri = PackageResources.of(context, pkg).resolve("manifest-tv.json");
            }
        } else if (org.brivirel.common.a.DeviceType.isPhone()) {
            File manifest = new File(InstalledPackage.getPackageDir(context, pkg), "manifest-phone.json");
            if (manifest.exists()) {
                uri = PackageResources.of(context, pkg).resolve("manifest-phone.json");
            }
        }
        return uri;
    }

    private static JSONObject parseManifest(Context context, Uri uri) {

        try {
            // A null uri returns null. An unreadable stream or invalid JSON is logged and also
            // returns null, which getAppInfo answers as a parse failure.
            if (uri != null) {
                String content =
                        PlatformFileUtils.readStreamAsString(context.getContentResolver().openInputStream(uri), true);
                return new JSONObject(content);
            }
        } catch (IOException | JSONException e) {
            Log.w(logTag, "app info parse uri fail. uri: " + uri.toString(), e);
        }
        return null;
    }
}
