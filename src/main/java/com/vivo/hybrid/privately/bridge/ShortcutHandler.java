/*
 * Answers bridge calls from a running quick app about home-screen shortcuts: whether one exists
 * for a package, creating or updating one, and reading or removing the shortcut history held by
 * the Hybrid SDK. Creating a shortcut runs in stages. It checks the parameters, then claims a
 * process-wide in-progress flag. Next it takes either a locally cached icon URI or fetches the
 * rpk's info and icon over the network, and ends in installShortcut. In createShortcut, each
 * outcome answers the request once and sends one statistics event through reportShortcutResult.
 * The history calls hand work to the Hybrid SDK on the activity's UI thread and map its result
 * code to a response.
 */
package com.vivo.hybrid.privately.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.RetryNetDataLoader;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.ShortcutHelper;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.QuickAppShortcuts;
import org.brivirel.common.utils.PlatformFileUtils;
import org.brivirel.common.utils.IconLoader;
import org.brivirel.e.LaunchSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutHandler {
    /**
     * Process-wide guard that lets only one createShortcut run at a time. It is set by
     * compareAndSet in createShortcut and cleared on every path that ends after that point,
     * including inside the async callbacks. A new call is therefore accepted only after the
     * previous attempt has answered.
     */
    private static AtomicBoolean installing = new AtomicBoolean(false);

    /**
     * Answers a boolean saying whether a shortcut for packageName exists. One fixed package name
     * is checked through ShortcutHelper instead of QuickAppShortcuts. Null params or an empty
     * packageName answer CODE_ILLEGAL_ARGUMENT instead.
     */
    public static void checkInstalled(final ActionRequest req) throws JSONException {
        final Activity activity = req.hybridManager().getActivity();
        final JSONObject object = req.jsonParams();
        if (object == null) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // optString returns "" for a missing key, so the empty check below covers both an absent
        // and a blank packageName.
        String packageName = object.optString("packageName");
        if (TextUtils.isEmpty(packageName)) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of packageName argument"));
            return;
        }
        if ("com.vivo.hybrid.game.center".equals(packageName)) {//游戏中心
            boolean hasShortcutStatus = ShortcutHelper.hasGameCenterShortcut(activity);
            req.callback().answer(new ActionResponse(hasShortcutStatus));
            return;
        }
        boolean hasInstalled = QuickAppShortcuts.hasShortcutInstalled(activity, packageName);
        req.callback().answer(new ActionResponse(hasInstalled));
    }

    /**
     * Needs both packageName and appName. The cached-icon path passes limitOpenCount true,
     * recorded as open type "1", with empty type and icon URL. The network path passes false ("2")
     * with the type and icon URL taken from the fetched rpk info.
     */
    public static void createShortcut(final ActionRequest req) throws JSONException {
        final Activity activity = req.hybridManager().getActivity();
        final Context context = activity.getApplicationContext();
        //check app info
        final JSONObject object = req.jsonParams();
        if (object == null) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            // Even malformed calls leave a statistics event, here with empty package and empty
            // type.
            reportShortcutResult(context, req, "", "", false, "Invalid Argument");
            return;
        }
        final String packageName = object.optString("packageName");
        final String appName = object.optString("appName");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "lack of packageName argument"));
            reportShortcutResult(context, req, packageName, "", false, "lack of packageName argument");
            return;
        }

        //防止重复点击
        if (!installing.compareAndSet(false, true)) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_TOO_MANY_REQUEST, "Please wait last install finish."));
            reportShortcutResult(context, req, packageName, "", false, "Please wait last install finish");
            return;
        }

        //先看本地是否有缓存
        Uri cachedShortcutIconUri = PackageCache.getInstance(activity).getCachedPackage(packageName).readIconUri();
        if (cachedShortcutIconUri != null) {
            //使用图标缓存
            installShortcut(context, req, packageName, appName,
                    "", "", IconLoader.readIcon(context, cachedShortcutIconUri), true);
            // The cached path runs synchronously, so the flag is cleared only once installShortcut
            // has answered.
            installing.set(false);
            return;
        }

        // The network is checked only after the cache lookup, so a package with a cached icon can
        // still get a shortcut offline.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "network unavailable"));
            installing.set(false);
            reportShortcutResult(context, req, packageName, "2", false, "network unavailable");
            return;
        }

        //request rpk info
        requestRpkInfo(context, packageName, new ResultCallback<AppItem>() {
            @Override
            public void onResult(AppItem appItem) {
                if (appItem == null) {
                    req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "request rpkInfo failed"));
                    installing.set(false);
                    reportShortcutResult(context, req, packageName, "2", false, "request rpkInfo failed");
                    return;
                }
                // Entries flagged as games are refused. Quick games pass this check and get type
                // "webapp"; everything else gets "app".
                if (appItem.isGame()) {
                    req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "creating game icon is not supported"));
                    installing.set(false);
                    reportShortcutResult(context, req, packageName, "2", false, "creating game icon is not supported");
                    return;
                }

                final String iconUrl = appItem.getIconUrl();
                final String type = appItem.isQuickGame() ? "webapp" : "app";
                //load icon
                loadIcon(context, packageName, iconUrl, new ResultCallback<Bitmap>() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        if (bitmap == null) {
                            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "get icon failed"));
                            installing.set(false);
                            reportShortcutResult(context, req, packageName, "2", false, "get icon failed");
                            return;
                        }
                        installShortcut(context, req, packageName, appName, type, iconUrl, bitmap, false);
                        // Cleared only after installShortcut returns, so a new request cannot
                        // start while this one is still writing the shortcut.
                        installing.set(false);
                    }
                });
            }
        });
    }

    /**
     * Updates an existing shortcut's name and icon, or installs a new one tagged with a
     * LaunchSource; either way it answers and reports exactly once. The network path already
     * rejects a null bitmap, so the null check at the top is what guards the cached path, whose
     * bitmap comes straight from IconLoader.readIcon.
     */
    private static void installShortcut(Context context, ActionRequest req, String packageName,
                                        String appName, String type, String iconUrl,
                                        Bitmap bitmap, boolean limitOpenCount) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName) || bitmap == null) {
            Logger.info("ShortcutHandler", "pkgName or appName or icon is empty");
            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "get rpk info failed"));
            reportShortcutResult(context, req, packageName, limitOpenCount ? "1" : "2", false, "get rpk info failed");
            return;
        }
        //check installing shortcut
        boolean exists = QuickAppShortcuts.hasShortcutInstalled(context, packageName);
        boolean success = false;
        String failureMessage = "";
        if (exists) {
            // An update ignores type, iconUrl and LaunchSource, and is counted as success without
            // any result from updateShortcut.
            QuickAppShortcuts.updateShortcut(context, packageName, "", "", appName, bitmap, false);
            req.callback().answer(ActionResponse.SUCCESS);
            success = true;
        } else {
            //区分type埋点
            LaunchSource source = new LaunchSource();
            // "1" marks the cached-icon path and "2" the network path; the same value is passed as
            // the report's type.
            source.putExtra("open_type", limitOpenCount ? "1" : "2");
            source.putExtra("scene", "api");
            // System.getProperty gives null when runtime.source is not set, so this extra can be
            // null.
            source.putExtra("original", System.getProperty("runtime.source"));
            success = QuickAppShortcuts.installShortcut(context, packageName, null, null,
                    appName, type, iconUrl, bitmap, source);
            if (success) {
                req.callback().answer(ActionResponse.SUCCESS);
            } else {
                req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "install fail"));
                failureMessage = "install fail";
            }
        }
        // failureMessage stays "" on success and on update; reportShortcutResult adds it only for
        // failures.
        reportShortcutResult(context, req, packageName, limitOpenCount ? "1" : "2", success, failureMessage);
    }

    /**
     * 拉取指定 rpk 的应用信息
     */
    private static void requestRpkInfo(Context context, final String packageName, final ResultCallback<AppItem> callback) {
        // Fetches the rpk's info, identified by packageName and rpkId -1 in the header params plus
        // a request id from NetworkUtils.addRequestId. It hands the callback either an AppItem
        // that passed isRpkInfoValid or null.
        DataLoader2 rpkInfoLoader = new RetryNetDataLoader<>(context);
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("rpkPkg", packageName);
        headerParams.put("rpkId", String.valueOf(-1));
        headerParams = NetworkUtils.addRequestId(headerParams, "ShortcutHandler");
        rpkInfoLoader.fetchAsync(ApiUrls.downloadUrl, headerParams,
                new JsonResultParser<AppItem>() {
                    @Override
                    public AppItem parse(JSONObject result) throws JSONException {
                        return parseAppItem(result);
                    }

                    public AppItem parseAppItem(JSONObject result) throws JSONException {
                        // {"value":{...}}
                        result = result.getJSONObject("value");
                        return AppItem.fromJson(result);
                    }
                }, new DataLoader2.LoadCallback<AppItem>() {
                    @Override
                    public void onSuccess(LoadResult<AppItem> result) {
                        // A null LoadResult gives a null AppItem, the same as onFailure. A package
                        // mismatch, a missing title or icon URL, or status -1 also becomes null
                        // here.
                        AppItem appItem = null;
                        if (result != null) {
                            appItem = result.getData();
                            if (!isRpkInfoValid(packageName, appItem)) {
                                Logger.error("ShortcutHandler", "no rpk data, or pkgName not match, or rpk sold out.");
                                appItem = null;
                            }
                        }
                        callback.onResult(appItem);
                    }

                    @Override
                    public void onFailure(LoadResult<AppItem> result) {
                        callback.onResult(null);
                        Logger.error("ShortcutHandler", "request " + packageName + " info failed.");
                    }
                }, 0);
    }

    /**
     * 检验{@link AppItem} 中的必要字段是否正确
     */
    private static boolean isRpkInfoValid(String packageName, AppItem appItem) {
        // The server's package name must equal the requested one exactly (equals is
        // case-sensitive), title and icon URL must be non-empty, and status -1 rejects the entry.
        // packageName comes from optString and is never null here.
        return appItem != null
                && packageName.equals(appItem.getPackageName())
                && !TextUtils.isEmpty(appItem.getInitialTitle())
                && !TextUtils.isEmpty(appItem.getIconUrl())
                //状态为失效，则不允许生成快捷方式到桌面
                && appItem.getStatus() != -1;
    }

    private static void loadIcon(final Context appContext, final String packageName,
                                 final String url, final ResultCallback<Bitmap> callback) {
        // Downloads the icon, saves it under transfer_shortcut_image in the app's external files
        // directory, and reads it back through the saved file's URI. The bitmap handed on is
        // therefore the stored copy, not the downloaded one.
        IconLoader.fetchIcon(appContext, Uri.parse(url), new IconLoader.IconCallback() {
            @Override
            public void onIconLoaded(Bitmap bitmap) {
                Bitmap responseBitmap = null;
                String dir = appContext.getExternalFilesDir(null).getAbsolutePath()
                        + File.separator + "transfer_shortcut_image";
                // getFileExtensionFromUrl yields "" when the URL has no usable extension, and the
                // file name then falls back to ".png".
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                String suffix = !TextUtils.isEmpty(extension) ? "." + extension : ".png";
                // Dots are removed and the result is lowercased, e.g. "Com.Example.App" with a
                // ".jpg" URL becomes "comexampleapp.jpg". Each package maps to one file, which is
                // replaced on each load.
                String fileName = packageName.replace(".", "").toLowerCase() + suffix;
                File f = new File(dir, fileName);
                Uri uri = saveBitmap(f, bitmap, suffix);
                // When the save fails, the leftover file is removed and the callback gets null,
                // which createShortcut answers as "get icon failed".
                if (uri == null) {
                    f.delete();
                } else {
                    responseBitmap = IconLoader.readIcon(appContext, uri);
                }
                callback.onResult(responseBitmap);
            }

            @Override
            public void onIconFailed(Throwable t) {
                callback.onResult(null);
                Logger.errorWithCause("ShortcutHandler", "error while getIconBitmap", t);
            }
        });
    }

    /**
     * Writes the bitmap to file, replacing any existing file, and creates missing parent
     * directories. It uses PNG only for suffix ".png" and JPEG at quality 100 for every other
     * suffix, so ".webp" is written as JPEG. It returns the file URI, or null for a null bitmap,
     * an existing file that cannot be deleted, or any exception.
     */
    public static Uri saveBitmap(File file, Bitmap bitmap, String suffix) {
        if (bitmap == null) {
            Logger.error("ShortcutHandler", "bitmap is null");
            return null;
        }
        Uri uri = null;
        FileOutputStream os = null;
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (file.exists()) {
                // If the old file cannot be deleted, nothing is written. The finally block still
                // runs with os null.
                if (!file.delete()) {
                    return null;
                }
            }
            os = new FileOutputStream(file);
            Bitmap.CompressFormat format = ".png".equals(suffix) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 100, os);
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            Logger.errorWithCause("ShortcutHandler", "failed to saveBitmap!", e);
        } finally {
            // Runs on every exit, including the early return and exceptions; os is still null when
            // the failure came before the stream opened.
            PlatformFileUtils.closeQuietly(os);
        }
        return uri;
    }

    private static void reportShortcutResult(Context context, ActionRequest req,
                                             String packageName, String openSource,
                                             boolean success, String failureMsg) {
        // Builds one statistics event per createShortcut outcome. openSource is "" for argument
        // and busy failures, "1" for the cached-icon path and "2" for the network path.
        HashMap<String, String> params = new HashMap();
        params.put("rpk_package", req.installedAppContext().packageName());//调用此接口所在rpk
        params.put("add_rpk_package", packageName); //添加快捷方式rpkName
        params.put("type", openSource);
        params.put("result", success ? "1" : "2");//1：成功，2：失败
        if (!success) {
            params.put("failureMsg", failureMsg);
        }
        StatisticsReporter.reportEvent(context, "00411|022", params, true);
    }

    /**
     * limit comes from optInt and is 0 when missing. The calling app's own package is excluded
     * from the history. The answer is a JSON array string, "[]" for code 0 with no message, or a
     * generic error.
     */
    public static void getShortcutHistory(final ActionRequest req) throws JSONException {
        final Activity activity = req.hybridManager().getActivity();
        JSONObject object = req.jsonParams();
        if (object == null) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        final int limit = object.optInt("limit");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request("ShortcutHistory");
                request.setAction("getShortcutHistoryList");
                request.addParam("limit", limit);
                request.addParam("excludePackage", req.installedAppContext().packageName()); //需排除当前包名
                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String msg) {
                        if (code == 0 && !TextUtils.isEmpty(msg)) {
                            try {
                                // Parsing checks that the message is a JSON array; an object or
                                // other text goes to the catch and answers a generic error.
                                JSONArray jsonArray = new JSONArray(msg);
                                req.callback().answer(new ActionResponse(jsonArray.toString()));
                            } catch (JSONException e) {
                                req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "case JSONException, responseJson parsing error"));
                            }
                        } else if (code == 0) {
                            // No history at all comes back as code 0 without a message.
                            req.callback().answer(new ActionResponse("[]"));
                        } else {
                            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "failed to getShortcutHistory"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes one package from the shortcut history. getString throws JSONException when
     * packageName is missing, so that case propagates to the caller instead of being answered. An
     * empty string answers "pkg is null".
     */
    public static void removeShortcutHistory(final ActionRequest req) throws JSONException {
        final Activity activity = req.hybridManager().getActivity();
        JSONObject object = req.jsonParams();
        if (object == null) {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        final String packageName = object.getString("packageName");
        if (!TextUtils.isEmpty(packageName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request request = new Request("ShortcutHistory");
                    request.setAction("removeShortcutHistory");
                    request.addParam("packageName", packageName);
                    Hybrid.execute(activity, request, new Hybrid.Callback() {
                        @Override
                        public void callback(int code, String msg) {
                            // Any non-zero code maps to a generic error, and msg is not passed on.
                            if (code == 0) {
                                req.callback().answer(new ActionResponse(ActionResponse.SUCCESS));
                            } else {
                                req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "failed to removeShortcutHistory"));
                            }
                        }
                    });
                }
            });
        } else {
            req.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "pkg is null"));
        }
    }

    /**
     * Used by requestRpkInfo and loadIcon to deliver their result, with null standing for any
     * failure.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
