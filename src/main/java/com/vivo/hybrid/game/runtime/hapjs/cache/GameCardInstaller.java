/*
 * Installs a downloaded game-card archive into a resource directory. It first confirms that the
 * archive exists and that the package is a game card, then runs the package checks and compares
 * certificates against any signature already installed. If a check fails, the downloaded archive
 * is deleted before the exception is rethrown. The archive is then unzipped into one temporary
 * directory, the current resources are backed up into a second one, and the unzipped files are
 * copied over the resources, with the backup restored if that copy fails. install is synchronized,
 * so calls on the same instance run one at a time.
 */
package com.vivo.hybrid.game.runtime.hapjs.cache;

import android.content.Context;

import com.vivo.hybrid.game.runtime.hapjs.cache.utils.PackageUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GameCardInstaller extends PackageInstaller {
    private static final String TAG = "GameCardInstaller";

    private File mArchiveFile;
    private Context mContext;

    public GameCardInstaller(Context context, String pkg, File archiveFile) {
        super(context, pkg);
        mArchiveFile = archiveFile;
        mContext = context;
    }

    @Override
    public synchronized void install(File resourceDir, File signatureFile) throws CacheException {
        LogUtils.logInfo(TAG, "install: pkg=" + mPackageName + ", \nresourceDir:" + resourceDir
                + ", \nsignatureFile:" + signatureFile);
        if (!mArchiveFile.exists()) {
            throw new CacheException(100,
                    "Package file does not exist : " + mArchiveFile.getAbsolutePath());
        }
        // The flag is taken before the checks so that, on failure, a signature file that existed
        // beforehand is kept and only one that appeared during the checks is deleted.
        boolean signatureExist = signatureFile != null && signatureFile.exists();
        try {
            if (!GameCardUtils.isGameCard(mPackageName)) {
                // For a package that is not a game card, this returns before the cleanup block, so
                // nothing is extracted and the archive is left in place.
                return;
            }
            String realPkg = GameCardUtils.getRealPackageName(mPackageName);
            PackageUtils.checkPackage(mContext, realPkg, mArchiveFile, signatureFile);

            File orgSignatureFile = new File(GameCardCacheDir.getSignatureRootDir(mContext), mPackageName);
            if (orgSignatureFile.exists()) { // 更新签名，检查新签名证书是否与已安装的证书一致
                PackageUtils.compareSignatureCert(signatureFile, orgSignatureFile);
            }
        } catch (CacheException e) {
            if (!signatureExist) {
                // clear the signature file
                if (signatureFile != null && signatureFile.exists()) {
                    signatureFile.delete();
                }
            }
            // clear the download file;
            mArchiveFile.delete();
            throw e;
        }
        // temp_resource_1 receives the unzipped archive and temp_resource_2 holds a backup of the
        // current resources; each gets a subfolder named after the package.
        File tmpDir1 = new File(mContext.getCacheDir(), "temp_resource_1");
        tmpDir1.mkdirs();
        File tmpDir2 = new File(mContext.getCacheDir(), "temp_resource_2");
        tmpDir2.mkdirs();
        File tmpDir = new File(tmpDir1, mPackageName);
        File tmpResourceDir = new File(tmpDir2, mPackageName);

        // Leftovers from an earlier interrupted run are cleared so that extraction and backup
        // start empty.
        FileUtils.rmRF(tmpDir);
        FileUtils.rmRF(tmpResourceDir);
        try {
            try {
                ZipExtractor zipExtractor = ZipExtractor.create(mArchiveFile);
                zipExtractor.extract(tmpDir);
            } catch (FileNotFoundException e) {
                throw new CacheException(100,
                        "Package file does not exist", e);
            } catch (IOException e) {
                throw new CacheException(102,
                        "Package file unzip failed", e);
            }
            if (resourceDir.exists()) {
                // The backup result is only logged; a failed backup does not stop the install.
                boolean tmpRes = GameCardUtils.copyDirectoryResult(resourceDir, tmpResourceDir);
                LogUtils.logInfo(TAG, resourceDir + " copyTo " + tmpResourceDir + " result " + tmpRes);
            } else {
                // Called only for its side effect of creating the resource root in the host
                // process; the returned value is discarded.
                GameCardCacheDir.getResourceRootDir(mContext);
            }

            // Move unzipped files to resource directory.
            boolean ok = GameCardUtils.copyDirectoryResult(tmpDir, resourceDir);
            LogUtils.logWarning(TAG, tmpDir + " isExist " + tmpDir.exists() + " copyTo " + resourceDir + " result " + ok);
            // On failure, the partly copied resources are wiped and replaced by the backup when
            // one exists, then the install fails.
            if (!ok) {
                // restore tmp resource backup, in case of copy err
                FileUtils.rmRF(resourceDir);
                if (tmpResourceDir.exists()) {
                    GameCardUtils.copyDirectoryResult(tmpResourceDir, resourceDir);
                }

                throw new CacheException(200,
                        "Resource dir move failed");
            }
        } finally {
            // This runs on success and on failure, so the temporary folders and the downloaded
            // archive never outlive an install attempt that reaches extraction.
            FileUtils.rmRF(tmpDir);
            FileUtils.rmRF(tmpResourceDir);
            mArchiveFile.delete();
        }
    }

}
