package com.vivo.hybrid.game.runtime.platform.cache;

import android.content.Context;

import com.vivo.hybrid.game.runtime.hapjs.cache.PackageInstaller;
import com.vivo.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;

/** Picks the installer of a package download. */
public class PackageInstallerFactory {

    private static final String TAG = "PackageInstallerFactory";
    /** The signature every zip archive starts with: a local file header, "PK\3\4". */
    private static final byte[] ZIP_MAGIC = {0x50, 0x4b, 0x03, 0x04};

    /** A stream installer for a package arriving as a stream. */
    public static PackageInstaller createInstaller(Context context, String pkg, InputStream stream,
            StreamPackageInstaller.RpkStreamInstallListener listener) {
        return new StreamPackageInstaller(context, pkg, stream, listener);
    }

    /**
     * Whether the stream can be installed as it arrives: it is there and starts like a zip
     * archive. The stream is left where it was when it can be peeked at.
     */
    public static boolean isSupportStream(Context context, String pkg, InputStream stream) {
        if (stream == null) {
            return false;
        }
        if (!stream.markSupported()) {
            return true;
        }
        try {
            stream.mark(ZIP_MAGIC.length);
            byte[] head = new byte[ZIP_MAGIC.length];
            int read = 0;
            while (read < head.length) {
                int n = stream.read(head, read, head.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            stream.reset();
            if (read < head.length) {
                return false;
            }
            for (int i = 0; i < head.length; i++) {
                if (head[i] != ZIP_MAGIC[i]) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            LogUtils.logWarning(TAG, "cannot peek the stream of " + pkg, e);
            return false;
        }
    }
}
