package com.vivo.hybrid.game.runtime.hapjs.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.logging.LogUtils;

import java.io.File;

/**
 * One installed game package, by package name: its archive, its resources (with manifest.json)
 * and its signature file, each under its own root directory, and the manifest read from them.
 */
public class Cache {
    private static final String TAG = "Cache";
    private static final String FILENAME_MANIFEST = "manifest.json";
    private static final String DIR_ARCHIVE = "archive";
    private static final String DIR_RESOURCE = "resource";
    private static final String DIR_SIGNATURE = "signature";

    protected final CacheStorage mCacheStorage;
    protected final Context mContext;
    private final String mPackageName;
    protected File mSignatureFile;
    protected File mArchiveFile;
    private AppInfo mAppInfo;
    private static FileNotFoundHandler sFileNotFoundHandler;

    /** Told of every resource a game asks for that its installed package does not hold. */
    public interface FileNotFoundHandler {
        void onFileNotFound(String pkg, String path);
    }

    public static void setDefaultFileNotFoundHandler(FileNotFoundHandler handler) {
        sFileNotFoundHandler = handler;
    }

    protected Cache(CacheStorage cacheStorage, String pkg) {
        mCacheStorage = cacheStorage;
        mContext = cacheStorage.getContext();
        mPackageName = pkg;
    }

    public static File getResourceRootDir(Context context) {
        return context.getDir(DIR_RESOURCE, Context.MODE_PRIVATE);
    }

    static File getSignatureRootDir(Context context) {
        return context.getDir(DIR_SIGNATURE, Context.MODE_PRIVATE);
    }

    /** Where the package archive of that name is downloaded to. */
    public static File getArchiveFile(Context context, String name) {
        return new File(context.getDir(DIR_ARCHIVE, Context.MODE_PRIVATE), name);
    }

    /** The package this cache belongs to. */
    protected String owner() {
        return mPackageName;
    }

    /** Whether the package is installed: its manifest is in place. */
    protected boolean ready() {
        return getManifestFile().exists();
    }

    protected File getManifestFile() {
        return new File(getResourceDir(), FILENAME_MANIFEST);
    }

    protected File getResourceDir() {
        return new File(getResourceRootDir(mContext), mPackageName);
    }

    public File getSignatureFile() {
        if (mSignatureFile == null) {
            mSignatureFile = new File(getSignatureRootDir(mContext), mPackageName);
        }
        return mSignatureFile;
    }

    protected File getArchiveFile() {
        if (mArchiveFile == null) {
            mArchiveFile = getArchiveFile(mContext, mPackageName);
        }
        return mArchiveFile;
    }

    /** The installed manifest, read once and kept until the package changes; null if none. */
    public synchronized AppInfo getAppInfo() {
        if (mAppInfo == null) {
            mAppInfo = AppInfo.fromFile(mContext, getManifestFile());
        }
        return mAppInfo;
    }

    /** Reads the manifest again, after the package's resources changed. */
    public synchronized void updateAppInfo() {
        mAppInfo = null;
    }

    public int getVersionCode() {
        AppInfo appInfo = getAppInfo();
        return appInfo == null ? -1 : appInfo.getVersionCode();
    }

    /** The file uri of the icon the manifest names; null without a manifest or icon. */
    public Uri getIconUri() {
        AppInfo appInfo = getAppInfo();
        if (appInfo == null || TextUtils.isEmpty(appInfo.getIcon())) {
            return null;
        }
        String icon = appInfo.getIcon();
        File file = new File(getResourceDir(), icon.startsWith("/") ? icon.substring(1) : icon);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /** The file uri of the home page image the manifest names; null without one or its file. */
    public Uri getHomePageUri() {
        AppInfo appInfo = getAppInfo();
        if (appInfo == null || TextUtils.isEmpty(appInfo.getHomePage())) {
            return null;
        }
        String homePage = appInfo.getHomePage();
        File file = new File(getResourceDir(), homePage.startsWith("/") ? homePage.substring(1) : homePage);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /** The Uri of the installed resource at path; a CacheException when the package has no such file. */
    public Uri get(String path) throws CacheException {
        File file = new File(getResourceDir(), path.startsWith("/") ? path.substring(1) : path);
        if (!file.exists()) {
            if (sFileNotFoundHandler != null) {
                sFileNotFoundHandler.onFileNotFound(mPackageName, path);
            }
            throw new CacheException(100, "Resource not found: " + mPackageName + "/" + path);
        }
        return Uri.fromFile(file);
    }

    public void install(PackageInstaller installer) throws CacheException {
        boolean update = ready();
        installer.install(getResourceDir(), getSignatureFile());
        updateAppInfo();
        mCacheStorage.dispatchPackageInstalled(owner(), getAppInfo(), update);
    }

    public void uninstall() {
        remove();
    }

    protected void remove() {
        LogUtils.logInfo(TAG, "remove " + mPackageName);
        deleteRecursively(getArchiveFile());
        deleteRecursively(getResourceDir());
        deleteRecursively(getSignatureFile());
        updateAppInfo();
        mCacheStorage.dispatchPackageRemoved(owner());
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
