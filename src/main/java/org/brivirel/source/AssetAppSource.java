package org.brivirel.source;

import android.content.Context;

import java.io.File;

import org.brivirel.cache.InstalledPackage;

/**
 * A script file of an installed app: path inside the app's package directory. The package is
 * named by its directory or, when that is no absolute path, by its package name.
 */
public class AssetAppSource extends AppSource {
    private final File file;

    public AssetAppSource(Context context, String packagePath, String path) {
        File packageDir = packagePath != null && packagePath.startsWith(File.separator)
                ? new File(packagePath) : InstalledPackage.getPackageDir(context, packagePath);
        this.file = new File(packageDir, path == null ? "" : path);
    }

    public File getFile() {
        return file;
    }
}
