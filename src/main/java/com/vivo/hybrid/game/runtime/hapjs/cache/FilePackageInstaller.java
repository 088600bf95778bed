package com.vivo.hybrid.game.runtime.hapjs.cache;

import android.content.Context;

import com.vivo.hybrid.game.runtime.hapjs.cache.utils.PackageUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Installs a downloaded package archive: its signature is checked (and kept for a first install),
 * it is extracted beside the resources, and the extracted tree replaces the old resources. The
 * archive is deleted afterwards, installed or not.
 */
public class FilePackageInstaller extends PackageInstaller {

    private static final String TAG = "FilePackageInstaller";
    private static final Set<String> sInstalling = Collections.synchronizedSet(new HashSet<String>());

    private final File mArchiveFile;

    public FilePackageInstaller(Context context, String pkg, File archiveFile) {
        super(context, pkg);
        mArchiveFile = archiveFile;
    }

    /** Whether a package file of pkg is being installed now. */
    public static boolean isPackageInstalling(Context context, String pkg) {
        return sInstalling.contains(pkg);
    }

    @Override
    public void install(File resourceDir, File signatureFile) throws CacheException {
        sInstalling.add(mPackageName);
        try {
            installArchive(mContext, mPackageName, mArchiveFile, resourceDir, signatureFile);
        } finally {
            sInstalling.remove(mPackageName);
            mArchiveFile.delete();
        }
    }

    /** Checks the archive's signature, then swaps the extracted archive in for resourceDir. */
    static void installArchive(Context context, String pkg, File archive, File resourceDir, File signatureFile)
            throws CacheException {
        if (archive == null || !archive.exists()) {
            throw new CacheException(100, "Package file does not exist: " + archive);
        }
        PackageUtils.checkPackage(context, pkg, archive, signatureFile);
        File tmpDir = new File(resourceDir.getParentFile(), resourceDir.getName() + ".tmp");
        File oldDir = new File(resourceDir.getParentFile(), resourceDir.getName() + ".old");
        FileUtils.rmRF(tmpDir);
        FileUtils.rmRF(oldDir);
        try {
            ZipExtractor.create(archive).extract(tmpDir);
        } catch (IOException e) {
            FileUtils.rmRF(tmpDir);
            throw new CacheException(102, "Package file unzip failed", e);
        }
        if (resourceDir.exists() && !resourceDir.renameTo(oldDir)) {
            FileUtils.rmRF(tmpDir);
            throw new CacheException(200, "Resource dir move failed");
        }
        if (!tmpDir.renameTo(resourceDir)) {
            // Puts the old resources back, so a failed update leaves the installed game.
            oldDir.renameTo(resourceDir);
            FileUtils.rmRF(tmpDir);
            throw new CacheException(200, "Resource dir move failed");
        }
        FileUtils.rmRF(oldDir);
        LogUtils.logInfo(TAG, "installed " + pkg + " into " + resourceDir);
    }
}
