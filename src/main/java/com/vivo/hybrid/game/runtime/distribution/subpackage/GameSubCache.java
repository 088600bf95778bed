/*
 * Represents one subpackage of an installed game, stored inside the main package's resource
 * directory. GameSubCacheStorage creates it and calls setSubPackageName before install or ready,
 * because both build paths from the sub root name and install also uses the context set there.
 * install verifies the archive against the main package's signature file and unzips it; on failure
 * it removes the sub root directory, and it deletes the archive in every case. ready treats the
 * subpackage as present when its entry script exists.
 */
package com.vivo.hybrid.game.runtime.distribution.subpackage;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.cache.utils.PackageUtils;
import com.vivo.hybrid.game.runtime.hapjs.cache.utils.SignatureStore;
import com.vivo.hybrid.game.runtime.hapjs.cache.utils.ZipUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.logging.LogUtils;

import java.io.File;

public class GameSubCache extends Cache {

    private static final String TAG = "GameSubCache";

    private String mSubPackageName;
    private String mSubRootName;

    private GameSubCacheStorage mGameSubCacheStorage;

    /**
     * Set by setSubPackageName, not by the constructor, so it stays null until that call.
     */
    private Context mContext;

    public GameSubCache(CacheStorage cacheStorage, String pkg) {
        super(cacheStorage, pkg);
    }

    public void setSubPackageName(String subPackageName, String subRootName) {
        mContext = RuntimeApplicationDelegate.getInstance().getContext();
        mSubPackageName = subPackageName;
        mSubRootName = subRootName;
    }


    public void install(File packageFile) throws CacheException {
        // An empty sub root name fails here with code 100, the same as a missing file, because
        // cleanup and readiness both build paths from it.
        if (!packageFile.exists() || TextUtils.isEmpty(mSubRootName)) {
            throw new CacheException(100, "Package file does not exist");
        }
        try {
            // The subpackage has no signature of its own; without the main package's signature
            // file the install fails with 107.
            if(!SignatureStore.exist(getSignatureFile())){
                throw new CacheException(107, "get local signature failed");
            }
            // 校验时使用主包的签名文件
            PackageUtils.verify(mContext, packageFile, getSignatureFile());
            File destinationDir = getResourceDir();
            // The whole archive unzips into the resource directory, so its own entries decide
            // where files land; the sub root name appears only in the log.
            if (ZipUtils.unzip(packageFile, destinationDir, null)) {
                LogUtils.logInfo(TAG, "Unzip success to：" + destinationDir.getAbsolutePath() + "/" + mSubRootName);
            } else {
                LogUtils.logInfo(TAG, "Unzip fail to：" + destinationDir.getAbsolutePath() + "/" + mSubRootName);
                throw new CacheException(102, "Package file unzip failed");
            }
        } catch (CacheException e) {
            LogUtils.logInfo(TAG, "Unzip fail to：" + e.getErrorCode());
            rmUnzipFile();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            rmUnzipFile();
            throw new CacheException(102, "Package file unzip failed");
        } finally {
            try {
                // The archive is deleted on success and failure alike, so a retry must supply the
                // file again.
                packageFile.delete();
            } catch (Exception e) {
                LogUtils.logInfo(TAG, "packageFile delete failed!");
            }
        }
    }

    /**
     * 删除解压目录，异常处理
     */
    private void rmUnzipFile() {
        try {
            // Removes game.js first, then the whole sub root tree; errors are logged and swallowed
            // so they never replace the install failure being rethrown.
            File sFile = new File(getResourceDir(), mSubRootName);
            if(sFile.exists() && sFile.isDirectory()){
                File rsaFile = new File(sFile, "game.js");
                rsaFile.delete();
            }
            if (sFile.exists()) {
                FileUtils.rmRF(sFile);
            }
        } catch (Exception e1) {
            LogUtils.logWtf(TAG, "packageFile delete failed!");
        }
    }

    /**
     * 判断cache是否准备好了，能否使用
     */
    @Override
    protected boolean ready() {
        // Ready when the sub root folder holds game.js or main.js; if the sub root path is a plain
        // file rather than a folder, both helpers return that path itself, so its existence alone
        // counts as ready.
        if(getSubPkgFile().exists()){
            LogUtils.logInfo(TAG, "Subpackage file exist :" + getSubPkgFile().getAbsolutePath());
            return true;
        }

        if(getAllianceSubPkgFile().exists()){
            LogUtils.logInfo(TAG, "Subpackage file exist :" + getAllianceSubPkgFile().getAbsolutePath());
            return true;
        }
        return false;
    }

    /**
     * 获取分包目录
     */
    private File getSubPkgFile() {
        // Returns game.js inside the sub root folder, or the sub root path unchanged when it is
        // not a folder.
        File sFile = new File(getResourceDir(), mSubRootName);
        if (sFile.exists() && sFile.isDirectory()) {
            return new File(sFile, "game.js");
        } else {
            return sFile;
        }
    }

    /**
     * 获取分包目录
     */
    private File getAllianceSubPkgFile() {
        File sFile = new File(getResourceDir(), mSubRootName);
        if (sFile.exists() && sFile.isDirectory()) {
            return new File(sFile, "main.js");
        } else {
            return sFile;
        }
    }
}
