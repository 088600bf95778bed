package org.brivirel.cache;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.brivirel.model.AppInfo;
import org.brivirel.model.BaseAppInfo;

/** The cached package InstalledPackage under the readable names of the launcher and the features. */
public class CacheEntry extends InstalledPackage {

    public CacheEntry(Context context, String pkg) {
        super(context, pkg);
    }

    public AppInfo getAppInfo() {
        BaseAppInfo info = readAppInfo();
        return info instanceof AppInfo ? (AppInfo) info : null;
    }

    public Uri getIconUri() {
        return readIconUri();
    }

    public boolean isReady() {
        return hasManifest();
    }

    /** Installed, with a manifest that reads. */
    public boolean isAvailable() {
        return hasManifest() && readAppInfo() != null;
    }

    /** The directory the package is installed in. */
    public File getDataDir() {
        return getPackageDir();
    }

    /** Whether the package is in the cache already: installed with its manifest. */
    public boolean isCached() {
        return hasManifest();
    }
}
