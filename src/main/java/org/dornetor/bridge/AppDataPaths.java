package org.dornetor.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import org.brivirel.bridge.ApplicationContext;

import java.io.File;

/**
 * The directories of one installed app under the names this bridge uses: its data (files,
 * databases, shared preferences), the external "mass" storage, and the platform's package,
 * runtime and download directories that hold what was installed for it.
 */
public class AppDataPaths extends ApplicationContext {

    private static final String DIR_APPS = "apps";
    private static final String DIR_RESOURCE = "resource";
    private static final String DIR_RUNTIME = "runtime";
    private static final String DIR_DOWNLOAD = "download";

    public AppDataPaths(Context context, String pkg) {
        super(context, pkg);
    }

    /** Makes the app's directories, so that what runs next finds them. */
    public void init() {
        prepare();
    }

    /** The root of the app's private data, which holds its files, databases and preferences. */
    public File getDataDir() {
        return new File(getContext().getDir(DIR_APPS, Context.MODE_PRIVATE), getPackage());
    }

    public File getDatabaseDir() {
        return getDatabasesDir();
    }

    public File getSharedPrefDir() {
        return getSharedPrefsDir();
    }

    /** What internal://mass names: the external data directory, null without external storage. */
    public File getMassDir() {
        return getExternalDataDir();
    }

    /** The unpacked package the app runs from. */
    public File getPackageDir() {
        return new File(getContext().getDir(DIR_RESOURCE, Context.MODE_PRIVATE), getPackage());
    }

    public File getRuntimeDir() {
        return new File(getContext().getDir(DIR_RUNTIME, Context.MODE_PRIVATE), getPackage());
    }

    public File getDownloadDir() {
        return new File(getContext().getDir(DIR_DOWNLOAD, Context.MODE_PRIVATE), getPackage());
    }

    /** The app's preferences, where its use record is counted. */
    public SharedPreferences getUseRecordPath() {
        return getSharedPreferences();
    }
}
