package org.brivirel.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.brivirel.model.AppInfo;
import org.brivirel.model.BaseAppInfo;

import java.io.File;
import java.io.IOException;

/**
 * The app context InstalledAppContext under readable names, with the mapping of an app's own uris: internal://files,
 * internal://cache, internal://tmp and internal://mass name files in the app's directories, and a
 * path of the package names one of its resources.
 */
public class ApplicationContext2 extends InstalledAppContext {

    private static final String INTERNAL_SCHEME = "internal://";

    public ApplicationContext2(Context context, String pkg) {
        super(context, pkg);
    }

    public Context getContext() {
        return context();
    }

    public String getPackage() {
        return packageName();
    }

    public String getName() {
        return appName();
    }

    public AppInfo getAppInfo() {
        BaseAppInfo info = appInfo();
        return info instanceof AppInfo ? (AppInfo) info : null;
    }

    /** The app info, read again from the manifest unless useCache is set and it was read before. */
    public AppInfo getAppInfo(boolean useCache) {
        if (!useCache) {
            reset();
        }
        return getAppInfo();
    }

    public SharedPreferences getSharedPreferences() {
        return preferences();
    }

    /** The directory the app's installed package is kept in. */
    public File getAppDir() {
        return org.brivirel.cache.InstalledPackage.getPackageDir(getContext(), getPackage());
    }

    public File getFilesDir() {
        return filesDir();
    }

    public File getDatabasesDir() {
        return databasesDir();
    }

    public File getSharedPrefsDir() {
        return sharedPrefsDir();
    }

    public File getWebviewDataDir() {
        return webviewDataDir();
    }

    public File getCodeCacheDir() {
        return codeCacheDir();
    }

    public File getCacheDir() {
        return cacheDir();
    }

    public File getExternalDataDir() {
        return externalDataDir();
    }

    /** Makes the app's directories, so that what runs next finds them. */
    public void prepare() {
        getFilesDir();
        getDatabasesDir();
        getSharedPrefsDir();
        getCacheDir();
        getCodeCacheDir();
        getWebviewDataDir();
    }

    public Uri getResourceUri(String path) {
        return org.brivirel.runtime.AppResources.PackageResources.of(context(), packageName()).resolve(path);
    }

    /** The file uri an internal:// uri stands for, or the resource a package path names; else null. */
    public Uri getUnderlyingUri(String uri) {
        if (uri == null) {
            return null;
        }
        if (uri.startsWith(INTERNAL_SCHEME)) {
            String rest = uri.substring(INTERNAL_SCHEME.length());
            int slash = rest.indexOf('/');
            String area = slash < 0 ? rest : rest.substring(0, slash);
            String path = slash < 0 ? "" : rest.substring(slash + 1);
            File base;
            switch (area) {
                case "files":
                    base = getFilesDir();
                    break;
                case "cache":
                    base = getCacheDir();
                    break;
                case "tmp":
                    base = new File(getCacheDir(), "tmp");
                    break;
                case "mass":
                    base = getExternalDataDir();
                    break;
                default:
                    return null;
            }
            if (base == null || path.contains("..")) {
                return null;
            }
            return Uri.fromFile(new File(base, path));
        }
        if (uri.startsWith("/")) {
            return getResourceUri(uri);
        }
        return null;
    }

    /**
     * The internal:// uri of a file in the app's files, cache (tmp under it) or mass storage
     * areas, the uri getUnderlyingUri turns back into the file. A file outside them (a photo of
     * the shared folders) is copied into tmp first, so the app can read it; null when it cannot be.
     */
    public String getInternalUri(File file) {
        if (file == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        Object[][] areas = {
                {"tmp", new File(getCacheDir(), "tmp")},
                {"cache", getCacheDir()},
                {"files", getFilesDir()},
                {"mass", getExternalDataDir()}};
        for (Object[] area : areas) {
            File base = (File) area[1];
            if (base == null) {
                continue;
            }
            String basePath = base.getAbsolutePath();
            if (path.startsWith(basePath + File.separator)) {
                return INTERNAL_SCHEME + area[0] + path.substring(basePath.length());
            }
        }
        if (!file.isFile()) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        try {
            File copy = createTempFile("copy", dot < 0 ? null : name.substring(dot));
            if (org.brivirel.common.utils.FileUtils2.saveToFile(new java.io.FileInputStream(file), copy)) {
                return getInternalUri(copy);
            }
        } catch (IOException e) {
            android.util.Log.e("ApplicationContext2", "fail to copy " + file, e);
        }
        return null;
    }

    /** The file uri an internal:// path names (see getUnderlyingUri). */
    public Uri resolveInternalPath(String path) {
        return getUnderlyingUri(path);
    }

    public File createTempFile(String prefix, String suffix) throws IOException {
        File tmp = new File(getCacheDir(), "tmp");
        if (!tmp.exists() && !tmp.mkdirs()) {
            throw new IOException("Fail to make dir " + tmp);
        }
        return File.createTempFile(prefix, suffix, tmp);
    }

    /** The app's pages open now, the one shown last at the end; the page navigator reports them. */
    private final java.util.List<Object> openPages = new java.util.ArrayList<>();

    /** The context of the app as a whole, which the page navigator tells of pages shown and closed. */
    public ApplicationContext2 getApplicationContext() {
        return org.brivirel.runtime.HapEngine.getInstance(getPackage()).getApplicationContext();
    }

    /** page comes to the top: it moves to the end of the open pages. */
    public void onPageShown(Object page) {
        if (page == null) {
            return;
        }
        synchronized (openPages) {
            openPages.remove(page);
            openPages.add(page);
        }
    }

    public void onPageClosed(Object page) {
        synchronized (openPages) {
            openPages.remove(page);
        }
    }
}
