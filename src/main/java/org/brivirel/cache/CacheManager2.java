package org.brivirel.cache;

import android.content.Context;

import org.brivirel.common.utils.FileUtils2;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The package cache PackageCache under the readable names of the features and the launcher. */
public class CacheManager2 extends PackageCache {

    protected CacheManager2(Context context) {
        super(context);
    }

    public static CacheManager2 getInstance(Context context) {
        return storage(context);
    }

    public boolean hasCache(String pkg) {
        return isInstalled(pkg);
    }

    public boolean hasEntry(String pkg) {
        return isInstalled(pkg);
    }

    public boolean hasManifest(String pkg) {
        return isInstalled(pkg);
    }

    public CacheEntry getCache(String pkg) {
        return getCachedPackage(pkg);
    }

    public CacheEntry getCacheEntry(String pkg) {
        return getCachedPackage(pkg);
    }

    public CacheEntry getEntry(String pkg) {
        return getCachedPackage(pkg);
    }

    public String getSignature(String pkg) {
        return readSignature(pkg);
    }

    public String getPackageSignature(String pkg) {
        return readSignature(pkg);
    }

    /** Whether the package's install is on record: it is installed with its manifest. */
    public boolean hasInstallInfo(String pkg) {
        return isInstalled(pkg);
    }

    private static final java.util.List<AppCacheListener> LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void addListener(AppCacheListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    /** Removes the installed package (PackageCache.removePackage) and tells the listeners it is gone. */
    @Override
    public void removePackage(String pkg) {
        super.removePackage(pkg);
        for (AppCacheListener listener : LISTENERS) {
            listener.onPackageRemoved(pkg);
        }
    }

    /**
     * Tells the listeners that pkg is installed: onPackageUpdated when it replaced an install of
     * pkg (updated), onPackageInstalled otherwise.
     */
    public void notifyInstalled(String pkg, boolean updated) {
        org.brivirel.model.AppInfo info = getCacheEntry(pkg).getAppInfo();
        for (AppCacheListener listener : LISTENERS) {
            if (updated) {
                listener.onPackageUpdated(pkg, info);
            } else {
                listener.onPackageInstalled(pkg, info);
            }
        }
    }

    /** The packages installed with their manifest, one entry each. */
    public java.util.List<CacheEntry> getCacheEntries() {
        java.util.List<CacheEntry> entries = new java.util.ArrayList<>();
        java.io.File[] dirs = InstalledPackage.getResourceDir(context).listFiles();
        if (dirs == null) {
            return entries;
        }
        for (java.io.File dir : dirs) {
            if (dir.isDirectory() && hasCache(dir.getName())) {
                entries.add(getCacheEntry(dir.getName()));
            }
        }
        return entries;
    }

    /**
     * Installs the rpk at packageFile as the package pkg: it is unpacked in place of the package's
     * files, and the listeners are told. 100: no such file; 102: it does not unpack, or holds no
     * manifest of pkg.
     */
    public void install(String pkg, String packageFile) throws CacheException {
        File file = packageFile == null ? null : new File(packageFile);
        if (file == null || !file.isFile()) {
            throw new CacheException(100, "Package file does not exist");
        }
        boolean updated = hasCache(pkg);
        File target = InstalledPackage.getPackageDir(context, pkg);
        File temp = new File(target.getParentFile(), pkg + ".tmp");
        FileUtils2.deleteFile(temp);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
            String root = temp.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(temp, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            File manifest = new File(temp, "manifest.json");
            if (!manifest.isFile() || !pkg.equals(new JSONObject(new String(
                    Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8)).optString("package"))) {
                throw new CacheException(102, "Package file holds no manifest of " + pkg);
            }
        } catch (IOException | JSONException e) {
            FileUtils2.deleteFile(temp);
            throw new CacheException(102, "Package file unzip failed", e);
        } catch (CacheException e) {
            FileUtils2.deleteFile(temp);
            throw e;
        }
        FileUtils2.deleteFile(target);
        if (!temp.renameTo(target)) {
            FileUtils2.deleteFile(temp);
            throw new CacheException(102, "Package file unzip failed");
        }
        notifyInstalled(pkg, updated);
    }
}
