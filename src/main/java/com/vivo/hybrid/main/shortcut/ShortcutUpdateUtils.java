/*
 * Keeps home-screen shortcut icons in line with server-configured operation icons, falling back to
 * the icon from each app's cached manifest. The public entry points either fetch the icon config
 * over the network or reuse stored records, and hand the work to the background executor. Fetched
 * entries are merged into OpIconInfoModel storage by saveOrUpdateIconInfo. applyIconConfig then
 * picks an operation icon inside its effect window or the manifest icon, and applyOperationIcon
 * uses the cached image file or downloads it. clearInvalidIcon removes stored records and their
 * files, and the "iconOpSwitch" config flag, which defaults to true, decides which of these paths
 * run.
 */
package com.vivo.hybrid.main.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.adapter.MenubarShortcutProvider;
import com.vivo.hybrid.main.storage.OpIconInfo;
import com.vivo.hybrid.main.storage.OpIconInfoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.executor.BackgroundExecutor;
import org.brivirel.common.utils.FileUtils2;
import org.brivirel.common.utils.ShortcutUtils2;
import org.brivirel.model.AppInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桌面图标运营相关方法，包括刷新和更新桌面图标
 */
public class ShortcutUpdateUtils {
    private static final String TAG = "ShortcutUpdateUtils";

    /**
     * Receives the target path once a download response has been handled; it is called from the
     * finally block even when nothing was written, so receivers must check that the file exists.
     */
    interface IconSavedListener {
        void onIconSaved(String filePath);
    }

    /**
     * One client shared by every downloadIcon call, so all icon requests go through the same
     * connection pool and dispatcher.
     */
    public static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * fetchSuccess is false with a null map when the request failed; on success the map is keyed
     * by app id and may be empty.
     */
    interface IconConfigCallback {
        void onIconConfigLoaded(Context context, boolean fetchSuccess, Map<String, OpIconInfo> validIconMap);
    }

    /**
     * 更新所有已安装的桌面图标
     */
    public static void updateAllShortcutIcons(Context context) {
        // Below Android P nothing happens, and every shortcut keeps its current icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Runs on the background executor so that storage queries and shortcut updates stay off
        // the caller's thread.
        BackgroundExecutor.getInstance().execute(() -> refreshAllShortcutIcons(context));
    }

    /**
     * 刷新所有已安装的桌面图标
     */
    private static void refreshAllShortcutIcons(Context context) {
        refreshInstalledShortcutIcons(context);
    }

    /**
     * 根据运营图标开关，更新所有已安装的桌面图标
     */
    private static void refreshInstalledShortcutIcons(Context context) {
        // App ids that currently have a shortcut; the set may be null, which is handled like an
        // empty set.
        Set<String> installedShortcutSet = MenubarShortcutProvider.getShortcutPkgSet(context);
        // A missing key reads as true, so operation icons are on unless the config turns them off.
        boolean iconOpSwitch = ConfigManager2.getInstance(context).getBoolean("iconOpSwitch", true);
        if (iconOpSwitch) {
            if (installedShortcutSet != null && !installedShortcutSet.isEmpty()) {
                // One request covers every installed package at once, sent as a comma-separated
                // list.
                fetchIconConfig(context, buildRpkPkgParams(installedShortcutSet), new IconConfigCallback() {
                    @Override
                    public void onIconConfigLoaded(Context context, boolean fetchSuccess, Map<String, OpIconInfo> validIconMap) {
                        // Moves the work back onto the background executor, whatever thread the
                        // loader calls back on.
                        BackgroundExecutor.getInstance().execute(() -> applyIcons(installedShortcutSet, fetchSuccess, validIconMap, context));
                    }

                    private static void applyIcons(Set<String> installedShortcutSet, boolean fetchSuccess, Map<String, OpIconInfo> validIconMap, Context context) {
                        // After a successful fetch each app's server entry is merged first, and a
                        // null entry marks the stored record invalid. Storage is then queried
                        // again so applyIconConfig sees the merged record. After a failed fetch
                        // the previously stored record is still applied.
                        for (String appId : installedShortcutSet) {
                            if (fetchSuccess) {
                                saveOrUpdateIconInfo(context, appId, validIconMap != null ? validIconMap.get(appId) : null);
                            }
                            OpIconInfo iconInfo = OpIconInfoModel.queryOpIconInfo(context, appId);
                            applyIconConfig(context, appId, iconInfo, true);
                        }
                        // 已安装的桌面图标更新后，去除无效的运营图标
                        List<OpIconInfo> opIcons = OpIconInfoModel.queryAllOpIconInfos(context);
                        // Sweeps every stored record: records of apps without a shortcut are
                        // always removed, while installed ones are removed only when invalid or
                        // past their end time.
                        if (opIcons != null && !opIcons.isEmpty()) {
                            for (OpIconInfo opIcon : opIcons) {
                                boolean hasInstalled = installedShortcutSet.contains(opIcon.getAppId());
                                clearInvalidIcon(context, opIcon, hasInstalled);
                            }
                        }
                    }
                });
            } else {
                // With no shortcuts at all, passing false to clearInvalidIcon removes every stored
                // record and its file.
                Logger.info(TAG, "installedShortcutSet is empty");
                // 没有已安装的桌面图标，去除上一次存储下来的运营图标相关信息
                List<OpIconInfo> opIcons = OpIconInfoModel.queryAllOpIconInfos(context);
                if (opIcons != null && !opIcons.isEmpty()) {
                    for (OpIconInfo opIcon : opIcons) {
                        clearInvalidIcon(context, opIcon, false);
                    }
                }
            }
        } else {
            Logger.info(TAG, "iconOpSwitch is false");
            // With the switch off, every shortcut goes back to its manifest icon, and stored
            // records are left in place.
            updateIconsForPackages(context, installedShortcutSet);
        }
    }

    /**
     * 更新运营图标
     *
     * @param packageName rpk包名
     */
    public static void updateOperationIcon(Context context, String packageName, boolean allowManifest) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        boolean iconOpSwitch = ConfigManager2.getInstance(context).getBoolean("iconOpSwitch", true);
        // With the switch off this method does nothing, unlike the bulk refresh, which restores
        // manifest icons.
        if (iconOpSwitch) {
            if (ShortcutUtils2.isShortcutInstalled(context, packageName)) {
                // 查询并更新当前应用包名下的运营图标
                Map<String, String> params = new HashMap<>();
                // Same parameter as the bulk request, carrying a single package.
                params.put("rpkPkg", packageName);
                fetchIconConfig(context, params, new IconConfigCallback() {
                    @Override
                    public void onIconConfigLoaded(Context context, boolean fetchSuccess, Map<String, OpIconInfo> opIconInfoMap) {
                        BackgroundExecutor.getInstance().execute(() -> updateIcon(fetchSuccess, opIconInfoMap, packageName, context, allowManifest));
                    }

                    // Merges the server entry and applies the stored record, then runs the expiry
                    // check so that an invalid or expired record is removed after the icon is
                    // applied.
                    private static void updateIcon(boolean fetchSuccess, Map<String, OpIconInfo> opIconInfoMap, String packageName, Context context, boolean allowManifest) {
                        if (fetchSuccess) {
                            OpIconInfo opIconInfo = opIconInfoMap != null ? opIconInfoMap.get(packageName) : null;
                            saveOrUpdateIconInfo(context, packageName, opIconInfo);
                        }
                        OpIconInfo opIconInfo = OpIconInfoModel.queryOpIconInfo(context, packageName);
                        applyIconConfig(context, packageName, opIconInfo, allowManifest);
                        clearInvalidIcon(context, opIconInfo, true);
                    }
                });
            } else {
                // No shortcut for this package, so its stored record and icon file are dropped
                // unconditionally.
                OpIconInfo opIconInfo = OpIconInfoModel.queryOpIconInfo(context, packageName);
                clearInvalidIcon(context, opIconInfo, false);
            }
        }
    }

    /**
     * 从网络获取指定应用的运营图标信息
     */
    private static void fetchIconConfig(Context context, Map<String, String> params, IconConfigCallback callback) {
        // The parser turns the response into a map keyed by app id; both load callbacks forward to
        // the caller's callback.
        new NetDataLoader<Map<String, OpIconInfo>>(context).loadWithRetry("https://quickapp.example/interfaces/rpk/custom-icon", params, new JsonResultParser<Map<String, OpIconInfo>>() {
            @Override
            public Map<String, OpIconInfo> parse(JSONObject json) throws JSONException {
                return parseIconMap(json);
            }

            @Override
            public Map<String, OpIconInfo> parseData(String string) throws CryptoException, JSONException {
                return parseIconMap(string);
            }
            // A missing code reads as -1, and any nonzero code is raised as CryptoException, so
            // such a response never yields a map on this path.
            public Map<String, OpIconInfo> parseIconMap(String json) throws CryptoException, JSONException {
                JSONObject iconMapObj = new JSONObject(json);
                int code = iconMapObj.optInt("code", -1);
                if (code != 0) {
                    throw new CryptoException("code =  " + code);
                }
                return parseIconMap(iconMapObj);
            }

            public Map<String, OpIconInfo> parseIconMap(JSONObject json) throws JSONException {
                JSONObject object = json.getJSONObject("data");
                if (object == null) {
                    Logger.warn(TAG, "null of " + "opIcon config");
                    return null;
                }
                // The icons array is optional; when it is missing or empty the result is an empty
                // map, not null.
                JSONArray opIconArray = object.optJSONArray("icons");
                Map<String, OpIconInfo> validIconMap = new HashMap<>();
                if (opIconArray != null && opIconArray.length() > 0) {
                    for (int i = 0; i < opIconArray.length(); i++) {
                        // Entries that fromJson turns into null are skipped, and for a repeated
                        // app id the later entry wins.
                        OpIconInfo opIconInfo = OpIconInfo.fromJson(opIconArray.getJSONObject(i));
                        if (opIconInfo != null) {
                            validIconMap.put(opIconInfo.getAppId(), opIconInfo);
                        }
                    }
                }
                return validIconMap;
            }
        }, new DataLoader2.LoadCallback<Map<String, OpIconInfo>>() {
            @Override
            public void onSuccess(LoadResult<Map<String, OpIconInfo>> result) {
                callback.onIconConfigLoaded(context, true, result.getData());
            }

            @Override
            public void onFailure(LoadResult<Map<String, OpIconInfo>> result) {
                Logger.error(TAG, "Failed to get opIcon config");
                // Failure passes null, so receivers skip merging and keep using the records
                // already stored.
                callback.onIconConfigLoaded(context, false, null);
            }
        }, 1);
    }

    /**
     * 保存或更新opIconInfo
     */
    private static void saveOrUpdateIconInfo(Context context, String packageName, OpIconInfo opIconInfo) {
        // Merge rules: a URL that does not end in .png is ignored and storage stays as it was. A
        // newer update time deletes the old file and replaces the record, while an equal or older
        // time changes nothing. A missing server entry marks the stored record invalid without
        // removing it.
        OpIconInfo cacheOpIconInfo = OpIconInfoModel.queryOpIconInfo(context, packageName);
        if (opIconInfo != null) {
            // Only .png URLs are taken, which matches the .png file name that applyOperationIcon
            // downloads into.
            if (!opIconInfo.getIconUrl().endsWith(".png")) {
                return;
            }
            Logger.info(TAG, "save or update opIconInfo, appId: " + opIconInfo.getAppId());
            // Example: with a stored update time of 100 and a server time of 200, the old file is
            // deleted and the record rewritten. With a server time of 100 the method returns and
            // the stored record is kept.
            if (cacheOpIconInfo != null) {
                // 本地存放的运营图标文件需要更新
                if (opIconInfo.getIconUpdateTime() > cacheOpIconInfo.getIconUpdateTime()) {
                    String opIconFilePath = cacheOpIconInfo.getIconFilePath();
                    File opIconFile = TextUtils.isEmpty(opIconFilePath) ? null : new File(opIconFilePath);
                    if (opIconFile != null && opIconFile.exists()) {
                        opIconFile.delete();
                    }
                }
                else {
                    return;
                }
            }
            // Once the old file is deleted, the next applyOperationIcon finds no cached file at
            // the stored path and downloads the icon again.
            OpIconInfoModel.updateOpIconInfo(context, opIconInfo);
        } else {
            if (cacheOpIconInfo != null) {
                // The record is kept but flagged invalid, so applyIconConfig skips it and
                // clearInvalidIcon removes it on its next pass.
                cacheOpIconInfo.setValid(false);
                OpIconInfoModel.updateOpIconValidState(context, cacheOpIconInfo.getAppId(), cacheOpIconInfo.isValid());
            }
        }
    }

    /**
     * 读取运营图标配置，然后经过操作后更新桌面图标
     *
     * @param appId   rpk包名
     */
    public static void updateShortcutIcon(Context context, String appId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Unlike updateOperationIcon, this path makes no network request and works only from
        // stored records.
        BackgroundExecutor.getInstance().execute(() -> refreshShortcutIcon(context, appId));
    }

    /**
     * 刷新桌面图标
     *
     * @param appId   rpk包名
     */
    private static void refreshShortcutIcon(Context context, String appId) {
        boolean isShortcutInstalled = ShortcutUtils2.isShortcutInstalled(context, appId);
        boolean iconOpSwitch = ConfigManager2.getInstance(context).getBoolean("iconOpSwitch", true);
        OpIconInfo opIconInfo = null;
        if (isShortcutInstalled) {
            if (iconOpSwitch) {
                opIconInfo = OpIconInfoModel.queryOpIconInfo(context, appId);
                applyIconConfig(context, appId, opIconInfo, true);
            } else {
                // With the switch off, only the manifest icon is applied and stored records are
                // not touched.
                updateDefaultIcon(context, appId);
            }
        }
        // Cleanup runs only when the switch is on, and it reuses the record queried above when
        // there is one. When the shortcut is not installed, the record is cleared unconditionally.
        if (iconOpSwitch) {
            if (opIconInfo == null) {
                opIconInfo = OpIconInfoModel.queryOpIconInfo(context, appId);
            }
            clearInvalidIcon(context, opIconInfo, isShortcutInstalled);
        }
    }

    /**
     * 应用桌面图标更新配置
     *
     * @param allowManifest 是否允许通过manifest获得应用信息，然后更新桌面图标
     */
    private static void applyIconConfig(Context context, String packageName, OpIconInfo opIconInfo, boolean allowManifest) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // An invalid or null record goes straight to the manifest fallback.
        if (opIconInfo != null && opIconInfo.isValid()) {
            long curTime = System.currentTimeMillis();
            // The window is half-open: with start 1000 and end 2000, time 1999 applies the
            // operation icon and time 2000 falls back.
            if (curTime >= opIconInfo.getEffectStartTime() && curTime < opIconInfo.getEffectEndTime()) {
                applyOperationIcon(context, opIconInfo);
                return;
            } else {
                Logger.info(TAG, "package = " + packageName + ", curTime = " + curTime + ", effectStartTime = "
                        + opIconInfo.getEffectStartTime() + ", effectEndTime = " + opIconInfo.getEffectEndTime());
            }
        }

        // When allowManifest is false and no operation icon applies, the shortcut is left
        // unchanged.
        if (allowManifest) {
            updateDefaultIcon(context, packageName);
        }
    }

    /**
     * 应用运营图标，本地已缓存图标文件时直接更新桌面图标，否则下载图标后再更新
     */
    private static void applyOperationIcon(Context context, OpIconInfo opIconInfo) {
        String pkgName = opIconInfo.getAppId();
        String cacheIconPath = opIconInfo.getIconFilePath();
        File cacheIconFile = TextUtils.isEmpty(cacheIconPath) ? null : new File(cacheIconPath);
        CacheManager2 cacheManager = CacheManager2.getInstance(context);
        // The app name comes from the cached manifest, so without it no update happens, even when
        // an icon file is already cached.
        if (!cacheManager.hasManifest(pkgName)) {
            Logger.warn(TAG, "manifest.json is not available, can not get app info.");
            return;
        }
        CacheEntry cacheEntry = cacheManager.getCacheEntry(pkgName);
        AppInfo appInfo = cacheEntry.getAppInfo();
        if (appInfo == null) {
            Logger.error(TAG, "appInfo is null");
            return;
        }
        // A cached file is applied at once; otherwise the icon is downloaded and applied from the
        // download callback.
        if (cacheIconFile != null && cacheIconFile.exists()) {
            ShortcutUtils2.updateShortcut(context, pkgName, "", appInfo.getName(), Uri.fromFile(cacheIconFile), true);
            Logger.info(TAG, "update shortcut to operation icon, packageName: " + pkgName);
        } else {
            String cacheDir = context.getFilesDir() + "/operation_icon/";
            // Example: package "com.Example.app" gives files/operation_icon/comexampleapp.png,
            // with the dots removed and the letters lowercased.
            String filePath = cacheDir + pkgName.replace(".", "").toLowerCase() + ".png";
            downloadIcon(opIconInfo.getIconUrl(), filePath, new IconSavedListener() {
                @Override
                public void onIconSaved(String filePath) {
                    // Runs on the OkHttp callback thread, since the download uses enqueue.
                    applyDownloadedIcon(context, pkgName, appInfo, filePath);
                }
            });
        }
    }

    /**
     * The existence check is needed because the listener fires even after a failed download. If
     * the path cannot be stored, the file is deleted, so no file is left on disk without a record.
     */
    private static void applyDownloadedIcon(Context context, String pkgName, AppInfo appInfo, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Uri iconUri = Uri.fromFile(file);
            ShortcutUtils2.updateShortcut(context, pkgName, "", appInfo.getName(), iconUri, true);
            Logger.info(TAG, "download operation icon and update shortcut, packageName: " + pkgName);
            boolean success = OpIconInfoModel.updateOpIconFilePath(context, pkgName, filePath);
            if (!success) {
                file.delete();
            }
        }
    }

    /**
     * Restores manifest icons for every package in the set; a null or empty set only logs.
     */
    private static void updateIconsForPackages(Context context, Set<String> shortcutSet) {
        if (shortcutSet != null && !shortcutSet.isEmpty()) {
            for (String key : shortcutSet) {
                updateDefaultIcon(context, key);
            }
        } else {
            Logger.info(TAG, "update default icon, no shortcut");
        }
    }

    /**
     * 取Manifest中应用信息更新应用图标
     *
     * @param packageName 需要更新图标的应用包名
     */
    private static void updateDefaultIcon(Context context, String packageName) {
        CacheManager2 cacheManager = CacheManager2.getInstance(context);
        if (!cacheManager.hasManifest(packageName)) {
            Logger.warn(TAG, "manifest.json is not available, can not get app info.");
            return;
        }
        CacheEntry cacheEntry = cacheManager.getCacheEntry(packageName);
        AppInfo appInfo = cacheEntry.getAppInfo();
        if (appInfo == null) {
            Logger.error(TAG, "appInfo is null");
            return;
        }
        // Uses the icon URI from the cache entry instead of any operation icon file.
        ShortcutUtils2.updateShortcut(context, packageName, "", appInfo.getName(), cacheEntry.getIconUri(), true);
    }

    /**
     * When shouldCheckEffectTime is false the record and its file are always removed. When it is
     * true, removal happens only if the record is invalid or its end time has passed. Callers pass
     * the shortcut's install state here, and the start time is not checked, so a record that has
     * not started yet is kept.
     */
    public static void clearInvalidIcon(Context context, OpIconInfo opIconInfo, boolean shouldCheckEffectTime) {
        if (opIconInfo == null) {
            return;
        }
        if (!shouldCheckEffectTime || !opIconInfo.isValid() || System.currentTimeMillis() >= opIconInfo.getEffectEndTime()) {
            Logger.info(TAG, "invalid operation icon clear, appId: " + opIconInfo.getAppId()
                    + ", isValid: " + opIconInfo.isValid() + ", curtime: " + System.currentTimeMillis());
            // The record is removed before the file is deleted, and a missing or empty path skips
            // the file step.
            OpIconInfoModel.removeOpIconInfo(context, opIconInfo.getAppId());
            String cacheIconPath = opIconInfo.getIconFilePath();
            File cacheIconFile = TextUtils.isEmpty(cacheIconPath) ? null : new File(cacheIconPath);
            if (cacheIconFile != null && cacheIconFile.exists()) {
                cacheIconFile.delete();
            }
        }
    }

    /**
     * 请求图标并保存，结束后总会回调保存路径
     */
    private static void downloadIcon(String url, String localPath, IconSavedListener iconSavedListener) {
        // Returns without calling the listener, so no shortcut update follows.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            Logger.error(TAG, "url or iconPath is empty");
            return;
        }

        Request request = new Request.Builder().url(url).get().build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The listener is not called on a network failure, so the shortcut keeps its
                // current icon.
                Logger.error(TAG, "download icon error : " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream stream = null;
                FileOutputStream outputStream = null;
                Bitmap bitmap = null;
                try {
                    // A status other than 200 writes nothing, but the listener is still called
                    // from finally.
                    if (response != null && response.code() == 200) {
                        Bitmap.CompressFormat format = null;
                        // applyOperationIcon always passes a .png path; with any other suffix the
                        // file is opened and flushed, but no image is compressed into it.
                        if (localPath.endsWith(".png")) {
                            format = Bitmap.CompressFormat.PNG;
                        }
                        if (response.body() != null) {
                            stream = response.body().byteStream();
                            // The body is decoded and then re-encoded, not copied byte for byte,
                            // so a body that is not an image fails here before any file is
                            // created.
                            bitmap = BitmapFactory.decodeStream(stream);
                            if (bitmap == null) {
                                throw new IOException("decode icon failed");
                            }
                            File file = new File(localPath);
                            // Creates the parent directory on first use so the output stream can
                            // be opened.
                            if (!file.exists()) {
                                File dir = file.getParentFile();
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                            }
                            // FileOutputStream truncates an existing file at this path, so an old
                            // icon is overwritten.
                            outputStream = new FileOutputStream(file);
                            // save icon to file
                            if (bitmap != null && format != null) {
                                // Quality 100 is passed, and PNG, being lossless, ignores the
                                // quality value.
                                bitmap.compress(format, 100, outputStream);
                            }
                            outputStream.flush();
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "download icon error : " + e);
                } finally {
                    // Streams, the response body and the bitmap are released before the listener
                    // runs, so it sees a closed, complete file.
                    FileUtils2.closeQuietly(stream, outputStream);
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    // The path is reported whether or not saving succeeded.
                    if (iconSavedListener != null) {
                        iconSavedListener.onIconSaved(localPath);
                    }
                }
            }
        });
    }

    /**
     * Example: {"a.b", "x.y"} gives "a.b,x.y", in the set's iteration order. A null or empty set
     * gives an empty value.
     */
    private static Map<String, String> buildRpkPkgParams(Set<String> installedShortcutSet) {
        StringBuilder rpkPkgBuilder = new StringBuilder();
        if (installedShortcutSet != null && installedShortcutSet.size() > 0) {
            int index = 0;
            for (String pkgInfo : installedShortcutSet) {
                // One fixed package name is left out of the query. index counts only the entries
                // appended, so skipping it never leaves a leading comma.
                if ("com.vivo.hybrid".equals(pkgInfo)) {
                    // 该条目不参与运营图标查询
                    continue;
                }
                if (index > 0) {
                    rpkPkgBuilder.append(',');
                }
                rpkPkgBuilder.append(pkgInfo);
                index++;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", rpkPkgBuilder.toString());
        return params;
    }

}
