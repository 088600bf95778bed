package com.vivo.hybrid.game.runtime.platform.cache;

import android.content.Context;

import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.FilePackageInstaller;
import com.vivo.hybrid.game.runtime.hapjs.cache.PackageInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Installs a package while it is still being downloaded: the stream is saved to the package's
 * archive as it arrives and installed like a package file once complete; the listener is told
 * when the manifest is in place.
 */
public class StreamPackageInstaller extends PackageInstaller {

    private static final Set<String> sInstalling = Collections.synchronizedSet(new HashSet<String>());

    /** Told when the installed package's manifest is in place. */
    public interface RpkStreamInstallListener {
        void onInstallManifestSuccess();
    }

    private final InputStream mStream;
    private final RpkStreamInstallListener mListener;

    public StreamPackageInstaller(Context context, String pkg, InputStream stream, RpkStreamInstallListener listener) {
        super(context, pkg);
        mStream = stream;
        mListener = listener;
    }

    /** Whether a stream of pkg is being installed now (from prepare to the end of install). */
    public static boolean isPackageInstalling(Context context, String pkg) {
        return sInstalling.contains(pkg);
    }

    /** Marks the package as installing before the install is queued. */
    public void prepare() {
        sInstalling.add(mPackageName);
    }

    @Override
    public void install(File resourceDir, File signatureFile) throws CacheException {
        sInstalling.add(mPackageName);
        File archive = Cache.getArchiveFile(mContext, mPackageName + ".stream");
        try {
            save(archive);
            new FilePackageInstaller(mContext, mPackageName, archive).install(resourceDir, signatureFile);
            if (mListener != null) {
                mListener.onInstallManifestSuccess();
            }
        } finally {
            sInstalling.remove(mPackageName);
            archive.delete();
        }
    }

    private void save(File archive) throws CacheException {
        File parent = archive.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = mStream; OutputStream out = new FileOutputStream(archive)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new CacheException(101, "Package stream read failed", e);
        }
    }
}
