package org.brivirel.cache;

import android.content.Context;
import android.net.Uri;

import org.brivirel.model.BaseAppInfo;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The installed package of one app in the cache: its files live under getResourceDir(context)/package
 * (getPackageDir()), and its manifest.json tells the app info (readAppInfo()). getPackage() is the package,
 * hasManifest() whether the manifest is there, readIconUri() the icon's uri.
 */
public class InstalledPackage {

    private static final String RESOURCE_DIR = "resource";
    private static final String MANIFEST = "manifest.json";

    protected final Context context;
    protected final String pkg;

    public InstalledPackage(Context context, String pkg) {
        this.context = context;
        this.pkg = pkg;
    }

    /** The directory the installed packages are kept in. */
    public static File getResourceDir(Context context) {
        return new File(context.getFilesDir(), RESOURCE_DIR);
    }

    /** The directory of the package pkg. */
    public static File getPackageDir(Context context, String pkg) {
        return new File(getResourceDir(context), pkg);
    }

    public String getPackage() {
        return pkg;
    }

    public File getPackageDir() {
        return getPackageDir(context, pkg);
    }

    public boolean hasManifest() {
        return new File(getPackageDir(), MANIFEST).isFile();
    }

    /** The app info of the installed manifest, null when it is missing or unreadable. */
    public BaseAppInfo readAppInfo() {
        File manifest = new File(getPackageDir(), MANIFEST);
        if (!manifest.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(manifest)) {
            byte[] data = new byte[(int) manifest.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject json = new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
            return BaseAppInfo.isWebAppManifest(json) ? org.brivirel.webviewapp.i.BaseWebAppInfo.parse(json) : BaseAppInfo.fromManifest(json);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** The uri of the icon the manifest names, null without one. */
    public Uri readIconUri() {
        BaseAppInfo appInfo = readAppInfo();
        if (appInfo == null || appInfo.getIcon() == null || appInfo.getIcon().isEmpty()) {
            return null;
        }
        File icon = new File(getPackageDir(), appInfo.getIcon().startsWith("/")
                ? appInfo.getIcon().substring(1) : appInfo.getIcon());
        return icon.isFile() ? Uri.fromFile(icon) : null;
    }
}
