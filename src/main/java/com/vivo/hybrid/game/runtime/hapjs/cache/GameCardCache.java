/*
 * Represents the cache entry for one game-card package, keyed by its full package string, and maps
 * that key to a resource directory, a signature file and an archive file under the roots supplied
 * by GameCardCacheDir. Each of these File objects is built on first use and then reused. install
 * hands the resource directory and signature file to a PackageInstaller, then reports the result
 * to the CacheStorage. remove deletes all three locations and reports the removal.
 */
package com.vivo.hybrid.game.runtime.hapjs.cache;

import android.content.Context;

import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.logging.LogUtils;

import java.io.File;

public class GameCardCache extends Cache {
    public static final String FILENAME_MANIFEST = "manifest.json";
    private static final String TAG = GameCardCache.class.getSimpleName();
    private String mFullPackage;
    private File mAppSignatureFile;
    private File mPathResourceDir;
    private String mManifestContent = "";
    private String mPageContent = "";

    GameCardCache(CacheStorage cacheStorage, String pkg) {
        super(cacheStorage, pkg);
        mFullPackage = pkg;
    }

    public static File getResourceRootDir(Context context) {
        return GameCardCacheDir.getResourceRootDir(context);
    }

    protected static File getSignatureRootDir(Context context) {
        return GameCardCacheDir.getSignatureRootDir(context);
    }

    static File getArchiveRootDir(Context context) {
        return GameCardCacheDir.getArchiveRootDir(context);
    }

    @Override
    public void install(PackageInstaller installer) throws CacheException {
        // This must be read before the installer runs, since a successful install writes the
        // manifest and the check would then always report an update.
        boolean update = getManifestFile().exists();
        installer.install(getResourceDir(), getSignatureFile());
        mCacheStorage.dispatchGameCardPackageInstalled(owner(), getAppInfo(), update);
    }

    @Override
    protected File getManifestFile() {
        return new File(getResourceDir(), FILENAME_MANIFEST);
    }

    @Override
    protected File getResourceDir() {
        // The root depends on the calling process the first time this runs, and later calls reuse
        // that result even if another process asks.
        if (mPathResourceDir == null) {
            mPathResourceDir = new File(getResourceRootDir(mContext), mFullPackage);
        }

        return mPathResourceDir;
    }

    @Override
    public File getSignatureFile() {
        // mSignatureFile is inherited rather than declared here; it is resolved once, like the
        // resource directory.
        if (mSignatureFile == null) {
            mSignatureFile = new File(getSignatureRootDir(mContext), mFullPackage);
        }
        return mSignatureFile;
    }

    @Override
    protected File getArchiveFile() {
        if (mArchiveFile == null) {
            mArchiveFile = new File(getArchiveRootDir(mContext), mFullPackage);
        }
        return mArchiveFile;
    }

    public String getRealPackage() {
        return GameCardUtils.getRealPackageName(mFullPackage);
    }

    public String getTempResourcePath() {
        // Strips every ":/" occurrence, so "a:/b" becomes "ab".
        return mFullPackage.replace(":/", "");
    }

    @Override
    public void uninstall() {
        remove();
    }

    @Override
    protected void remove() {
        LogUtils.logInfo(TAG, "remove");
        // Deletion runs archive first, then resources, then signature, and the removal is
        // dispatched whatever rmRF reports.
        File[] files = new File[] {getArchiveFile(),
                getResourceDir(),
                getSignatureFile()};

        for (File currentFile : files) {
            FileUtils.rmRF(currentFile);
        }

        mCacheStorage.dispatchGameCardPackageRemoved(owner());
    }

    @Override
    public String toString() {
        return "mFullPackage：" + mFullPackage;
    }
}
