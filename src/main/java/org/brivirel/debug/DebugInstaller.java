package org.brivirel.debug;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.brivirel.cache.CacheException;
import org.brivirel.cache.CacheManager2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The debugger's package install: install(context, pkg, uri) installs the rpk at uri; 0 on success, else the cache's error code. */
public class DebugInstaller {
    private static final String TAG = "DebugInstaller";

    public static int install(Context context, String pkg, Uri uri) {
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile("debug_", ".rpk", context.getCacheDir());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(tmpFile)) {
                if (in == null) {
                    return 100;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            CacheManager2.getInstance(context).install(pkg, tmpFile.getAbsolutePath());
            return 0;
        } catch (IOException e) {
            Log.w(TAG, "Fail to read package " + uri, e);
            return 101;
        } catch (CacheException e) {
            Log.w(TAG, "Fail to install package " + pkg, e);
            return e.getCode();
        } finally {
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }
}
