package org.brivirel.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.brivirel.common.utils.FileUtils2;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.ProviderManager;

import java.io.File;

/**
 * The context of one installed app inside the platform: its package and its own storage, kept
 * apart from every other app's: its platform context, package, app info (from the manifest,
 * through the "AppInfoProvider"), app name, icon and preferences; its data directories (files,
 * databases, shared preferences), its caches (cache, code cache, web view data) and its external
 * data directory (null without external storage).
 */
public class InstalledAppContext {

    private static final String APPS_DIR = "apps";

    private final Context context;
    private final String pkg;
    private BaseAppInfo appInfo;

    public InstalledAppContext(Context context, String pkg) {
        this.context = context.getApplicationContext() == null ? context
                : context.getApplicationContext();
        this.pkg = pkg;
    }

    public Context context() {
        return context;
    }

    public String packageName() {
        return pkg;
    }

    public BaseAppInfo appInfo() {
        if (appInfo == null) {
            org.brivirel.bridge.AppInfoReader provider =
                    ProviderManager.getDefault().getProvider("AppInfoProvider");
            if (provider != null) {
                appInfo = provider.readAppInfo(context, pkg);
            }
        }
        return appInfo;
    }

    /** The app's name from its manifest, the package name when it has none. */
    public String appName() {
        BaseAppInfo info = appInfo();
        return info == null || info.getName() == null ? pkg : info.getName();
    }

    /** The icon named in the manifest, as a resource uri of the app; null when there is none. */
    public Uri iconUri() {
        BaseAppInfo info = appInfo();
        return info == null || info.getType() == null ? null
                : org.brivirel.runtime.AppResources.PackageResources.of(context, pkg).resolve(info.getType());
    }

    public File externalDataDir() {
        File external = context.getExternalFilesDir(null);
        return external == null ? null : dir(new File(external, APPS_DIR), "");
    }

    public File filesDir() {
        return dir(dataRoot(), "files");
    }

    public File sharedPrefsDir() {
        return dir(dataRoot(), "shared_prefs");
    }

    public File databasesDir() {
        return dir(dataRoot(), "databases");
    }

    public File webviewDataDir() {
        return dir(cacheRoot(), "webview");
    }

    public File codeCacheDir() {
        return dir(cacheRoot(), "code_cache");
    }

    public File cacheDir() {
        return dir(cacheRoot(), "cache");
    }

    public SharedPreferences preferences() {
        return context.getSharedPreferences(pkg + ".prefs", Context.MODE_PRIVATE);
    }

    /** Forgets the app info read before, so that appInfo() reads the manifest again. */
    protected void reset() {
        appInfo = null;
    }

    private File dataRoot() {
        return new File(context.getDir(APPS_DIR, Context.MODE_PRIVATE), pkg);
    }

    private File cacheRoot() {
        return new File(new File(context.getCacheDir(), APPS_DIR), pkg);
    }

    private File dir(File parent, String name) {
        File dir = name.isEmpty() ? new File(parent, pkg) : new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Clears the app's data: its files, databases, preferences, caches and external data. */
    public void clearData() {
        preferences().edit().clear().commit();
        FileUtils2.deleteFile(dataRoot());
        FileUtils2.deleteFile(cacheRoot());
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            FileUtils2.deleteFile(new File(new File(external, APPS_DIR), pkg));
        }
    }
}
