/*
 * Answers storage queries and clean-up requests for an installed app, and serves them only when
 * the caller is the host package itself. appUsage checks the caller, validates its arguments and
 * the app record, then dispatches on the action name to one of four private helpers. Each helper
 * wraps the package in an InstalledAppContext, calls the matching public size or delete routine,
 * and replies through callback. Size results come back as JSON with a single size field, and clear
 * actions reply 0 with no payload.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.util.PlatformProcessUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.common.utils.PlatformFileUtils;
import org.json.JSONException;
import org.json.JSONObject;

@RemoteExposure(visibility = RemoteExposure.Visibility.INTERNAL)
public class AppUsageResponse extends Response {
    public static final String PARAM_PACKAGE_NAME = "packageName";
    private static final String TAG = "AppUsageResponse";

    private static final String ACTION_GET_STORAGE_USAGE = "getStorageUsage";
    private static final String ACTION_CLEAR_STORAGE = "clearStorage";
    private static final String ACTION_GET_CACHE_USAGE = "getCacheUsage";
    private static final String ACTION_CLEAR_CACHE = "clearCache";

    public AppUsageResponse(Context context, RemoteRequest request
            , ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void appUsage(@RemoteParam(key = PARAM_PACKAGE_NAME, paramType = 1)
                         String pkgName, @RemoteParam(key = "actionName", paramType = 1)
                         String actionName) throws JSONException {
        // The client package recorded on the request is compared with this app's own package name.
        // Only a match is served; any other caller gets -500.
        String pkg = getRequest().getClientPkg();
        Logger.info(TAG, ", packageName = " + pkgName + " CallingPackage = " + pkg);
        if (getContext().getPackageName().equals(pkg)) {
            Logger.info(TAG, "appUsageAction, packageName = " + pkgName + " actionName = " + actionName);
            // Both strings must be non-empty before any lookup. A missing value answers -501 and
            // nothing else runs.
            if (TextUtils.isEmpty(actionName) || TextUtils.isEmpty(pkgName)) {
                callback(-501, "argument missing");
                return;
            }
            // The package must already be known to AppManager, otherwise -501 names it.
            if (AppManager.getInstance().getAppItem(pkgName) == null) {
                callback(-501, "has not package : " + pkgName);
                return;
            }
            // Action names are matched exactly, and case-sensitively, against the four ACTION_
            // constants.
            if (ACTION_GET_STORAGE_USAGE.equals(actionName)) {
                getStorageUsage(pkgName);
            } else if (ACTION_CLEAR_STORAGE.equals(actionName)) {
                clearStorage(pkgName);
            } else if (ACTION_GET_CACHE_USAGE.equals(actionName)) {
                getCacheUsage(pkgName);
            } else if (ACTION_CLEAR_CACHE.equals(actionName)) {
                clearCache(pkgName);
            }
        } else {
            callback(-500, "permission deny");
        }
    }

    private void getStorageUsage(String pkgName) throws JSONException {
        InstalledAppContext appContext = new InstalledAppContext(getContext(), pkgName);
        // The sum of every storage directory, sent back as JSON. For example, a total of 2048
        // bytes is returned as {"size":2048}.
        long pkgSize = getStorageUsage(appContext);
        JSONObject json = new JSONObject();
        json.put("size", pkgSize);
        callback(0, json.toString());
    }

    private void clearStorage(String pkgName) throws JSONException {
        InstalledAppContext appContext = new InstalledAppContext(getContext(), pkgName);
        // The app is killed before any file is deleted, so its files are removed after its process
        // has been stopped rather than while it may still be using them.
        PlatformProcessUtils.killApp(getContext(), pkgName);
        clearStorage(appContext);
        callback(0, null);
    }

    private void getCacheUsage(String pkgName) throws JSONException {
        InstalledAppContext appContext = new InstalledAppContext(getContext(), pkgName);
        long size = getCacheUsage(appContext);
        JSONObject json = new JSONObject();
        json.put("size", size);
        callback(0, json.toString());
    }

    private void clearCache(String pkgName) throws JSONException {
        InstalledAppContext appContext = new InstalledAppContext(getContext(), pkgName);
        clearCache(appContext);
        callback(0, null);
    }

    /**
     * 获取应用存储路径
     *
     * @return 存储路径
     */
    private List<File> getStorageFiles(InstalledAppContext context) {
        // Builds a list of three or four directories. Files, databases and external data are
        // always added; shared preferences are added only when that directory is not null.
        List<File> storageFiles = new ArrayList<>();
        storageFiles.add(context.filesDir());
        storageFiles.add(context.databasesDir());
        storageFiles.add(context.externalDataDir());
        File sdcardStorage = context.sharedPrefsDir();
        if (sdcardStorage != null) {
            storageFiles.add(sdcardStorage);
        }
        return storageFiles;
    }

    /**
     * 获取应用存储大小
     *
     * @return 存储大小
     */
    public long getStorageUsage(InstalledAppContext context) {
        // Sums PlatformFileUtils.getFileSize over each directory from getStorageFiles. For
        // example, sizes of 100, 200, 0 and 50 bytes give 350. The external data directory is part
        // of this total, so the total also covers what getCacheUsage reports.
        List<File> files = getStorageFiles(context);
        long storageSizeTotal = 0;
        for (File f : files) {
            storageSizeTotal += PlatformFileUtils.getFileSize(f);
        }
        return storageSizeTotal;
    }

    /**
     * 清空应用存储文件
     */
    public void clearStorage(InstalledAppContext context) {
        // Deletes the same set of directories that getStorageUsage measures, one entry at a time.
        List<File> files = getStorageFiles(context);
        for (File f : files) {
            PlatformFileUtils.deleteFile(f);
        }
    }

    /**
     * 获取缓存大小
     *
     * @return 缓存大小
     */
    public long getCacheUsage(InstalledAppContext context) {
        // Cache here means the external data directory alone, which is a subset of the storage
        // total.
        return PlatformFileUtils.getFileSize(context.externalDataDir());
    }

    /**
     * 清空应用缓存目录文件
     */
    public void clearCache(InstalledAppContext context) {
        // Removes only the external data directory and leaves files, databases and shared
        // preferences in place.
        PlatformFileUtils.deleteFile(context.externalDataDir());
    }
}
