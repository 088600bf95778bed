package com.vivo.hybrid.game.runtime.hapjs.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One game's place on the device: its data directories (files, database, shared preferences,
 * plugins, repair backups), its cache, its mass storage on external storage, and the mapping of
 * the game's uris: internal://files/, internal://cache/ and internal://mass/ name files in those
 * directories, any other path a file of the installed game package.
 */
public class ApplicationContext {
    private static final String TAG = "ApplicationContext";
    private static final String INTERNAL_SCHEME = "internal://";
    private static final String AREA_FILES = "files";
    private static final String AREA_CACHE = "cache";
    private static final String AREA_MASS = "mass";
    private static final String APP_DIR = "app";

    private final Context mContext;
    private final String mPkg;

    public ApplicationContext(Context context, String pkg) {
        mContext = context;
        mPkg = pkg;
    }

    public Context getContext() {
        return mContext;
    }

    public String getPackage() {
        return mPkg;
    }

    /** The game's name from its installed manifest; null when it is not installed. */
    public String getName() {
        AppInfo appInfo = getAppInfo();
        return appInfo == null ? null : appInfo.getName();
    }

    /** The uri of the game's icon in its installed package; null when it is not installed. */
    public Uri getIcon() {
        CacheStorage cacheStorage = CacheStorage.getInstance(mContext);
        return cacheStorage.hasCache(mPkg) ? cacheStorage.getCache(mPkg).getIconUri() : null;
    }

    private AppInfo getAppInfo() {
        CacheStorage cacheStorage = CacheStorage.getInstance(mContext);
        return cacheStorage.hasCache(mPkg) ? cacheStorage.getCache(mPkg).getAppInfo() : null;
    }

    public File getApplicationDir() {
        return ensureDir(new File(mContext.getDir(APP_DIR, Context.MODE_PRIVATE), mPkg));
    }

    public File getFilesDir() {
        return ensureDir(new File(getApplicationDir(), "files"));
    }

    public File getDatabaseDir() {
        return ensureDir(new File(getApplicationDir(), "database"));
    }

    public File getDatabasePath(String name) {
        return new File(getDatabaseDir(), name);
    }

    public File getSharedPrefDir() {
        return ensureDir(new File(getApplicationDir(), "shared_prefs"));
    }

    public File getPluginDir() {
        return ensureDir(new File(getApplicationDir(), "plugin"));
    }

    /** Where the repair tools back up the game's data before they reset it. */
    public File getFixBackupDir() {
        return ensureDir(new File(getApplicationDir(), "fix_backup"));
    }

    public File getCacheDir() {
        return ensureDir(new File(new File(mContext.getCacheDir(), APP_DIR), mPkg));
    }

    public File getLruCacheDir() {
        return ensureDir(new File(getCacheDir(), "lruCache"));
    }

    /** The game's directory on external storage; null when there is none. */
    public File getMassDir() {
        File external = mContext.getExternalFilesDir(null);
        return external == null ? null : ensureDir(new File(new File(external, APP_DIR), mPkg));
    }

    public SharedPreferences getSharedPreference() {
        return mContext.getSharedPreferences(mPkg, Context.MODE_PRIVATE);
    }

    /**
     * The file a uri of the game names: an internal:// uri in the game's directories, any other
     * path in its installed package. A uri that leaves its directory ("..") or names an unknown
     * area is refused with IllegalArgumentException.
     */
    public File getUnderlyingFile(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        if (uri.contains("..")) {
            throw new IllegalArgumentException("uri must not leave its directory: " + uri);
        }
        if (uri.startsWith(INTERNAL_SCHEME)) {
            String rest = uri.substring(INTERNAL_SCHEME.length());
            int slash = rest.indexOf('/');
            String area = slash < 0 ? rest : rest.substring(0, slash);
            String path = slash < 0 ? "" : rest.substring(slash + 1);
            File base;
            if (AREA_FILES.equals(area)) {
                base = getFilesDir();
            } else if (AREA_CACHE.equals(area)) {
                base = getCacheDir();
            } else if (AREA_MASS.equals(area)) {
                base = getMassDir();
            } else {
                base = null;
            }
            if (base == null) {
                throw new IllegalArgumentException("unknown internal uri: " + uri);
            }
            return path.isEmpty() ? base : new File(base, path);
        }
        if (!uri.startsWith("/")) {
            throw new IllegalArgumentException("relative path: " + uri);
        }
        return new File(new File(Cache.getResourceRootDir(mContext), mPkg), uri.substring(1));
    }

    public Uri getUnderlyingUri(String uri) {
        return Uri.fromFile(getUnderlyingFile(uri));
    }

    /** The internal:// uri of a file in the game's directories; null for a file elsewhere. */
    public String getInternalUri(File file) {
        if (file == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        String[][] areas = {
                {AREA_FILES, getFilesDir().getAbsolutePath()},
                {AREA_CACHE, getCacheDir().getAbsolutePath()},
                {AREA_MASS, getMassDir() == null ? null : getMassDir().getAbsolutePath()}};
        for (String[] area : areas) {
            String base = area[1];
            if (base == null) {
                continue;
            }
            if (path.equals(base)) {
                return INTERNAL_SCHEME + area[0] + "/";
            }
            if (path.startsWith(base + File.separator)) {
                return INTERNAL_SCHEME + area[0] + "/" + path.substring(base.length() + 1);
            }
        }
        return null;
    }

    public String getInternalUri(String path) {
        return path == null ? null : getInternalUri(Uri.fromFile(new File(path)));
    }

    /**
     * The internal:// uri for what uri names: a file uri of the game's directories as its file; the
     * content of any other uri copied into the game's cache first. Null when it cannot be read.
     */
    public String getInternalUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String internal = "file".equals(uri.getScheme()) ? getInternalUri(new File(uri.getPath())) : null;
        if (internal != null) {
            return internal;
        }
        String name = uri.getLastPathSegment();
        File target;
        try {
            // a file of its own for each copy: two photos of one name may be copied in one millisecond
            target = File.createTempFile(System.currentTimeMillis() + "_",
                    "_" + (name == null ? "content" : new File(name).getName()), getCacheDir());
        } catch (IOException e) {
            LogUtils.logError(TAG, "getInternalUri fail to make a file for " + uri, e);
            return null;
        }
        try (InputStream in = mContext.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                target.delete();
                return null;
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            LogUtils.logError(TAG, "getInternalUri fail to copy " + uri, e);
            target.delete();
            return null;
        }
        return getInternalUri(target);
    }

    private static File ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
