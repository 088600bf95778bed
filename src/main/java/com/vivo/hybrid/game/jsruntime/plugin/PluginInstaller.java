/*
 * Maps plugin full names to locations inside the app's private "game_plugin_resource" directory
 * and unpacks archives into them. A plugin counts as installed when its directory exists; install
 * builds it by unzipping into a temp directory under the same tree and renaming it into place,
 * deleting it again if the rename fails or no plugin.json results.
 */
package com.vivo.hybrid.game.jsruntime.plugin;

import android.content.Context;

import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.utils.ZipUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.logging.LogUtils;

import java.io.File;

public class PluginInstaller {

    public static File getPluginDir(Context context) {
        // Context.getDir creates the directory if needed, in the app's private storage.
        return context.getDir("game_plugin_resource", Context.MODE_PRIVATE);
    }

    public static File getPluginFile(Context context, String fullName) {
        return new File(getPluginDir(context), fullName);
    }

    public static File getPluginJsonFile(File dir){
        return new File(dir, "plugin.json");
    }

    public static File getFileInPluginDir(Context context, String fullName, String relativePath) {
        return new File(getPluginFile(context, fullName), relativePath);
    }

    /**
     * Checks only that the plugin directory exists; install deletes that directory on every
     * failure it detects.
     */
    public static boolean isInstalled(Context context, String fullName) {
        return getPluginFile(context, fullName).exists();
    }

    public static File getCacheDir(Context context) {
        return new File(getPluginDir(context), "cache");
    }

    public static File getCacheFile(Context context, String fullName) {
        return new File(getCacheDir(context), fullName);
    }

    private static File getTempDir(Context context) {
        // A single fixed temp directory shared by all plugins, created on each call; each plugin
        // unpacks into its own subdirectory named by its full name.
        File dir = new File(getCacheDir(context), "temp_resource_" + 1);
        dir.mkdirs();
        return dir;
    }

    private static File getTempFile(Context context, String fullName) {
        return new File(getTempDir(context), fullName);
    }

    /**
     * Replaces any existing install of the full name with the archive's contents; returns silently
     * when the archive file is missing and throws CacheException when unzip, rename or the
     * plugin.json check fails.
     */
    public static void install(Context context, String fullName, File file) throws CacheException {
        File tempFile;
        File pluginFile = getPluginFile(context, fullName);
        LogUtils.logInfo("GamePluginInstaller", "install to：" + pluginFile.getAbsolutePath());
        if (!file.exists()) {
            return;
        }
        // The old install is removed before unpacking, so a failed install leaves the plugin not
        // installed.
        if (pluginFile.exists()) {
            FileUtils.rmRF(pluginFile);
            pluginFile.delete();
        }
        tempFile = getTempFile(context, fullName);
        // Clears leftovers of an earlier attempt so unpacked files do not mix with stale ones.
        FileUtils.rmRF(tempFile);
        try {
            // On success the contents go to the temp directory, not yet to the plugin directory,
            // so isInstalled stays false until the rename.
            if (!ZipUtils.unzip(file, tempFile, null)) {
                LogUtils.logInfo("GamePluginInstaller", "Unzip fail to：" + pluginFile.getAbsolutePath());
                throw new CacheException(102,
                        "Package file unzip failed");
            } else {
                LogUtils.logInfo("GamePluginInstaller", "Unzip success to：" + pluginFile.getAbsolutePath());
            }
            // Both directories sit under the plugin directory, so the rename stays on one
            // filesystem.
            boolean success = tempFile.renameTo(pluginFile);
            // A directory without plugin.json is removed, so isInstalled never reports it as
            // installed.
            if (!success || !getPluginJsonFile(pluginFile).exists()) {
                FileUtils.rmRF(pluginFile);
                throw new CacheException(200, "Resource dir move failed");
            }
            if (!success) {
                FileUtils.rmRF(pluginFile);
                throw new CacheException(200, "Resource dir move failed");
            }
            LogUtils.logInfo("GamePluginInstaller", "filePath" + file + " install success");
        } catch (CacheException e) {
            if (pluginFile.exists()) {
                FileUtils.rmRF(pluginFile);
            }
            throw e;
        } finally {
            // Always clears the temp directory, whether the rename moved it or an error left it
            // behind.
            FileUtils.rmRF(tempFile);
        }
    }
}
