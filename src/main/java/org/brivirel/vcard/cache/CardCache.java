/*
 * Locates and reads one card's installed files: the cache file, signature file, resource
 * directory, its manifest.json and its script, all derived from the full package string under
 * app-private directories. Paths are built on first use and then kept in fields. The manifest text
 * is held in manifestContent and reread when it is empty or the file is newer than loadedTime.
 * isValid hands that read to a background executor, while loadCardInfo reads it on the calling
 * thread before deferring to the parent store.
 */
package org.brivirel.vcard.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.common.executors.TaskExecutor;
import org.brivirel.vcard.common.utils.UriFileUtils;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.j.a.a.PackageUtils2;

public class CardCache extends AppInfoStore {

    private final String logTag = CardCache.class.getSimpleName();

    private String fullPackage;
    /**
     * Volatile because readManifest may assign it on an executor thread while getManifestContent
     * reads it on another.
     */
    private volatile String manifestContent = "";

    private File cacheFile;

    private File resourceDir;

    private String tempContent = "";

    public CardCache(CacheManager2 cacheManager, String fullPackage) {
        super(cacheManager, fullPackage);
        this.fullPackage = fullPackage;
    }

    public static File getCardResourceDir(Context context) {
        return context.getDir("card_resource", Context.MODE_PRIVATE);
    }

    public static File getCardSignatureDir(Context context) {
        return context.getDir("card_signature", Context.MODE_PRIVATE);
    }

    private File getCacheRoot(Context context) {
        return getPackageCacheDir(context);
    }

    /**
     * Named by the full package with its card suffix stripped by PackageUtils2, under the parent's
     * package cache directory.
     */
    public File getCacheFile() {
        if (cacheFile == null) {
            cacheFile = new File(getCacheRoot(context), PackageUtils2.stripCardSuffix(fullPackage));
        }
        return cacheFile;
    }

    public File getResourceDir() {
        if (resourceDir == null) {
            // The key keeps the slash, so "com.x:/card" becomes "com.x/card", a nested directory
            // under card_resource.
            resourceDir = new File(getCardResourceDir(context), getPackageKey());
        }
        return resourceDir;
    }

    @Override
    public File getManifestFile() {
        return new File(getResourceDir(), "manifest.json");
    }

    @Override
    public File getPackageDir() {
        if (packageDir == null) {
            packageDir = new File(getCardResourceDir(context), getCardDirName());
        }
        return packageDir;
    }

    @Override
    public File getSignatureFile() {
        if (signatureFile == null) {
            signatureFile =
                    new File(getCardSignatureDir(context), PackageUtils2.stripCardSuffix(fullPackage));
        }
        return signatureFile;
    }

    public String getResourceName() {
        return PackageUtils2.getPathPart(fullPackage);
    }

    public String getCardDirName() {
        return PackageUtils2.getPackagePart(fullPackage);
    }

    /**
     * For example "com.x:/card" becomes "com.x.card"; the installer uses this as a prefix for temp
     * directory names.
     */
    public String getPackageDotName() {
        return fullPackage.replace(":/", ".");
    }

    private String getPackageKey() {
        return fullPackage.replace(":", "");
    }

    @Override
    public void reload() {
        invalidate();
    }

    @Override
    public String toString() {
        return "mFullPackage：" + fullPackage;
    }

    @Override
    protected boolean isValid() {
        boolean result = super.isValid();
        // The result is taken before the manifest load starts, so the background read never
        // changes the answer.
        loadManifest(false);
        return result;
    }

    @Override
    public synchronized AppInfoParser loadCardInfo() {
        // Read synchronously so the manifest text is current before the parent parses card info.
        loadManifest(true);
        AppInfoParser appInfo = super.loadCardInfo();
        if (appInfo != null) {
            // A null result means nothing was loaded; only a non-null parser is tagged with this
            // card's full package.
            appInfo.setFullPackage(fullPackage);
        }
        return appInfo;
    }

    public String getManifestContent() {
        File manifestFile = getManifestFile();
        if (!manifestFile.exists()) {
            // A missing manifest clears the held text so stale content is not returned after the
            // file is removed.
            manifestContent = "";
        } else {
            // 如果Manifest文件更新了，需要同步更新Manifest的内容
            long lastModified = manifestFile.lastModified();
            if (TextUtils.isEmpty(manifestContent) || (loadedTime < lastModified)) {
                loadManifest(true);
            }
        }
        return manifestContent;
    }

    private synchronized void loadManifest(boolean sync) {
        File manifestFile = getManifestFile();
        if (manifestFile == null || !manifestFile.exists()) {
            return;
        }
        long lastModified = manifestFile.lastModified();
        if (TextUtils.isEmpty(manifestContent) || (loadedTime < lastModified)) {
            if (sync) {
                try {
                    manifestContent = UriFileUtils.readFileAsString(manifestFile.getAbsolutePath());
                } catch (IOException e) {
                    CardLogger.error(logTag, "load card resources failed!", e);
                }
            } else {
                // readManifest is synchronized on this same instance, so the background read waits
                // until this method returns and releases the lock.
                TaskExecutor.getInstance().execute(() -> readManifest(manifestFile));
            }
            if (TextUtils.isEmpty(manifestContent)) {
                CardLogger.error(logTag, "get manifest content failed!");
            }
        }
    }

    private synchronized void readManifest(File file) {
        try {
            manifestContent = UriFileUtils.readFileAsString(file.getAbsolutePath());
        } catch (IOException e) {
            CardLogger.error(logTag, "load card resources failed!", e);
        }
    }

    public String getJsContent() {
        // File.list gives no fixed order, so with several scripts the one used is whichever is
        // listed first.
        String[] file =
                getResourceDir().list(
                        new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.endsWith(".js");
                            }
                        });

        String js = "";
        // list returns null when the directory is missing or cannot be read, and the result is
        // then the empty string.
        if (file != null && file.length > 0) {
            File jsFile = new File(getResourceDir(), file[0]);
            String cardJsPath = "";
            try {
                cardJsPath = jsFile.getCanonicalPath();
                js = UriFileUtils.readFileAsString(cardJsPath);
                // 保证脚本以换行符结尾
                if (!TextUtils.isEmpty(js) && js.charAt(js.length() - 1) != '\n') {
                    js += '\n';
                }
            } catch (IOException e) {
                // js is assigned only after a successful read, so a failed read still yields the
                // empty string.
                e.printStackTrace();
            }
        }
        return js;
    }

    public String getJsPath() {
        File cardDir = getResourceDir();
        String[] list =
                cardDir.list(
                        new FilenameFilter() {
                            @Override
                            public boolean accept(File file, String s) {
                                return s.endsWith(".js");
                            }
                        });
        return cardDir.getPath() + "/" + list[0];
    }
}
