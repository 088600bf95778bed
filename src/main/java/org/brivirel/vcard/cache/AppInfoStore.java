package org.brivirel.vcard.cache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.common.utils.UriFileUtils;
import org.brivirel.vcard.model.AppInfoParser;

/**
 * One cached package, by package name: its resources (with manifest.json) under the package dir,
 * its signature file, and the manifest read from them, kept until the files change.
 */
public class AppInfoStore {

    private static final String TAG = "AppInfoStore";

    protected final CacheManager2 cacheManager;
    protected final Context context;
    protected final String packageName;
    protected File packageDir;
    protected File signatureFile;
    /** When the manifest was last read; a newer manifest file is read again. */
    protected long loadedTime;
    private AppInfoParser appInfo;

    protected AppInfoStore(CacheManager2 cacheManager, String packageName) {
        this.cacheManager = cacheManager;
        this.context = cacheManager.getContext();
        this.packageName = packageName;
    }

    public static File getPackageCacheDir(Context context) {
        return context.getDir("card_cache", Context.MODE_PRIVATE);
    }

    public String getPackage() {
        return packageName;
    }

    public File getPackageDir() {
        if (packageDir == null) {
            packageDir = new File(context.getDir("resource", Context.MODE_PRIVATE), packageName);
        }
        return packageDir;
    }

    public File getManifestFile() {
        return new File(getPackageDir(), "manifest.json");
    }

    public File getSignatureFile() {
        if (signatureFile == null) {
            signatureFile = new File(context.getDir("signature", Context.MODE_PRIVATE), packageName);
        }
        return signatureFile;
    }

    /** Installed: the manifest is in place. */
    protected boolean isValid() {
        return getManifestFile().exists();
    }

    /** The installed manifest, read again when the file is newer than the last read; null if none. */
    public synchronized AppInfoParser loadCardInfo() {
        File manifestFile = getManifestFile();
        if (!manifestFile.exists()) {
            appInfo = null;
            return null;
        }
        if (appInfo == null || loadedTime < manifestFile.lastModified()) {
            try {
                appInfo = AppInfoParser.parse(UriFileUtils.readFileContent(manifestFile));
                loadedTime = System.currentTimeMillis();
            } catch (IOException e) {
                CardLogger.error(TAG, "read manifest failed: " + packageName, e);
                appInfo = null;
            }
        }
        return appInfo;
    }

    /** Keeps a manifest the script side registered, until the files change. */
    public synchronized void save(AppInfoParser info) {
        appInfo = info;
        loadedTime = System.currentTimeMillis();
    }

    public void setAppInfo(AppInfoParser info) {
        save(info);
    }

    /** Drops the manifest read, so the next load reads the file again. */
    public synchronized void invalidate() {
        appInfo = null;
        loadedTime = 0;
    }

    public void reload() {
        invalidate();
        loadCardInfo();
    }

    /** The file uri of a resource of this package, by the key of its type and id. */
    public Uri getUri(String type, String id) throws CacheMissingException {
        if (!isValid()) {
            throw new CacheMissingException(CacheManager2.CODE_CACHE_MISSING, "Cache is not ready: " + packageName);
        }
        File file = new File(getPackageDir(), CacheKeys.buildKey(type, id));
        if (!file.exists()) {
            throw new CacheMissingException(CacheManager2.CODE_CACHE_MISSING, "Resource not found: " + file);
        }
        return Uri.fromFile(file);
    }

    /** Bytes the package takes on disk: its resources and its signature. */
    public long getSize() {
        return sizeOf(getPackageDir()) + sizeOf(getSignatureFile());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public void uninstall() {
        CardLogger.info(TAG, "uninstall " + packageName);
        UriFileUtils.deleteRecursively(getPackageDir());
        UriFileUtils.deleteRecursively(getSignatureFile());
        invalidate();
    }
}
