/*
 * Builds absolute paths for the engine's private storage directories under the app's internal
 * files directory, its cache directory and the getDir "resource" and "database" roots, creating
 * each directory through ensureDir before returning its path. Resource, LRU cache and database
 * paths are nested per versionName, so each version gets its own tree. clearCodeCache keeps the V8
 * code_cache directory in step with a fixed framework version recorded in MMKV, deleting the
 * directory whenever the recorded version differs.
 */
package com.vivo.hybrid.game.render;

import android.content.Context;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.io.File;

/**
 * <p>缓存文件夹的管理类。
 * <p>集中管理引擎内的文件夹。
 */
public class GameCacheDirs {
    /**
     * Returns true when the path already exists, otherwise the result of mkdirs, which also
     * creates missing parents; only existence is checked, not whether the path is a directory, and
     * the getters below return their path whatever this returns.
     */
    static boolean ensureDir(File file) {
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Resolves path under the internal files directory and creates it, including nested segments
     * in path, before returning it.
     */
    public static String getFilesSubPath(Context context, String path) {
        File dir = new File(context.getFilesDir(), path);
        ensureDir(dir);
        return dir.getAbsolutePath();
    }


    /**
     * Context.getDir creates the private directory when it does not exist, so the resource and
     * database roots need no ensureDir of their own.
     */
    static File getResourceDir(Context context) {
        return context.getDir("resource", Context.MODE_PRIVATE);
    }

    static File getDatabaseDir(Context context) {
        return context.getDir("database", Context.MODE_PRIVATE);
    }

    /**
     * These two only build the File; getCocosCorePath and getCocosTempPath are what create them.
     */
    static File getCocosCoreDir(Context context) {
        return new File(context.getFilesDir(), "cocos_core");
    }

    static File getCocosTempDir(Context context) {
        return new File(context.getFilesDir(), "cocos_temp");
    }

    /**
     * 游戏资源目录
     *
     * @param versionName 版本名
     */
    public static String getResourcePath(Context context, String versionName) {
        File file = new File(getResourceDir(context), versionName);
        ensureDir(file);
        return file.getAbsolutePath();
    }

    /**
     * V8CodeCachePath，未开启或调试模式下返回空字符串
     */
    public static String getCodeCachePath(Context context) {
        String path = "";
        // The flag defaults to true when unset, and the directory is only created when a path will
        // actually be handed out.
        if (GameConfig.getInstance().getBoolean("enableV8CodeCache", true) && !DebugManager.getInstance().isDebugMode()) {
            File dir = new File(context.getFilesDir(), "code_cache");
            ensureDir(dir);
            path = dir.getAbsolutePath();
        }
        return path;
    }

    public static String getVideoCachePath(Context context) {
        File dir = new File(context.getFilesDir(), "video_cache");
        ensureDir(dir);
        return dir.getAbsolutePath();
    }


    public static void clearCodeCache(Context context) {
        // The version key is rewritten in both branches, so the next call compares against the
        // version written here.
        final String last = MMKVUtils.getDefaultMMKV().decodeString("game_js_framework_version", "");
        final String current = String.valueOf("v1.19.1-worker.4");
        //升级版本，删除js引擎的缓存
        if(!z.a(last) && last.equals(current)){
            MMKVUtils.getDefaultMMKV().encodeString("game_js_framework_version", current);
        }else{
            // Reached whenever the stored value differs from the current version, including when
            // nothing was stored yet; the whole code_cache tree is removed recursively.
            MMKVUtils.getDefaultMMKV().encodeString("game_js_framework_version", current);
            File dir = new File(context.getFilesDir(), "code_cache");
            FileUtils.rmRF(dir);
            LogUtils.logWarning("CocosFileFactory", "clearCodeCacheDir success!");
        }
    }

    public static String getCacheSubPath(Context context, String path) {
        // Sits under context.getCacheDir(), which the system may clear, unlike the files-dir paths
        // above.
        File dir = new File(context.getCacheDir(), path);
        ensureDir(dir);
        return dir.getAbsolutePath();
    }
    /**
     * lruCache 缓存目录
     *
     * @param versionName 版本名
     */
    public static String getLruCachePath(Context context, String versionName) {
        // getCacheSubPath first creates cacheDir/versionName, then its lruCache child is created,
        // giving one LRU directory per version.
        File file = new File(getCacheSubPath(context, versionName), "lruCache");
        ensureDir(file);
        return file.getAbsolutePath();
    }

    public static String getCocosCorePath(Context context) {
        File file = getCocosCoreDir(context);
        ensureDir(file);
        return file.getAbsolutePath();
    }

    public static String getCocosTempPath(Context context) {
        File file = getCocosTempDir(context);
        ensureDir(file);
        return file.getAbsolutePath();
    }


    /**
     * 游戏数据库
     *
     * @param versionName 版本名
     */
    public static String getDatabasePath(Context context, String versionName) {
        File file = new File(getDatabaseDir(context), versionName);
        // Layout is database/versionName/data; mkdirs on the leaf also creates the version
        // directory.
        File db = new File(file, "data");
        ensureDir(db);
        return db.getAbsolutePath();
    }

}
